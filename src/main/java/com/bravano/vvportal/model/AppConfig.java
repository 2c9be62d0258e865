package com.bravano.vvportal.model;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.prefs.UrlSettings;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.server.ServerUrls;

/** The app's identity and type as the server gave them: {@code BaseApplication.appConfig}. */
public class AppConfig {

    /**
     * These start as empty strings, not null, until setAppIdentity runs.
     */
    public String appIdentifier = "";
    public String appTs = "";
    public String appTstd = "";
    /** The app's role (its type as the server gave it); RoleChecker tells the roles apart. */
    public int role;
    public int categoryType;
    public String appVersion;
    /** The server the files (covers, channel images, QR codes) are served from. */
    public String baseUrl;
    public String resourceBaseUrl;
    /** The corner radius of book covers in the store's channel rows. */
    public float coverCorner;
    /** How a news channel shows its categories: 2 pictures, 1 a list, other values none (BannerChannelAdapter). */
    public int categoryDisplayType;
    /** The corner radius and shadow of the channel rows' cards. */
    public float cardCorner;
    public int cardShadow;
    /** The page that explains account cancellation, as the app info gave it. */
    public String userCancelUrl;
    /** Whether the app info turned the teaching classes ("my class") on: 1 is on. */
    public int teachClassStatus;

    public void setAppIdentity(String appIdentifier, String appTs, String appTstd) {
        this.appIdentifier = appIdentifier;
        this.appTs = appTs;
        this.appTstd = appTstd;
    }

    /**
     * The app type is kept as the role.
     */
    public void setAppType(int appType) {
        this.role = appType;
    }

    /** The restricted role: its pages keep only their first channel (BookSetAdapter). */
    public boolean isRestricted() {
        // Asks RoleChecker rather than reading the role field here.
        return RoleChecker.isRole1();
    }

    public boolean isTeachClassEnabled() {
        return teachClassStatus == 1;
    }

    public boolean isLearnEnabled() {
        // Reads the stored setting on every call; nothing is kept in this object.
        return AppSettings.getLearnPageStatus() == 1;
    }

    /** Loads the stored identity, type and category type into {@code BaseApplication.appConfig}. */
    public static void reload() {
        // Fills the shared instance in place, so everything holding BaseApplication.appConfig sees
        // the new values.
        BaseApplication app = BaseApplication.instance;
        AppConfig config = app.appConfig;
        AppSettings.refreshAppIdentity();
        config.setAppType(AppSettings.getAppType());
        config.categoryType = AppSettings.getCategoryType();
        config.appVersion = AppSettings.getCurVersion();
        // the addresses the last app info named, else the API server's
        config.baseUrl = UrlSettings.getBaseUrl(ServerUrls.getApiUrl());
        // The resource URL falls back to the base URL set just above, so the base URL must be
        // loaded first.
        config.resourceBaseUrl = UrlSettings.getResourceUrl(config.baseUrl);
        // Reload also loads the personal settings; no separate call is needed after it.
        loadPersonalSettings(config);
    }

    /** The account cancelling page (setting 013) and the teaching classes switch the last app info stored. */
    public static void loadPersonalSettings(AppConfig config) {
        config.userCancelUrl = AppSettings.getSetting013();
        config.teachClassStatus = AppSettings.getTeachClassStatus();
    }
}
