package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * Where one chapter of the book lies in the reader's pages: its first and last page (1-based) and
 * how many pages it has.
 */
public class ChapterInfo implements Serializable {
    public int chapterIndex;
    public int startPage;
    public int endPage;
    public int pageCount;

    public ChapterInfo(int chapterIndex, int startPage, int endPage) {
        this.chapterIndex = chapterIndex;
        this.startPage = startPage;
        this.endPage = endPage;
        // Both ends count, e.g. pages 3 to 5 give 3. This is computed once, so later changes to
        // startPage or endPage leave it stale.
        this.pageCount = endPage - startPage + 1;
    }
}
