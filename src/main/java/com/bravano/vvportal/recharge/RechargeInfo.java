package com.bravano.vvportal.recharge;

/**
 * A recharge offer of the coin shop, by its id: the coin product it sells (its name names the
 * recharge order).
 */
public class RechargeInfo extends RechargeProduct {
    public String id;

    /**
     * An offer known by its id only; its product name stays null.
     */
    public RechargeInfo(String id) {
        this(id, null);
    }

    public RechargeInfo(String id, String name) {
        super(name);
        this.id = id;
    }
}
