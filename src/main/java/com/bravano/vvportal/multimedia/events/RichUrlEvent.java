package com.bravano.vvportal.multimedia.events;

import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * EventBus event: show the rich text page of this lesson.
 */
public class RichUrlEvent {
    /**
     * Carries the lesson object itself rather than a url string.
     */
    public MediaItem lesson;

    public RichUrlEvent(MediaItem lesson) {
        this.lesson = lesson;
    }
}
