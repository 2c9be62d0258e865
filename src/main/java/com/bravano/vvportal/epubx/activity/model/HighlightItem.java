package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * One entry of the book's table of contents: its title and anchor, its level in the tree (0 at the
 * top) and the chapter (1-based spine document, which is also its page) it points into.
 */
public class HighlightItem implements Serializable {
    public int readerIndex;
    public int playOrder;
    /**
     * This is 1-based and doubles as the page number; NoteItem copies it into its page.
     */
    public int chapter;
    public String title;
    public String anchor;
    /**
     * NoteItem uses this directly as its row type, so each level that occurs needs a row layout.
     */
    public int level;

    public HighlightItem(int readerIndex, int playOrder, int chapter, String title, String anchor, int level) {
        this.readerIndex = readerIndex;
        this.playOrder = playOrder;
        this.chapter = chapter;
        this.title = title;
        this.anchor = anchor;
        this.level = level;
    }
}
