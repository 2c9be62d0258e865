package com.bravano.vvportal.baby.event;

/**
 * EventBus event: saving the baby's information finished.
 */
public class BabyInfoChangeEvent {
    /**
     * True when the save succeeded, false when it failed.
     */
    public boolean success;

    public BabyInfoChangeEvent(boolean success) {
        this.success = success;
    }
}
