package com.bravano.vvportal.course.ui;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.model.BookDetail;

/** What a course detail layout ({@link CourseDetailUIModel}) asks of its page. */
public interface CourseDetailUIModelCallback {

    void onVipClick();

    void onFavClick();

    /** The left button: add to the shelf. */
    void onLeftBtnClick();

    /** The main button: study, read or buy, as the course's state says. */
    void onRightBtnClick();

    void onContactTeacherClick();

    /** The learning record of the course's classroom (its shown name). */
    void onRecordClick(String className);

    void onReturnClick();

    void onShareClick();

    /** The header swiped up. */
    void onTouchPrimaryAction();

    /** The header swiped down. */
    void onTouchSecondaryAction();

    /**
     * The manager and the callback that the layout's CourseDetailPagerAdapter is built with.
     */
    FragmentManager getPagerFragmentManager();

    CourseDetailPagerAdapter.Callback getPagerCallback();

    /**
     * Positions count from 0, as in the pager.
     */
    void onPageSelected(int position);

    int getCurrentPage();

    /** The course's progress is not in the detail: the page reads the stored record. */
    void loadRecordProgress(BookDetail bookDetail);
}
