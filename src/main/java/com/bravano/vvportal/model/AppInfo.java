/*
 * Holds what the server told the app about its site: client identity, ads, assignments,
 * backgrounds, app items, URL info, channel and module configs, plus switches and addresses. Each
 * setter replaces a related group of fields with the references it is given. loadStoredSettings
 * refills the switches and addresses from AppSettings. Until it runs, babyStatus and vipStatus are
 * 0, so isBabyEnabled and isVipEnabled both return false.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.prefs.AppSettings;

import java.util.List;

/** What the server told about the app's site: {@code BaseApplication.appInfo}. */
public class AppInfo {

    public String shareUrl;
    public String speedUrl;
    public String speedOssUrl;
    public int companyId;
    public String companyIdentifier;
    public String appIdentifier;
    public String coinName;
    public List<AppInfoRespBean.AppAdInfo> ads;
    public AppInfoRespBean.AdShowConfig adShowConfig;
    public List<AppInfoRespBean.AssignmentBean> assignments;
    public List<AppInfoRespBean.Background> backgrounds;
    public List<AppInfoRespBean.AppItem> apps;
    public AppInfoRespBean.UrlInfo urlInfo;
    public List<ChannelConfig> channelConfigs;
    public List<AppInfoRespBean.ModuleConfig> moduleConfigs;
    /** The "Me" page's buttons the server turns on, by type; null when the app info sent none. */
    public List<AppInfoRespBean.PersonalBtnBean> personalButtons;
    /** 1 when recharging is on (the app info's is_recharge). */
    public int rechargeState;
    /** The app info's baby mode (app_mark) and VIP switches: 1 is on. */
    public int babyStatus;
    public int vipStatus;
    public String feedbackUrl;
    public String studyReportUrl;
    public String studyPointUrl;

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSpeedUrl(String speedUrl) {
        this.speedUrl = speedUrl;
    }

    public void setSpeedOssUrl(String speedOssUrl) {
        this.speedOssUrl = speedOssUrl;
    }

    /**
     * All four fields are replaced together, so a caller changing one must pass the current values
     * of the other three.
     */
    public void setClientInfo(int companyId, String companyIdentifier, String appIdentifier, String coinName) {
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.coinName = coinName;
    }

    /**
     * The ads and their show config are set as a pair, so one cannot be replaced without the
     * other.
     */
    public void setAdInfo(List<AppInfoRespBean.AppAdInfo> ads, AppInfoRespBean.AdShowConfig adShowConfig) {
        this.ads = ads;
        this.adShowConfig = adShowConfig;
    }

    public void setAssignments(List<AppInfoRespBean.AssignmentBean> assignments) {
        this.assignments = assignments;
    }

    public void setBackgrounds(List<AppInfoRespBean.Background> backgrounds) {
        this.backgrounds = backgrounds;
    }

    /**
     * Sets only the app list and the URL info, together.
     */
    public void setAppInfo(List<AppInfoRespBean.AppItem> apps, AppInfoRespBean.UrlInfo urlInfo) {
        this.apps = apps;
        this.urlInfo = urlInfo;
    }

    public void setChannelConfigs(List<ChannelConfig> channelConfigs) {
        this.channelConfigs = channelConfigs;
    }

    public void setModuleConfigs(List<AppInfoRespBean.ModuleConfig> moduleConfigs) {
        this.moduleConfigs = moduleConfigs;
    }

    /**
     * Only 1 counts as on; 0, which is also the value before loadStoredSettings runs, and any
     * other value count as off.
     */
    public boolean isBabyEnabled() {
        return babyStatus == 1;
    }

    public boolean isVipEnabled() {
        return vipStatus == 1;
    }

    /** Reads the switches and addresses the last app info stored. */
    public void loadStoredSettings() {
        // Each read overwrites its field, so calling this again picks up values stored since the
        // last call.
        rechargeState = AppSettings.getIsRecharge();
        babyStatus = AppSettings.getBabyStatus();
        feedbackUrl = AppSettings.getFeedbackUrl();
        studyReportUrl = AppSettings.getLearnReportUrl();
        personalButtons = AppSettings.getPersonalButtons();
        vipStatus = AppSettings.getVipStatus();
        studyPointUrl = AppSettings.getStudyPointUrl();
    }
}
