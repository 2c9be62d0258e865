package com.bravano.vvportal.epubreader.event;

/**
 * EventBus event: go to this page of the rendition.
 */
public class PageSelectEvent {
    /**
     * This counts from 0; the reader shows page position + 1.
     */
    public int position;

    public PageSelectEvent(int position) {
        this.position = position;
    }
}
