package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.AccessInfo;

import java.util.Map;

/**
 * The background work of an order answer: {@link PayHelper#processOrderResponse} with the answer
 * and the order's terms.
 */
class OrderResponseTask implements Runnable {
    private final String response;
    private final int itemId;
    private final String name;
    private final int itemType;
    private final int companyId;
    private final String intro;
    private final int userId;
    private final AccessInfo accessInfo;
    private final String cover;
    private final String author;
    private final String provider;
    private final String categories;
    private final int size;
    private final Map<String, String> headers;
    private final String couponName;
    private final int quantity;
    private final boolean skipCoupon;
    private final String from;

    OrderResponseTask(String response, int itemId, String name, int itemType, int companyId, String intro, int userId,
                      AccessInfo accessInfo, String cover, String author, String provider, String categories, int size,
                      Map<String, String> headers, String couponName, int quantity, boolean skipCoupon, String from) {
        this.response = response;
        this.itemId = itemId;
        this.name = name;
        this.itemType = itemType;
        this.companyId = companyId;
        this.intro = intro;
        this.userId = userId;
        this.accessInfo = accessInfo;
        this.cover = cover;
        this.author = author;
        this.provider = provider;
        this.categories = categories;
        this.size = size;
        this.headers = headers;
        this.couponName = couponName;
        this.quantity = quantity;
        this.skipCoupon = skipCoupon;
        this.from = from;
    }

    @Override
    public void run() {
        PayHelper.processOrderResponse(response, itemId, name, itemType, companyId, intro, userId, accessInfo, cover,
                author, provider, categories, size, headers, couponName, quantity, skipCoupon, from);
    }
}
