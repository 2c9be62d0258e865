package com.bravano.vvportal.download.event;

/**
 * EventBus event: a book's download status changed.
 */
public class BookDownloadEvent {
    public int bookId;
    public int status;

    /**
     * One event per change of a single book's status.
     */
    public BookDownloadEvent(int bookId, int status) {
        this.bookId = bookId;
        this.status = status;
    }
}
