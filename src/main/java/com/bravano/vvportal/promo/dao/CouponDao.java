package com.bravano.vvportal.promo.dao;

import com.bravano.vvportal.promo.entity.CouponInfo;

/**
 * The coupon a scanned code handed over, one per app id and manager URL.
 */
public interface CouponDao {
    /**
     * Replaces the coupon stored for the same app id and URL.
     */
    void save(CouponInfo info);

    /**
     * Null when none is stored for this app id and URL.
     */
    CouponInfo findByKey(int appId, String url);
}
