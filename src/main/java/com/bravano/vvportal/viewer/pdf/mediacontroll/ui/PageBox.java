package com.bravano.vvportal.viewer.pdf.mediacontroll.ui;

import android.content.Context;
import android.view.View;

import com.bravano.vvportal.pagebox.control.data.model.PageBoxInfo;

/**
 * A box drawn over a page of the viewer; a question box shows as selected when its question is
 * answered right.
 */
public class PageBox extends View {
    public PageBoxInfo info;
    /**
     * -1 means no page is set yet: the box shows on every page.
     */
    private int currentPage = -1;

    public PageBox(Context context, PageBoxInfo info) {
        super(context);
        this.info = info;
    }

    /** The viewer shows this page now; the box shows when it is on it. */
    public void setCurrentPage(int page) {
        currentPage = page;
        refresh();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Redraws the box for its question's check state. */
    public void refresh() {
        // Without a question bank the box is never selected.
        setSelected(info.questionBank != null && info.questionBank.checkState.allChecked);
        // INVISIBLE keeps the box's place in the layout, unlike GONE.
        setVisibility(currentPage == -1 || currentPage == info.pageNumber ? VISIBLE : INVISIBLE);
        invalidate();
    }
}
