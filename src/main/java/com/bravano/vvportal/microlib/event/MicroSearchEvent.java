package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.GroupItem;

import java.util.List;

/**
 * EventBus event: a micro-library search finished (status, the quoted text and the entry code).
 */
public class MicroSearchEvent {
    public boolean success;
    public int status;
    public String quote;
    public String entryCode;
    /** The items found, how many pages the search has, and the image URL the search was sent with. */
    public List<GroupItem> items;
    public int totalPage;
    public String imgUrl;

    /**
     * Items, totalPage and imgUrl are not set here: items and imgUrl start null and totalPage 0
     * until the caller fills them.
     */
    public MicroSearchEvent(boolean success, int status, String quote, String entryCode) {
        this.success = success;
        this.status = status;
        this.quote = quote;
        this.entryCode = entryCode;
    }
}
