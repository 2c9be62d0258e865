package com.bravano.vvportal.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One purchase record of the user (a course, a book or a VIP term, type 20), as the purchase
 * parser builds it. Times are in seconds; an end time of 9999999999 is a permanent purchase.
 */
public class PurchaseItem implements MultiItemEntity {
    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int buyCompanyId;
    public int type;
    public int source;
    public int bookType;
    /** The bought item's name (the VIP name for a VIP record). */
    public String vipName;
    public double listPrice;
    public String cover;
    public String author;
    public String category;
    public int state;
    public String extra;
    public long buyTimestamp;
    public long startTime;
    /**
     * 9999999999 is beyond the int range, so this and startTime must stay long.
     */
    public long endTime;
    public AccessInfo accessInfo;
    public boolean valid;
    public int buyAppId;
    public String lessonId;
    /** 1 for the whole item, otherwise the {@link #parts} bought. */
    public int buyType;
    /**
     * Built from lessonId in the constructor; assigning lessonId later does not update it.
     */
    public List<String> parts;
    public double price;
    public int teamBuyingStatus;
    public int teamStatus;
    public double teamPrice;
    public int teamTimes;
    public int teamSize;
    public long teamDeadline;
    public int teamId;
    public int teamJoined;
    public int active;

    public PurchaseItem(int id, String identifier, int companyId, String companyIdentifier, int buyCompanyId, int type,
                        int source, int bookType, String vipName, double listPrice, String cover, String author,
                        String category, int state, String extra, long buyTimestamp, long startTime, long endTime,
                        AccessInfo accessInfo, boolean outOfDate, int buyAppId, String lessonId, int buyType,
                        double price, int teamBuyingStatus, int teamStatus, double teamPrice, int teamTimes,
                        int teamSize, long teamDeadline, int teamId, int teamJoined, int active) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.source = source;
        this.bookType = bookType;
        this.vipName = vipName;
        this.listPrice = listPrice;
        this.cover = cover;
        this.author = author;
        this.category = category;
        this.state = state;
        this.extra = extra;
        this.buyTimestamp = buyTimestamp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.accessInfo = accessInfo;
        // Stored inverted: the argument is outOfDate, so passing true leaves valid false.
        this.valid = !outOfDate;
        this.buyAppId = buyAppId;
        this.lessonId = lessonId;
        this.buyType = buyType;
        // A null or empty lessonId gives an empty, growable list. Otherwise the split list has a
        // fixed size, so add or remove throws. "3,5,7" gives [3, 5, 7]; "3,,5" keeps an empty
        // middle entry; trailing commas are dropped.
        this.parts = lessonId == null || lessonId.isEmpty() ? new ArrayList<>() : Arrays.asList(lessonId.split(","));
        this.price = price;
        this.teamBuyingStatus = teamBuyingStatus;
        this.teamStatus = teamStatus;
        this.teamPrice = teamPrice;
        this.teamTimes = teamTimes;
        this.teamSize = teamSize;
        this.teamDeadline = teamDeadline;
        this.teamId = teamId;
        this.teamJoined = teamJoined;
        this.active = active;
    }

    /** A purchase verified once stays valid without a daily check. */
    public static boolean isPurchaseOnce(int purchaseVerify) {
        return purchaseVerify == 1;
    }

    /** No validity days means no expiry. */
    public static boolean isValidateForever(int validateDays) {
        // Any value at or below zero counts, so -1 also means forever.
        return validateDays <= 0;
    }

    /** The purchase record row: 1 for a VIP record, 0 for a course or book. */
    @Override
    public int getItemType() {
        return isVip() ? 1 : 0;
    }

    public boolean isVip() {
        return type == 20;
    }

    /** Bought but not yet activated. */
    public boolean needsActivation() {
        // Only 0 means not activated; any other value counts as active.
        return active == 0;
    }

    public boolean isSpecial() {
        // Source 99 alone marks a special record.
        return source == 99;
    }

    public boolean isTeamBuy() {
        // Only status 1 is a team buy.
        return teamBuyingStatus == 1;
    }

    /** Team status 0 is a team still forming; any other status is settled. */
    public boolean isTeamBuyFinished() {
        return teamStatus != 0;
    }
}
