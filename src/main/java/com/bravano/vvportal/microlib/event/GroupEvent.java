package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.ChannelGroup;

/**
 * EventBus event: the micro-library groups request finished with this status.
 */
public class GroupEvent {
    public boolean success;
    public int status;
    /** The group of the page asked for, with its items, and how many pages the group has. */
    public ChannelGroup group;
    public int pageTotal;

    /**
     * Only success and status are set here; group stays null and pageTotal 0 until filled in.
     */
    public GroupEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
