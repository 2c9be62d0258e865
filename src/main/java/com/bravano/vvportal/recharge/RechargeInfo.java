package com.bravano.vvportal.recharge;

/**
 * A recharge offer of the coin shop, by its id.
 */
public class RechargeInfo {
    public int id;

    public RechargeInfo(int id) {
        this.id = id;
    }
}
