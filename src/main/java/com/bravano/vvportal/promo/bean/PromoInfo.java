package com.bravano.vvportal.promo.bean;

/**
 * A promotion request the user sent; its amount is cleared once the server accepts it.
 */
public class PromoInfo {
    /**
     * PromoDao.savePromo stores this per user in the promo table.
     */
    public double amount;
}
