package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * A node of a micro-library's category tree: a parent with child nodes or a leaf. The order is
 * its position among its siblings as the server sent them.
 */
public class CategoryNode {
    /**
     * nodeType holds one of these two values.
     */
    public static final int TYPE_PARENT = 1;
    public static final int TYPE_LEAF = 2;

    public int categoryId;
    public int parentCategoryId;
    public int libId;
    public String code;
    public String name;
    public long updateTime;
    public List<CategoryNode> children;
    public int order;
    public int nodeType;

    public CategoryNode(int categoryId, int parentCategoryId, int libId, String code, String name, long updateTime,
                        List<CategoryNode> children, int order, int nodeType) {
        this.categoryId = categoryId;
        this.parentCategoryId = parentCategoryId;
        this.libId = libId;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        // Children are kept as the list passed in, not a copy.
        this.children = children;
        this.order = order;
        this.nodeType = nodeType;
    }
}
