package com.bravano.vvportal.microlib.entity;

/**
 * The display style of one of a micro-library item's text lines (index 1 intro, 2 word head,
 * 3 history).
 */
public class MicroStyle {
    public int type;
    public int style;
    /**
     * The text line this style applies to, numbered as in MicroList.
     */
    public int index;

    public MicroStyle(int type, int style, int index) {
        this.type = type;
        this.style = style;
        this.index = index;
    }
}
