/*
 * Callback contract through which page-box views report check changes, page selection, taps,
 * dismissal, page display and refresh, answer changes and finished data loading, and through which
 * they fetch the current page info.
 */
package com.bravano.vvportal.viewer.callback;

import com.bravano.vvportal.pagebox.control.data.model.PageBoxInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;

import java.util.ArrayList;
import java.util.HashSet;

public interface PageBoxListener {
    void onCheckChanged(boolean checked);

    void onCheckedPagesChanged(HashSet<Integer> pages);

    void onPagesSelected(HashSet<Integer> pages, ArrayList<Integer> typeList);

    void onSelectionCleared();

    void onPageBoxTapped(PageBox box);

    void onDismiss();

    void onPageShown();

    void onPageRefreshed();

    void onAnswerChanged();

    PageBoxInfo getPageInfo();

    void onDataLoaded();
}
