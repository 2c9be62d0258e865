/*
 * Wraps one BookDetail, set at construction and returned unchanged by getContent.
 */
package com.bravano.vvportal.dict.event;

import com.bravano.vvportal.model.BookDetail;

public class SourceHolder {
    private BookDetail content;

    public SourceHolder(BookDetail content) {
        this.content = content;
    }

    public BookDetail getContent() {
        return content;
    }
}
