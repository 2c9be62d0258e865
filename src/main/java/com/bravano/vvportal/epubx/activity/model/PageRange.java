package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * A chapter with a page and a page count, as the presenter reports them (see its callers for what
 * the last two values mean in each case).
 */
public class PageRange implements Serializable {
    public int chapter;
    public int page;
    public int count;

    /**
     * All three values stay 0 until set is called.
     */
    public PageRange() {
    }

    public PageRange(int chapter, int page, int count) {
        set(chapter, page, count);
    }

    /**
     * set lets one instance be refilled instead of building a new one per report.
     */
    public void set(int chapter, int page, int count) {
        this.chapter = chapter;
        this.page = page;
        this.count = count;
    }
}
