package com.bravano.vvportal.epubreader.event;

/**
 * EventBus event: the reader menu was closed.
 */
public class MenuCloseEvent {
    /**
     * This carries only whether the menu closed, nothing else of its state.
     */
    public boolean closed;

    public MenuCloseEvent(boolean closed) {
        this.closed = closed;
    }
}
