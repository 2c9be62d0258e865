package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: play the next lesson (true) or not (false).
 */
public class NextEvent {
    /**
     * true asks for the next lesson; false turns it down.
     */
    public boolean playNext;

    public NextEvent(boolean playNext) {
        this.playNext = playNext;
    }
}
