package com.bravano.vvportal.pagebox.control.event;

/**
 * EventBus event: the viewer of a source turned to a page.
 */
public class PageChangedEvent {
    /**
     * Carries the source, so a page turn can be matched to its viewer.
     */
    public int sourceId;
    public int page;

    public PageChangedEvent(int sourceId, int page) {
        this.sourceId = sourceId;
        this.page = page;
    }
}
