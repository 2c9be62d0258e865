package com.bravano.vvportal.microlib.event;

/**
 * EventBus event: the micro-library groups request finished with this status.
 */
public class GroupEvent {
    public boolean success;
    public int status;

    public GroupEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
