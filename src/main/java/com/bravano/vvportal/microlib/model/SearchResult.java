package com.bravano.vvportal.microlib.model;

import com.bravano.vvportal.microlib.bean.GroupItem;
import java.util.List;

/**
 * The result of a micro-library search: the items found (group items) and the number of pages.
 */
public class SearchResult {
    public boolean success;
    public List<GroupItem> items;
    public int totalPage;

    /**
     * Keeps the caller's list itself; totalPage counts pages, not items.
     */
    public SearchResult(boolean success, List<GroupItem> items, int totalPage) {
        this.success = success;
        this.items = items;
        this.totalPage = totalPage;
    }
}
