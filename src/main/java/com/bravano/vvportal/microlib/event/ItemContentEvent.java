package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.GroupItem;

/**
 * EventBus event: the micro-library item content request finished with this status.
 */
public class ItemContentEvent {
    public boolean success;
    public int status;
    /** The item with its extended fields and mark state. */
    public GroupItem item;

    /**
     * Only the outcome is set here; item stays null until the caller fills it in.
     */
    public ItemContentEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
