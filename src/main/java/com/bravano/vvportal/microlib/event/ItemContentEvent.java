package com.bravano.vvportal.microlib.event;

/**
 * EventBus event: the micro-library item content request finished with this status.
 */
public class ItemContentEvent {
    public boolean success;
    public int status;

    public ItemContentEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
