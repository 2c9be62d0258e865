package com.bravano.vvportal.pagebox.control.event;

/**
 * EventBus event: a page link was followed to this page.
 */
public class PageLinkEvent {
    /**
     * The link's target page only; the event carries no source id.
     */
    public int page;

    public PageLinkEvent(int page) {
        this.page = page;
    }
}
