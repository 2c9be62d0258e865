package com.bravano.vvportal.model;

/**
 * A company-defined field of the book detail: its name ({@link #title}), the key its value has in
 * the book's custom values, and the value the detail parser fills in.
 */
public class CustomField {
    public int companyId;
    public int type;
    public String title;
    public String key;
    public int order;
    public int isSystem;
    /**
     * Not a constructor argument: it stays null until the detail parser fills it in.
     */
    public String value;

    public CustomField(int companyId, int type, String title, String key, int order, int isSystem) {
        this.companyId = companyId;
        this.type = type;
        this.title = title;
        this.key = key;
        this.order = order;
        this.isSystem = isSystem;
    }
}
