package com.bravano.vvportal.event;

import com.bravano.vvportal.model.BookDetail;

/**
 * EventBus event: a book detail was loaded for the request with this tag.
 */
public class BookDetailEvent {
    /**
     * Subscribers compare the tag with their own request and ignore details meant for others.
     */
    public String tag;
    public BookDetail detail;

    public BookDetailEvent(String tag, BookDetail detail) {
        this.tag = tag;
        this.detail = detail;
    }

    public String getTag() {
        return tag;
    }

    public BookDetail getDetail() {
        return detail;
    }
}
