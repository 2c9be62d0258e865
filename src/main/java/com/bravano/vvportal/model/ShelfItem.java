package com.bravano.vvportal.model;

/**
 * One shelf cell: a book (type 1) or a series (type 2) with the time it was added and its order.
 * {@link #content} is the shelf entry (its "item" readers take the same object), {@link #time} the
 * time it was added ("timestamp" readers), {@link #pending} a change not yet shown.
 */
public class ShelfItem {
    /**
     * The type code is stored as given and is not checked against the class of content.
     */
    public int type;
    public long time;
    public int order;
    public BannerItem content;
    public boolean pending;
    /**
     * Not a constructor argument: it stays 0 until set.
     */
    public int flag;

    public ShelfItem(int type, long time, int order, BannerItem content, boolean pending) {
        this.type = type;
        this.time = time;
        this.order = order;
        this.content = content;
        this.pending = pending;
    }
}
