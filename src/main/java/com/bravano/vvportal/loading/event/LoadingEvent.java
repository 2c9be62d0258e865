package com.bravano.vvportal.loading.event;

import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

/**
 * A screen waiting for a book to load may stop waiting: the book's id and whether the load failed.
 */
public class LoadingEvent {
    public final DownloadTask task;
    public final boolean isFail;
    public final int bookId;

    /**
     * The book id is read from the task, so task must not be null.
     */
    public LoadingEvent(DownloadTask task, boolean isFail) {
        this.task = task;
        this.isFail = isFail;
        this.bookId = task.id;
    }

    public LoadingEvent(boolean isFail, int bookId) {
        // This form has no task, so readers must check task for null.
        this.task = null;
        this.isFail = isFail;
        this.bookId = bookId;
    }
}
