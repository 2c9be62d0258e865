/*
 * Wraps one BookItem, fixed at construction and returned unchanged by getContent.
 */
package com.bravano.vvportal.dict.event;

import com.bravano.vvportal.model.BookItem;

public class ContentHolder {
    private BookItem content;

    public ContentHolder(BookItem content) {
        this.content = content;
    }

    public BookItem getContent() {
        return content;
    }
}
