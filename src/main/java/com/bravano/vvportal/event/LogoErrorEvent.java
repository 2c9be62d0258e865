package com.bravano.vvportal.event;

/**
 * EventBus event: the app logo could not be loaded (the error code).
 */
public class LogoErrorEvent {
    public int code;

    /**
     * The code's meaning is set by whoever posts the event.
     */
    public LogoErrorEvent(int code) {
        this.code = code;
    }
}
