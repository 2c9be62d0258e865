/*
 * Builds the portal's server addresses once, in the static initializer: two hosts are chosen, the
 * manager and stat-upload URLs are derived from them, then sameHost is computed and
 * FunctionSettings is initialized. The assignments must keep this order, since the builders and
 * isSameHost read fallbackHost and primaryHost.
 */
package com.bravano.vvportal.server;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.FunctionSettings;

/**
 * 服务器地址表
 */
public final class ServerUrls {

    //domain
    private static final String primaryHost;
    private static final String fallbackHost;
    //API url
    public static final String managerUrl;
    public static final String managerIndexUrl;
    public static final String tempUploadUrl;
    public static final String tempLogUrl;
    // 主备环境是否同 host
    public static final boolean sameHost;

    static {
        // 主备环境判断
        isStageEnv();
        // isStageEnv always returns false, so primaryHost is the stage2 host and fallbackHost
        // comes from the portal.api.host system property, defaulting to api.portal.example.
        primaryHost = isStageEnv() ? "api.partner.example" : "api-stage2.portal.example";
        fallbackHost = !isStageEnv() ? System.getProperty("portal.api.host", "api.portal.example") : "api.partner.example";
        managerUrl = buildManagerUrl();
        managerIndexUrl = buildManagerIndexUrl();
        tempUploadUrl = buildTempUploadUrl();
        tempLogUrl = buildTempLogUrl();
        // 判断主备环境 host 是否同址
        sameHost = isSameHost();
        FunctionSettings.init();
    }

    private static String buildManagerUrl() {
        return  fallbackHost + "/manager";
    }

    private static String buildManagerIndexUrl() {
        return  fallbackHost + "/index.php/manager";
    }

    private static String buildTempLogUrl() {
        return buildStatUploadUrl("/templog/");
    }

    /**
     * The stat host can be overridden by the portal.stat.host system property, and the scheme here
     * is fixed to http, unlike getScheme.
     */
    private static String buildStatUploadUrl(String s) {
        return "http://" + System.getProperty("portal.stat.host", "statupload.portal.example") + s;
    }

    private static String buildTempUploadUrl() {
        return buildStatUploadUrl("/temp/");
    }

    public static boolean isStageEnv() {
        return false;
    }

    /**
     * True only when fallbackHost, for example as set through portal.api.host, equals primaryHost.
     */
    private static boolean isSameHost() {
        return !isStageEnv() && fallbackHost.equals(primaryHost);
    }

    public static String getApiUrl(){
        return getScheme() + managerUrl;
    }

    public static String getScheme() {
        return BaseApplication.instance.useHttps ? "https://" : "http://";
    }

    public static boolean useSameHost() {
        boolean same = sameHost;
        return false;
    }
}
