package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BuyInfo;

/**
 * The background work of a pay start: {@link PayHelper#requestOrder} with what is bought and how.
 */
class CreateOrderTask implements Runnable {
    private final boolean isTesting;
    private final BuyInfo buyInfo;
    private final String tag;
    private final int itemType;
    private final int itemId;
    private final int payType;
    private final AccessInfo accessInfo;
    private final int count;
    private final String name;
    private final int companyId;
    private final String intro;
    private final int userId;
    private final String payChannel;
    private final String trial;
    private final String couponName;
    private final String couponId;
    private final String remark;
    private final int level;
    private final boolean renew;

    CreateOrderTask(boolean isTesting, BuyInfo buyInfo, String tag, int itemType, int itemId, int payType,
                    AccessInfo accessInfo, int count, String name, int companyId, String intro, int userId,
                    String payChannel, String trial, String couponName, String couponId, String remark, int level,
                    boolean renew) {
        this.isTesting = isTesting;
        this.buyInfo = buyInfo;
        this.tag = tag;
        this.itemType = itemType;
        this.itemId = itemId;
        this.payType = payType;
        this.accessInfo = accessInfo;
        this.count = count;
        this.name = name;
        this.companyId = companyId;
        this.intro = intro;
        this.userId = userId;
        this.payChannel = payChannel;
        this.trial = trial;
        this.couponName = couponName;
        this.couponId = couponId;
        this.remark = remark;
        this.level = level;
        this.renew = renew;
    }

    @Override
    public void run() {
        PayHelper.requestOrder(isTesting, buyInfo, tag, itemType, itemId, payType, accessInfo, count, name, companyId,
                intro, userId, payChannel, trial, couponName, couponId, remark, level, renew);
    }
}
