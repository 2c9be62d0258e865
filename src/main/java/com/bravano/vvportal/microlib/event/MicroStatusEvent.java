package com.bravano.vvportal.microlib.event;

/**
 * EventBus event: a micro-library request finished with this status.
 */
public class MicroStatusEvent {
    public boolean success;
    public int status;

    /**
     * Success and status are set separately; neither is worked out from the other.
     */
    public MicroStatusEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
