package com.bravano.vvportal.promo.model;

/**
 * A rebate of the user's promotion account: the item someone bought through the user's share, who
 * bought it and when (seconds), and the amount the user got back.
 */
public class RebateItem {
    public int itemId;
    public String itemIdentifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public String cover;
    public int itemType;
    public int bookType;
    /**
     * In seconds: multiply by 1000 before comparing with System.currentTimeMillis or building a
     * Date.
     */
    public long buyTime;
    public String buyerName;
    public double amount;

    /**
     * Arguments follow the rebate_record column order RebateRecordDao writes them in.
     */
    public RebateItem(int itemId, String itemIdentifier, int companyId, String companyIdentifier, String name,
                      String cover, int itemType, int bookType, long buyTime, String buyerName, double amount) {
        this.itemId = itemId;
        this.itemIdentifier = itemIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.cover = cover;
        this.itemType = itemType;
        this.bookType = bookType;
        this.buyTime = buyTime;
        this.buyerName = buyerName;
        this.amount = amount;
    }
}
