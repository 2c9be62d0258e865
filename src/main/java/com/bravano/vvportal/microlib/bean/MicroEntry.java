package com.bravano.vvportal.microlib.bean;

/**
 * An extended field of a micro-library item: the field's name and type and its HTML content.
 */
public class MicroEntry {
    public int parentId;
    public int contentId;
    public int fieldId;
    public int fieldType;
    /**
     * The HTML is kept as given; nothing here parses or escapes it.
     */
    public String content;
    public String fieldName;

    /**
     * Arguments are assigned in order, and the first four are all ints.
     */
    public MicroEntry(int parentId, int contentId, int fieldId, int fieldType, String content, String fieldName) {
        this.parentId = parentId;
        this.contentId = contentId;
        this.fieldId = fieldId;
        this.fieldType = fieldType;
        this.content = content;
        this.fieldName = fieldName;
    }
}
