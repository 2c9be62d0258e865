package com.bravano.vvportal.promo.entity;

import com.bravano.vvportal.response2.RequestParams;
import com.bravano.vvportal.server.ServerUrls;

import java.io.Serializable;

/**
 * A coupon handed over by a scanned code (its id, the user and device it was given to and its
 * validity window, as the code's text carries them), kept for the app ({@link #appId}) and manager
 * URL it was saved under.
 */
public class CouponInfo implements Serializable {
    /** The app (its fixed id) and manager URL a scanned code's entry is saved under, as the lookups ask for it. */
    public int appId = RequestParams.APP_ID;
    /**
     * The default is read from ServerUrls when the object is built; a later change there does not
     * reach existing objects.
     */
    public String url = ServerUrls.managerIndexUrl;
    public String couponId;
    public String userId;
    public String deviceId;
    public String startTime;
    public String endTime;

    /** A coupon needs its id and the user it was given to. */
    public boolean isValid() {
        // Empty strings count as missing, like null; deviceId and the times are not checked.
        return couponId != null && !couponId.isEmpty() && userId != null && !userId.isEmpty();
    }
}
