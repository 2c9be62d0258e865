package com.bravano.vvportal.promo.entity;

/**
 * A coupon handed over by a scanned code (its id, the user and device it was given to and its
 * validity window, as the code's text carries them), kept for the app ({@link #appId}) and manager
 * URL it was saved under.
 */
public class CouponInfo {
    public int appId;
    public String url;
    public String couponId;
    public String userId;
    public String deviceId;
    public String startTime;
    public String endTime;

    /** A coupon needs its id and the user it was given to. */
    public boolean isValid() {
        return couponId != null && !couponId.isEmpty() && userId != null && !userId.isEmpty();
    }
}
