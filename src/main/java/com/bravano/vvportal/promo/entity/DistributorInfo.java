package com.bravano.vvportal.promo.entity;

import com.bravano.vvportal.response2.RequestParams;
import com.bravano.vvportal.server.ServerUrls;

import java.io.Serializable;

/**
 * The distributor (and promotion) a scanned code came from, kept for the app ({@link #appId}) and
 * manager URL it was saved under.
 */
public class DistributorInfo implements Serializable {
    /** The app (its fixed id) and manager URL a scanned code's entry is saved under, as the lookups ask for it. */
    public int appId = RequestParams.APP_ID;
    /**
     * The default is read from ServerUrls when the object is built, not at save time.
     */
    public String url = ServerUrls.managerIndexUrl;
    public String distributorId;
    public String promotionId;

    /** A distributor needs its id. */
    public boolean isValid() {
        // An empty string counts as missing; promotionId may be null and the info still counts as
        // valid.
        return distributorId != null && !distributorId.isEmpty();
    }
}
