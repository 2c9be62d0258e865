package com.bravano.vvportal.util;

/** Page numbers of a book's pages. */
public class PageUtils {

    /** Pages are numbered from 1: page 0 and below don't exist. */
    public static boolean isAllowed(int bookId, int page) {
        // bookId isn't used, so every book follows the same rule.
        return page >= 1;
    }
}
