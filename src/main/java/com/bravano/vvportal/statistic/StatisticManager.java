package com.bravano.vvportal.statistic;

import com.bravano.vvportal.BaseApplication;

/**
 * The statistics side of the app token.
 */
public final class StatisticManager {

    private static final StatisticManager INSTANCE = new StatisticManager();

    private StatisticManager() {
    }

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    /**
     * A page that reports to the statistics closed its view. Nothing is kept per page view here:
     * the reading and media statistics are sent by their own services.
     */
    public void onViewDestroyed() {
    }

    /**
     * The server does not know the app token: the statistics configuration held for the old token
     * is let go, so nothing is sent with it.
     */
    public static void handleTokenNotExist() {
        BaseApplication.instance.statisticConfig = null;
    }
}
