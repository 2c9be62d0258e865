package com.bravano.vvportal.pagebox.control.state;

import java.util.HashMap;

/**
 * The pages a viewer of a source shows: the current page and, in double-page view, the second one,
 * and which pages' questions are answered right (checkedMap, by page number).
 */
public class PageBoxState {
    public int sourceId;
    public int pageType;
    public int currentPage;
    /**
     * -1 means there is no second page, as in single-page view.
     */
    public int secondPage = -1;
    public boolean singlePage = true;
    public boolean doublePage;
    /**
     * Keyed by page number; a page without an entry has no stored result.
     */
    public HashMap<Integer, Boolean> checkedMap = new HashMap<>();
}
