package com.bravano.vvportal.database.entity;

/**
 * One row of page_column: a book's column count and whether its column is over, per channel.
 */
public class PageColumn {
    public int channelId;
    public int bookId;
    public int count;
    public int isOver;

    /**
     * Takes count before isOver; page_column stores column_is_over before column_count, so bind by
     * column name.
     */
    public PageColumn(int channelId, int bookId, int count, int isOver) {
        this.channelId = channelId;
        this.bookId = bookId;
        this.count = count;
        this.isOver = isOver;
    }
}
