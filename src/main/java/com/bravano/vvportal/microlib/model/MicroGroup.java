package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * A kind of a micro-library (a top category) with its category tree; the order is its position
 * in the server's list.
 */
public class MicroGroup {
    public int kindId;
    public String code;
    public String name;
    public long updateTime;
    /**
     * The top-level nodes of this kind's category tree, held by reference.
     */
    public List<CategoryNode> children;
    public int order;

    public MicroGroup(int kindId, String code, String name, long updateTime, List<CategoryNode> children, int order) {
        this.kindId = kindId;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        this.children = children;
        this.order = order;
    }
}
