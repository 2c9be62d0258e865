/*
 * Holds one buy record as public fields, all set by a constructor that takes them in declared
 * order. It is Serializable so it can travel inside a Bundle or Intent. Adjacent parameters of the
 * same type, such as the three leading longs or the run of int team fields, are not told apart by
 * the compiler, so callers must keep the order.
 */
package com.bravano.vvportal.goods.bean;

import java.io.Serializable;

/**
 * One buy made with an access entry (the server's "buy_list"): its time and period in seconds,
 * whole or part (1 whole), the team-buy terms and the price paid.
 */
public class GoodsBuyItem implements Serializable {
    public long buyTime;
    public long periodStart;
    public long period;
    public int wholePartStatus;
    public String lessonId;
    public boolean teamBuyingOutOfDate;
    public int teamBuyingStatus;
    public int teamStatus;
    /**
     * teamBuyingPrice and price are kept separately; nothing here chooses which one applies.
     */
    public double teamBuyingPrice;
    public int teamBuyingTimes;
    public int teamBuyingTotal;
    public long teamEndTime;
    public int teamId;
    public int teamCount;
    public double price;
    public int appId;
    public int targetId;
    public int targetType;

    public GoodsBuyItem(long buyTime, long periodStart, long period, int wholePartStatus, String lessonId,
                        boolean teamBuyingOutOfDate, int teamBuyingStatus, int teamStatus, double teamBuyingPrice,
                        int teamBuyingTimes, int teamBuyingTotal, long teamEndTime, int teamId, int teamCount,
                        double price, int appId, int targetId, int targetType) {
        // The fields are public and not final, so holders can change them after construction.
        this.buyTime = buyTime;
        this.periodStart = periodStart;
        this.period = period;
        this.wholePartStatus = wholePartStatus;
        this.lessonId = lessonId;
        this.teamBuyingOutOfDate = teamBuyingOutOfDate;
        this.teamBuyingStatus = teamBuyingStatus;
        this.teamStatus = teamStatus;
        this.teamBuyingPrice = teamBuyingPrice;
        this.teamBuyingTimes = teamBuyingTimes;
        this.teamBuyingTotal = teamBuyingTotal;
        this.teamEndTime = teamEndTime;
        this.teamId = teamId;
        this.teamCount = teamCount;
        this.price = price;
        this.appId = appId;
        this.targetId = targetId;
        this.targetType = targetType;
    }
}
