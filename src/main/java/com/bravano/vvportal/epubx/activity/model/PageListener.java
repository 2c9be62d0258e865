package com.bravano.vvportal.epubx.activity.model;

/**
 * Told which chapter a page's HTML was built from (for a page asked for by anchor, the chapter the
 * anchor lies in).
 */
public interface PageListener {
    /**
     * When the page was asked for by anchor, chapterIndex may differ from the chapter that was
     * asked for.
     */
    void onPageBuilt(int chapterIndex, String anchor);
}
