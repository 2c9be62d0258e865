package com.bravano.vvportal.pagebox.control.event;

/**
 * EventBus event: whether the question boxes of a source's page could be read, and whether they are all checked.
 */
public class CheckStateEvent {
    public int sourceId;
    public boolean success;
    public boolean checked;

    /**
     * sourceId ties the result to one source's viewer. checked is the answer for that source's
     * page.
     */
    public CheckStateEvent(int sourceId, boolean success, boolean checked) {
        this.sourceId = sourceId;
        this.success = success;
        this.checked = checked;
    }
}
