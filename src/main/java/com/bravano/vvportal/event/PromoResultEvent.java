package com.bravano.vvportal.event;

/**
 * EventBus event: the promotion request finished.
 */
public class PromoResultEvent {
    public boolean success;

    /**
     * Also posted on failure, so subscribers must check success.
     */
    public PromoResultEvent(boolean success) {
        this.success = success;
    }
}
