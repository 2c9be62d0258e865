package com.bravano.vvportal.event;

import com.bravano.vvportal.model.BookDetail;

/**
 * EventBus event: a book was paid for (or the payment failed).
 */
public class PayBookEvent {
    public BookDetail detail;
    public boolean success;

    /**
     * Posted on failure too, with the detail, so subscribers must check success.
     */
    public PayBookEvent(BookDetail detail, boolean success) {
        this.detail = detail;
        this.success = success;
    }

    public BookDetail getDetail() {
        return detail;
    }

    public boolean isSuccess() {
        return success;
    }
}
