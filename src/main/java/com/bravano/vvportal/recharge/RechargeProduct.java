package com.bravano.vvportal.recharge;

/**
 * A coin product the user can buy, by its name.
 */
public class RechargeProduct {
    public String name;

    /**
     * name may be null, as RechargeInfo(id) passes null here.
     */
    public RechargeProduct(String name) {
        this.name = name;
    }
}
