package com.bravano.vvportal.statistic;

import com.bravano.vvportal.BaseApplication;

/**
 * The statistics side of the app token.
 */
public final class StatisticManager {

    private StatisticManager() {
    }

    /**
     * The server does not know the app token: the statistics configuration held for the old token
     * is let go, so nothing is sent with it.
     */
    public static void handleTokenNotExist() {
        BaseApplication.instance.statisticConfig = null;
    }
}
