package com.bravano.vvportal.microlib.event;

/**
 * EventBus event: a micro-library search finished (status, the quoted text and the entry code).
 */
public class MicroSearchEvent {
    public boolean success;
    public int status;
    public String quote;
    public String entryCode;

    public MicroSearchEvent(boolean success, int status, String quote, String entryCode) {
        this.success = success;
        this.status = status;
        this.quote = quote;
        this.entryCode = entryCode;
    }
}
