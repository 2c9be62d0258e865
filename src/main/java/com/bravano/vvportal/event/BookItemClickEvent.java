package com.bravano.vvportal.event;

import com.bravano.vvportal.model.BookItem;

/**
 * EventBus event: a book of the category channel list was tapped.
 */
public class BookItemClickEvent {
    /**
     * This is a separate type from BookClickEvent, so each has its own subscribers.
     */
    public BookItem bookItem;

    public BookItemClickEvent(BookItem bookItem) {
        this.bookItem = bookItem;
    }
}
