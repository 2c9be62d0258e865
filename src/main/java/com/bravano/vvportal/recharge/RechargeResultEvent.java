package com.bravano.vvportal.recharge;

/**
 * EventBus event: the recharge finished, with the server's message if any.
 */
public class RechargeResultEvent {
    public boolean success;
    public String message;

    /**
     * message may be null when the server sent no text.
     */
    public RechargeResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
