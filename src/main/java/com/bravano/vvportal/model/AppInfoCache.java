package com.bravano.vvportal.model;

import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

/**
 * The app info the server last sent, kept in memory once it has been stored.
 */
public final class AppInfoCache {
    private static AppInfoRespBean appInfo;

    private AppInfoCache() {
    }

    /**
     * A later update replaces the earlier bean; null clears it.
     */
    public static void update(AppInfoRespBean bean) {
        appInfo = bean;
    }
}
