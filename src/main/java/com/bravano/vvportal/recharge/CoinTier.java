package com.bravano.vvportal.recharge;

/**
 * A coin recharge tier: its id and the coins it gives.
 */
public class CoinTier {
    public String id;
    /**
     * Text, not a number: RechargeFragment parses it with Double.parseDouble, which throws on
     * non-numeric text.
     */
    public String value;

    public CoinTier(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
