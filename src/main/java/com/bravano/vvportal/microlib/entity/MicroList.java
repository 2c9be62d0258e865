package com.bravano.vvportal.microlib.entity;

import java.util.List;

/**
 * One of a micro-library item's text lines (1 intro, 2 word head, 3 history) with its strings.
 */
public class MicroList {
    public int index;
    public List<String> lines;

    /**
     * Keeps the caller's list itself, so later changes to it show here.
     */
    public MicroList(int index, List<String> lines) {
        this.index = index;
        this.lines = lines;
    }
}
