package com.bravano.vvportal.loading;

import com.bravano.vvportal.loading.event.LoadingEvent;

import org.greenrobot.eventbus.EventBus;

/** Ends a wait for a book that can't be loaded. */
public class LoadingTracker {

    /** Tells the screens waiting for the book that its load failed. */
    public static void clear(int bookId) {
        // Posts a failed LoadingEvent with no task, so waiting screens can match it only by
        // bookId.
        EventBus.getDefault().post(new LoadingEvent(true, bookId));
    }
}
