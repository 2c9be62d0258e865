/*
 * Holds one micro-library page as given, and orders pages by their order field alone.
 */
package com.bravano.vvportal.microlib.bean;

/**
 * A page (tab) of a micro-library; pages sort by their order.
 */
public class MicroPage implements Comparable<MicroPage> {
    public int pageId;
    public String name;
    public String nameEn;
    public int order;
    public int display;
    public int type;
    public int companyId;
    public int libId;

    public MicroPage(int pageId, String name, String nameEn, int order, int display, int type, int companyId, int libId) {
        this.pageId = pageId;
        this.name = name;
        this.nameEn = nameEn;
        this.order = order;
        this.display = display;
        this.type = type;
        this.companyId = companyId;
        this.libId = libId;
    }

    @Override
    public int compareTo(MicroPage o) {
        // Integer.compare avoids the overflow a subtraction could hit. For example, order 2
        // against 5 gives a negative result, so page 2 sorts first. Equal orders compare as 0.
        return Integer.compare(order, o.order);
    }
}
