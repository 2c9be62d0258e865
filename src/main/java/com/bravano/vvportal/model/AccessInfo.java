/*
 * Holds one way to obtain an item: its prices, sale and discount windows, use period, the buys
 * made with it, and selection state for the screen. The short constructor sets the core fields and
 * seeds price and amount with the real price. The long constructor chains to it, copies the
 * remaining fields, copies payed into preSelectState and recomputes amount from the discount
 * window. isFree, isSelectable and isUsed answer callers from these fields.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.goods.bean.GoodsBuyItem;
import com.bravano.vvportal.goods.item.GoodsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One way to get an item (a goods entry of the server's "period_e_book" list, or the access
 * record of a purchase): its prices, sale window, use period and the buys made with it.
 */
public class AccessInfo implements Serializable {

    public int id;
    public int itemId;
    public int type;
    public int usePeriodStatus;
    public int usePeriod;
    public long preSaleStart;
    public long preSaleEnd;
    public int isActive;
    public long salesStartTime;
    public long salesStopTime;
    public double salesPrice;
    public double priceReal;
    public double pricePlatform;
    public int payed;
    /**
     * Only the long constructor sets this, so an entry from the short constructor stays false and
     * isSelectable returns true for it.
     */
    public boolean outOfDate;
    /**
     * The short constructor leaves this 0, which makes isFree true for every entry built that way.
     */
    public int charge;
    public int discountStatus;
    public String memo;
    public int source;
    public int minTrialPage;
    public int saleChannel;
    public int salePartStatus;
    public int saleWholeStatus;
    public long updateTime;
    public int salePartPeriodStatus;
    public int salePartPeriodDays;
    public long salePartPeriodStart;
    public long salePartPeriodEnd;
    public double salePartRealPrice;
    public double salePartDiscountPrice;
    public int salePartDiscountStatus;
    public long salePartDiscountStart;
    public long salePartDiscountEnd;
    public ArrayList<GoodsBuyItem> goodsBuyItems;
    public long buyTime;
    public long buyPeriodStart;
    public long buyPeriod;
    public int teamBuyingStatus;
    public double teamBuyingPrice;
    public int teamBuyingTimes;
    public int teamBuyingTotal;
    public double discountRate;

    /** The entry's own price (its real price) and the amount to pay for it now. */
    public double price;
    public double amount;

    /**
     * The long constructor starts this from payed; the short constructor leaves it 0.
     */
    public int preSelectState;
    public int purchaseState;
    public boolean resetWhole;
    /**
     * Both collections start empty rather than null, so callers can add to them right after either
     * constructor.
     */
    public ArrayList<GoodsItem> goodsItems = new ArrayList<>();
    public Set<String> selectedItems = new HashSet<>();

    /** The access record of a purchase: the buy time and catalogue period sit in the sale slots. */
    public AccessInfo(int id, int itemId, int type, int usePeriodStatus, int usePeriod, long preSaleStart,
                      long preSaleEnd, int isActive, long salesStartTime, long salesStopTime, double salesPrice,
                      double priceReal) {
        this.id = id;
        this.itemId = itemId;
        this.type = type;
        this.usePeriodStatus = usePeriodStatus;
        this.usePeriod = usePeriod;
        this.preSaleStart = preSaleStart;
        this.preSaleEnd = preSaleEnd;
        this.isActive = isActive;
        this.salesStartTime = salesStartTime;
        this.salesStopTime = salesStopTime;
        this.salesPrice = salesPrice;
        this.priceReal = priceReal;
        // Both start at the real price; only the long constructor can lower amount to salesPrice.
        this.price = priceReal;
        this.amount = priceReal;
    }

    public AccessInfo(int id, int itemId, int type, int usePeriodStatus, int usePeriod, long preSaleStart,
                      long preSaleEnd, int isActive, long salesStartTime, long salesStopTime, double salesPrice,
                      double priceReal, double pricePlatform, int payed, boolean outOfDate, int charge,
                      int discountStatus, String memo, int source, int minTrialPage, int saleChannel,
                      int salePartStatus, int saleWholeStatus, long updateTime, int salePartPeriodStatus,
                      int salePartPeriodDays, long salePartPeriodStart, long salePartPeriodEnd,
                      double salePartRealPrice, double salePartDiscountPrice, int salePartDiscountStatus,
                      long salePartDiscountStart, long salePartDiscountEnd, ArrayList<GoodsBuyItem> goodsBuyItems,
                      long buyTime, long buyPeriodStart, long buyPeriod, int teamBuyingStatus,
                      double teamBuyingPrice, int teamBuyingTimes, int teamBuyingTotal, double discountRate) {
        // Chained first so the core fields and the default amount are in place before the discount
        // check replaces amount.
        this(id, itemId, type, usePeriodStatus, usePeriod, preSaleStart, preSaleEnd, isActive, salesStartTime,
                salesStopTime, salesPrice, priceReal);
        this.pricePlatform = pricePlatform;
        this.payed = payed;
        // The selection state starts equal to the paid flag, so payed 1 gives preSelectState 1.
        this.preSelectState = payed;
        this.outOfDate = outOfDate;
        this.charge = charge;
        this.discountStatus = discountStatus;
        this.memo = memo;
        this.source = source;
        this.minTrialPage = minTrialPage;
        this.saleChannel = saleChannel;
        this.salePartStatus = salePartStatus;
        this.saleWholeStatus = saleWholeStatus;
        this.updateTime = updateTime;
        this.salePartPeriodStatus = salePartPeriodStatus;
        this.salePartPeriodDays = salePartPeriodDays;
        this.salePartPeriodStart = salePartPeriodStart;
        this.salePartPeriodEnd = salePartPeriodEnd;
        this.salePartRealPrice = salePartRealPrice;
        this.salePartDiscountPrice = salePartDiscountPrice;
        this.salePartDiscountStatus = salePartDiscountStatus;
        this.salePartDiscountStart = salePartDiscountStart;
        this.salePartDiscountEnd = salePartDiscountEnd;
        this.goodsBuyItems = goodsBuyItems;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
        this.teamBuyingStatus = teamBuyingStatus;
        this.teamBuyingPrice = teamBuyingPrice;
        this.teamBuyingTimes = teamBuyingTimes;
        this.teamBuyingTotal = teamBuyingTotal;
        this.discountRate = discountRate;
        // Inside an active discount window the discounted price is what is paid.
        long now = System.currentTimeMillis() / 1000L;
        // now is in seconds, and both window bounds are inclusive. With discountStatus 1, start
        // 100, stop 200 and now 150, amount is salesPrice. With now 201, or with discountStatus 0,
        // amount stays priceReal.
        this.amount = discountStatus == 1 && now >= salesStartTime && now <= salesStopTime ? salesPrice : priceReal;
    }

    /** Nothing to pay: a free charge or a zero amount. */
    public boolean isFree() {
        // Either condition alone is enough: charge 1 with a discounted amount of 0.0 is still
        // free. The double is compared exactly with zero.
        return charge == 0 || amount == 0;
    }

    /** An entry on sale now (the server's is_active 1). */
    public boolean isSelectable() {
        // Only outOfDate is read here; isActive plays no part in the result.
        return !outOfDate;
    }

    /** The entry has been paid for already. */
    public boolean isUsed() {
        // Only payed 1 counts, so any other value, such as 0 or 2, reads as unused.
        return payed == 1;
    }
}
