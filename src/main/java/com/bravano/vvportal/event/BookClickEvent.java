package com.bravano.vvportal.event;

import com.bravano.vvportal.model.BookItem;

/**
 * EventBus event: a book cell was tapped; the host opens the book.
 */
public class BookClickEvent {
    /**
     * This is a type of its own, so subscribers to BookItemClickEvent never receive it.
     */
    public BookItem book;

    public BookClickEvent(BookItem book) {
        this.book = book;
    }
}
