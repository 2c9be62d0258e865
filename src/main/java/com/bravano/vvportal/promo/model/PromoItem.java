/*
 * A record for one promo list entry of one of two kinds. Kind 1 is a full item built from every
 * field; kind 2 is a bare entry holding only a time and a price. Items sort newest first by time.
 * formatFields fills the three text fields from time and price, and until it is called they stay
 * null.
 */
package com.bravano.vvportal.promo.model;

import com.bravano.vvportal.qr.ItemTypes;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoItem implements Comparable<PromoItem>{

    public int kind;
    public int itemId;
    public String name;
    public int category;
    public String coverUrl;
    public String summary;
    public String detailUrl;
    public int status;
    public int flags;
    public long time;
    public String tag;
    public double price;
    public String dateText;
    public String timeText;
    public String priceText;

    public PromoItem(int itemId, String name, int category, String coverUrl, String summary, String detailUrl, int status, int flags, long time, String tag, double price) {
        kind = 1;
        this.itemId = itemId;
        this.name = name;
        this.category = category;
        this.coverUrl = coverUrl;
        this.summary = summary;
        this.detailUrl = detailUrl;
        this.status = status;
        this.flags = flags;
        this.time = time;
        this.tag = tag;
        this.price = price;
    }

    public PromoItem(long time, double price) {
        kind = 2;
        this.time = time;
        this.price = price;
    }

    @Override
    public int compareTo(PromoItem o) {
        // Negating Long.compare gives descending order. For times 200 and 100, compare returns 1
        // and the negation gives -1, so the 200 item sorts first.
        return -Long.compare(time, o.time);
    }

    public boolean isActive() {
        return ItemTypes.isType1(status);
    }

    public boolean isSpecial() {
        return kind == 2;
    }

    public boolean isNormal() {
        return kind == 1;
    }

    public boolean isAvailable() {
        // Available needs status 1 together with flags 4, 22 or 11. For example, status 1 with
        // flags 10 is not available.
        return isActive() && ((ItemTypes.isType4Or22(flags)) || ItemTypes.isType11(flags));
    }

    public void formatFields(SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, DecimalFormat priceFormat) {
        // time is in seconds, and multiplying by 1000 gives the milliseconds Date expects; 1000
        // becomes 1,000,000 ms. The product is a long.
        Date date = new Date(time * 1000);
        dateText = dateFormat.format(date);
        timeText = timeFormat.format(date);
        priceText = priceFormat.format(price);
    }
}
