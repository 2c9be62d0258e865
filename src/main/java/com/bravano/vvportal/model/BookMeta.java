package com.bravano.vvportal.model;

/**
 * A child category of a {@link CategoryGroup}: what the category list asks the server for
 * (category id, order type, keyword) and whether it is the selected one.
 */
public class BookMeta {
    public int categoryId;
    public int parentId;
    public String name;
    /**
     * The constructor leaves orderType and keyword unset, so they stay 0 and null until a caller
     * sets them.
     */
    public int orderType;
    public String keyword;
    public int bookCount;
    public int order;
    public boolean selected;

    /** A child category as the server lists it under its parent category. */
    public BookMeta(int categoryId, int parentId, String name, int bookCount, int order) {
        this.categoryId = categoryId;
        this.parentId = parentId;
        this.name = name;
        this.bookCount = bookCount;
        this.order = order;
    }

}
