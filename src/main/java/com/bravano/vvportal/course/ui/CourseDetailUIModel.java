package com.bravano.vvportal.course.ui;

import android.view.View;

import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BuyInfo;

/**
 * A course detail page's layout (the card template or the muke template): it shows the course's
 * header, buttons and tabs and hands the user's actions to its {@link CourseDetailUIModelCallback}.
 * bookDetailBtnModel is the course's state: 0 bought (study), 1 free (read), 2 to buy.
 */
public interface CourseDetailUIModel {

    /** The classroom the course was matched to (null: none). */
    void onOptionChanged(BookMatch match);

    /** The buttons for the course's state. */
    void updateLayout(BookDetail bookDetail, int bookDetailBtnModel);

    /**
     * Binds the whole page; the button state takes the same 0, 1, 2 values as updateLayout.
     */
    void bindData(BookDetail bookDetail, int bookDetailBtnModel, BuyInfo buyInfo);

    /** The pager of the course's catalogue and intro tabs, built when updateData is true. */
    void setupTabs(BookDetail bookDetail, boolean updateData);

    /**
     * The fragment calls this with true after it has stored the record share in
     * book.recordProgress.
     */
    void updateRecordProgress(BookDetail bookDetail, boolean fromDatabase);

    void refreshHeader();

    StickyHeaderLayout getStickyHeader();

    SuperTitleBar[] getTitleBars();

    View getTitleBgView();

    /**
     * Must be set before any user action reaches the model; the fragment sets itself right after
     * creating it.
     */
    void setCallback(CourseDetailUIModelCallback callback);
}
