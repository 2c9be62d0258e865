package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * A text copied from a page, kept with the page, the scroll offset and the text position it came
 * from, and when (seconds since 1970). A plain bookmark is kept the same way with the text
 * "epubx_book_mark".
 */
public class CopyTextItem implements Serializable {
    /**
     * Copied text and bookmarks share this type, so a bookmark is told apart only by comparing
     * text with "epubx_book_mark".
     */
    public String text;
    public int page;
    public float offset;
    public int textPos;
    /**
     * Seconds, not milliseconds, held in an int.
     */
    public int createTime;

    public CopyTextItem(String text, int page, float offset, int textPos, int createTime) {
        this.text = text;
        this.page = page;
        this.offset = offset;
        this.textPos = textPos;
        this.createTime = createTime;
    }
}
