/*
 * Value holder for one payment order: the single constructor copies all 54 arguments into
 * same-named fields with no checks or conversions, and isRecharge is its only behaviour. Several
 * values appear twice in different forms (numeric ids beside text ids, itemType beside the string
 * type), and nothing here keeps the pairs in step.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A payment order as the order parser builds it from the server's answer: what is bought (item,
 * type, company, user), the prices, the order number and pay state (2 paid), and the fields the
 * Alipay ({@link #orderInfo}, {@link #sign}, {@link #signType}) and WeChat ({@link #partnerId},
 * {@link #prepayId}, {@link #nonceStr}, {@link #packageValue}, {@link #timeStamp}) requests take.
 * Item type 99 is a coin recharge. The pay requests send it as they find it.
 */
public class OrderInfo implements Serializable {
    /**
     * The constructor sets this and itemIdText from separate arguments without converting one to
     * the other, so they can disagree; the same holds for userId with userIdText and companyId
     * with companyIdText.
     */
    public int itemId;
    public String bookName;
    /**
     * isRecharge reads only this int, never the string type field below, so whoever builds the
     * order must keep the two consistent.
     */
    public int itemType;
    public int companyId;
    public String companyIdentifier;
    public int userId;
    /**
     * Held by reference: the order shares the AccessInfo object the caller passed, so changes made
     * to it elsewhere show through here.
     */
    public AccessInfo accessInfo;
    public String bookCover;
    public String bookAuthor;
    public String provider;
    public String categoryList;
    public int bookSize;
    public int payStatus;
    /**
     * Nothing in this class relates totalPrice to price or payWallet; each simply keeps the value
     * passed in.
     */
    public double totalPrice;
    public String orderNo;
    /**
     * Kept as a long, while startTime and endTime are kept as strings; no unit or format is fixed
     * by this class.
     */
    public long timeStamp;
    public int periodType;
    public int orderState;
    public int payType;
    public String partnerId;
    public String sign;
    public String itemName;
    public String itemDesc;
    public String serviceName;
    public String charset;
    public String signType;
    public String notifyUrl;
    public String paymentType;
    public String sellerId;
    public String itBPay;
    public String nonceStr;
    public String prepayId;
    public String packageValue;
    /**
     * A String field with the same name as the class; inside this class an unqualified orderInfo
     * means this field, not the type.
     */
    public String orderInfo;
    public int payWay;
    public String userIdText;
    public String companyIdText;
    /** The item type as the server wrote it. */
    public String type;
    public String itemIdText;
    public String periodId;
    public String token;
    public String appId;
    public String couponId;
    public String deviceId;
    public String startTime;
    public String endTime;
    public String distributorId;
    public String promotionId;
    public double price;
    public double payWallet;
    public String couponName;
    public int quantity;
    public boolean skipCoupon;
    public String from;

    /**
     * Does no validation: null strings, negative prices and a zero or negative quantity are all
     * stored exactly as given.
     */
    public OrderInfo(int itemId, String bookName, int itemType, int companyId, String companyIdentifier, int userId,
                     AccessInfo accessInfo, String bookCover, String bookAuthor, String provider, String categoryList,
                     int bookSize, int payStatus, double totalPrice, String orderNo, long timeStamp, int periodType,
                     int orderState, int payType, String partnerId, String sign, String itemName, String itemDesc,
                     String serviceName, String charset, String signType, String notifyUrl, String paymentType,
                     String sellerId, String itBPay, String nonceStr, String prepayId, String packageValue,
                     String orderInfo, int payWay, String userIdText, String companyIdText, String type,
                     String itemIdText, String periodId, String token, String appId, String couponId, String deviceId,
                     String startTime, String endTime, String distributorId, String promotionId, double price,
                     double payWallet, String couponName, int quantity, boolean skipCoupon, String from) {
        this.itemId = itemId;
        this.bookName = bookName;
        this.itemType = itemType;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.userId = userId;
        this.accessInfo = accessInfo;
        this.bookCover = bookCover;
        this.bookAuthor = bookAuthor;
        this.provider = provider;
        this.categoryList = categoryList;
        this.bookSize = bookSize;
        this.payStatus = payStatus;
        this.totalPrice = totalPrice;
        this.orderNo = orderNo;
        this.timeStamp = timeStamp;
        this.periodType = periodType;
        this.orderState = orderState;
        this.payType = payType;
        this.partnerId = partnerId;
        this.sign = sign;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.serviceName = serviceName;
        this.charset = charset;
        this.signType = signType;
        this.notifyUrl = notifyUrl;
        this.paymentType = paymentType;
        this.sellerId = sellerId;
        this.itBPay = itBPay;
        this.nonceStr = nonceStr;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.orderInfo = orderInfo;
        this.payWay = payWay;
        this.userIdText = userIdText;
        this.companyIdText = companyIdText;
        this.type = type;
        this.itemIdText = itemIdText;
        this.periodId = periodId;
        this.token = token;
        this.appId = appId;
        this.couponId = couponId;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.distributorId = distributorId;
        this.promotionId = promotionId;
        this.price = price;
        this.payWallet = payWallet;
        this.couponName = couponName;
        this.quantity = quantity;
        this.skipCoupon = skipCoupon;
        this.from = from;
    }

    /** A coin recharge order (item type 99). */
    public boolean isRecharge() {
        // Example: itemType 99 gives true, while 98 or 100 gives false; payStatus and the string
        // type play no part in the answer.
        return itemType == 99;
    }
}
