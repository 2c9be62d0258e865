package com.bravano.vvportal.statistic;

import com.bravano.vvportal.BaseApplication;

/**
 * The statistics side of the app token.
 */
public final class StatisticManager {

    /**
     * Built eagerly with the class, so getInstance needs no lock and always returns this same
     * object.
     */
    private static final StatisticManager INSTANCE = new StatisticManager();

    private StatisticManager() {
    }

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    /**
     * A page that reports to the statistics closed its view: what was recorded (the reading
     * statistics and the download traffic) is sent.
     */
    public void onViewDestroyed() {
        // Sending runs each time a reporting page's view is destroyed, not on a timer.
        ReadStatistics.upload();
    }

    /**
     * The server does not know the app token: the statistics configuration held for the old token
     * is let go, so nothing is sent with it.
     */
    public static void handleTokenNotExist() {
        BaseApplication.instance.statisticConfig = null;
    }
}
