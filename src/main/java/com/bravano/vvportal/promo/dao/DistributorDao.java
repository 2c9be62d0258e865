package com.bravano.vvportal.promo.dao;

import com.bravano.vvportal.promo.entity.DistributorInfo;

/**
 * The distributor a scanned code came from, one per app id and manager URL.
 */
public interface DistributorDao {
    /**
     * Replaces the distributor stored for the same app id and URL.
     */
    void save(DistributorInfo info);

    /**
     * Null when none is stored for this app id and URL.
     */
    DistributorInfo findByKey(int appId, String url);
}
