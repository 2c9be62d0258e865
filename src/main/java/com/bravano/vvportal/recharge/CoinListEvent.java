package com.bravano.vvportal.recharge;

import java.util.List;

/**
 * EventBus event: the coin recharge tiers were loaded (null on failure).
 */
public class CoinListEvent {
    /**
     * onCoinList treats null tiers as failure, even when success is true.
     */
    public boolean success;
    public List<CoinTier> tiers;

    public CoinListEvent(boolean success, List<CoinTier> tiers) {
        this.success = success;
        this.tiers = tiers;
    }
}
