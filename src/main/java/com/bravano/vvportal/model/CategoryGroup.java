/*
 * Plain data holder whose one constructor copies its fourteen arguments into the same-named
 * fields. It leaves orderType, keyword and selected at 0, null and false until a caller assigns
 * them directly.
 */
package com.bravano.vvportal.model;

import java.util.ArrayList;

/**
 * A top category of a library with its child categories, as the category parser builds it.
 */
public class CategoryGroup {
    public int categoryId;
    public int libId;
    public String libIdentifier;
    public int libOrder;
    public String libName;
    public String name;
    public int bookCount;
    /**
     * The list reference passed in is kept as is, not copied, so later changes through the
     * caller's list show here; a null argument stays null.
     */
    public ArrayList<BookMeta> children;
    public int order;
    public int openCount;
    public String cover;
    public int sid;
    public String coverPad;
    public String coverPhone;
    /**
     * The constructor never sets this or the two fields after it, like the same-named fields of
     * BookMeta, so each must be filled in after construction.
     */
    public int orderType;
    public String keyword;
    public boolean selected;

    public CategoryGroup(int categoryId, int libId, String libIdentifier, int libOrder, String libName, String name,
                         int bookCount, ArrayList<BookMeta> children, int order, int openCount, String cover, int sid,
                         String coverPad, String coverPhone) {
        this.categoryId = categoryId;
        this.libId = libId;
        this.libIdentifier = libIdentifier;
        this.libOrder = libOrder;
        this.libName = libName;
        this.name = name;
        this.bookCount = bookCount;
        this.children = children;
        this.order = order;
        this.openCount = openCount;
        this.cover = cover;
        this.sid = sid;
        this.coverPad = coverPad;
        this.coverPhone = coverPhone;
    }
}
