package com.bravano.vvportal.link;

/** Whether a page shown beside the current one shares its answer state. */
public final class PageLinkChecker {
    private PageLinkChecker() {
    }

    /** Only a real second page (>= 0) in double-page view is linked, whatever the page type. */
    public static boolean isLinkable(int pageType, int page, boolean doublePage) {
        // A negative page, such as -1, means no second page is shown.
        return doublePage && page >= 0;
    }
}
