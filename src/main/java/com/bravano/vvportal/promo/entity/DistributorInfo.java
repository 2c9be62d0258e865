package com.bravano.vvportal.promo.entity;

/**
 * The distributor (and promotion) a scanned code came from, kept for the app ({@link #appId}) and
 * manager URL it was saved under.
 */
public class DistributorInfo {
    public int appId;
    public String url;
    public String distributorId;
    public String promotionId;

    /** A distributor needs its id. */
    public boolean isValid() {
        return distributorId != null && !distributorId.isEmpty();
    }
}
