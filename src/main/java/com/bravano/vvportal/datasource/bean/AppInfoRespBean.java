package com.bravano.vvportal.datasource.bean;

import android.text.TextUtils;

import com.bravano.vvportal.model.ChannelConfig;
import com.bravano.vvportal.response.ApiResponse;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The app's configuration as the app info parser reads it from the server: switches and URLs of
 * the app's features, the pages and menus, the start-up ads and their show rules, the assignments,
 * and the store's look (settings 001 to 016, kept under those keys by AppSettings).
 */
public class AppInfoRespBean extends ApiResponse implements Serializable {
    /**
     * Not a constructor parameter; null until assigned after construction.
     */
    public String message;
    public int appId;
    public int appType;
    public int pageShowType;
    public int scanShowState;
    public int msgShowState;
    public String backColor;
    public String loginCoverUrl;
    public int loginPageState;
    public int displayStyle;
    public String forceUpdateVersion;
    public String suggestUpdateVersion;
    public int updateFlag;
    public String updateUrl;
    public int searchStatus;
    public String searchText;
    public int relOtherAppId;
    public int relOtherPageId;
    public int appChannelStatus;
    public int relOtherCompanyId;
    public int learnReportStatus;
    public String learnReportUrl;
    public int isRecharge;
    public List<PageItem> pageList;
    public int webOpenStatus;
    public String appHtmlDomain;
    public int wxAutoRegister;
    public String coinName;
    /**
     * Every nested type is Serializable, because Java serialization of this bean throws
     * NotSerializableException on any non-null field whose class is not.
     */
    public ConfigInfo configInfo;
    public AdTactics adTactics;
    /**
     * Stored in app_ad, with each ad's images spread over image_t1 to image_t3.
     */
    public List<AppAdInfo> ads;
    public String assignmentUrl;
    public int assignmentStatus;
    /**
     * Stored in the assignment table, each bean's nested rules spread over its own columns.
     */
    public List<AssignmentBean> assignmentList;
    public int babyStatus; // the server's "app_mark"
    public int sendUserTag; // the server's "personalization_status"
    public int gradeStatus;
    public int stuNumStatus;
    public String agreementUrl;
    public String privacyUrl;
    public String tradingUrl;
    public int statPostCount;
    public String feedbackUrl;
    public List<MenuItem> menuList;
    public int splashAgreementPrivacyStatus;
    public String splashAgreementPrivacyUrl;
    public String vipBookIcon;
    public String vipManualUrl;
    public String vipAgreementUrl;
    public int loginType;
    public int orgStatus;
    public String explainGuideUrl;
    public int arLogin;
    public int arLoginStyle;
    public String h5Domain;
    public int arScanStatus;
    public int setting001; // card background colour
    public int setting002; // book cover corner radius
    public int setting003; // card corner radius
    public int setting004; // channel title colour
    public int setting005; // channel title size
    public int setting006; // subtitle colour
    public int setting007; // subtitle size
    public int setting008; // bookshelf status
    public int setting009; // status bar background colour
    public int setting010; // search bar background colour
    /**
     * Also a colour, but as text, unlike the int colour settings.
     */
    public String setting011; // status bar background colour as text
    /**
     * A float, the only fractional setting.
     */
    public float setting012; // status bar opacity
    public String setting013; // account cancelling page URL
    public int learnPageStatus;
    /**
     * A boolean, unlike the int switches elsewhere.
     */
    public boolean setting016; // whether EPUB text may be copied
    /**
     * From here down, the fields are not constructor parameters; they hold null, 0 or false until
     * assigned after construction.
     */
    public String versionName;
    public List<PageSetting> pageSettings;
    /** The app's sub-type, needed by the types that have one (-1 none). */
    public int appSubType;
    public CompanyInfo companyInfo;
    public List<AppItem> appList;
    public UrlInfo urlInfo;
    public List<ChannelConfig> channelConfigs;
    public List<ModuleConfig> moduleConfigs;
    /** The theme colour as text ("#rrggbb"). */
    public String themeColor;
    /** The "Me" page's buttons ("personal_button", each {"type": n}), in the server's order; null when none were sent. */
    public List<PersonalBtnBean> personalButtons;
    /** The VIP switch ("vip_status"): 1 is on. */
    public int vipStatus;
    /** The study points page ("study_point_url"). */
    public String studyPointUrl;
    /** The teaching classes ("my class") switch ("teach_class_status"): 1 is on. */
    public int teachClassStatus;

    /**
     * Takes the fields from appId to setting016 in declaration order; time, status and error go to
     * ApiResponse's fields.
     */
    public AppInfoRespBean(
            long time,
            int status,
            JSONObject error,
            int appId,
            int appType,
            int pageShowType,
            int scanShowState,
            int msgShowState,
            String backColor,
            String loginCoverUrl,
            int loginPageState,
            int displayStyle,
            String forceUpdateVersion,
            String suggestUpdateVersion,
            int updateFlag,
            String updateUrl,
            int searchStatus,
            String searchText,
            int relOtherAppId,
            int relOtherPageId,
            int appChannelStatus,
            int relOtherCompanyId,
            int learnReportStatus,
            String learnReportUrl,
            int isRecharge,
            List<PageItem> pageList,
            int webOpenStatus,
            String appHtmlDomain,
            int wxAutoRegister,
            String coinName,
            ConfigInfo configInfo,
            AdTactics adTactics,
            List<AppAdInfo> ads,
            String assignmentUrl,
            int assignmentStatus,
            List<AssignmentBean> assignmentList,
            int babyStatus,
            int sendUserTag,
            int gradeStatus,
            int stuNumStatus,
            String agreementUrl,
            String privacyUrl,
            String tradingUrl,
            int statPostCount,
            String feedbackUrl,
            List<MenuItem> menuList,
            int splashAgreementPrivacyStatus,
            String splashAgreementPrivacyUrl,
            String vipBookIcon,
            String vipManualUrl,
            String vipAgreementUrl,
            int loginType,
            int orgStatus,
            String explainGuideUrl,
            int arLogin,
            int arLoginStyle,
            String h5Domain,
            int arScanStatus,
            int setting001,
            int setting002,
            int setting003,
            int setting004,
            int setting005,
            int setting006,
            int setting007,
            int setting008,
            int setting009,
            int setting010,
            String setting011,
            float setting012,
            String setting013,
            int learnPageStatus,
            boolean setting016) {
        this.time = time;
        this.status = status;
        this.error = error;
        this.appId = appId;
        this.appType = appType;
        this.pageShowType = pageShowType;
        this.scanShowState = scanShowState;
        this.msgShowState = msgShowState;
        this.backColor = backColor;
        this.loginCoverUrl = loginCoverUrl;
        this.loginPageState = loginPageState;
        this.displayStyle = displayStyle;
        this.forceUpdateVersion = forceUpdateVersion;
        this.suggestUpdateVersion = suggestUpdateVersion;
        this.updateFlag = updateFlag;
        this.updateUrl = updateUrl;
        this.searchStatus = searchStatus;
        this.searchText = searchText;
        this.relOtherAppId = relOtherAppId;
        this.relOtherPageId = relOtherPageId;
        this.appChannelStatus = appChannelStatus;
        this.relOtherCompanyId = relOtherCompanyId;
        this.learnReportStatus = learnReportStatus;
        this.learnReportUrl = learnReportUrl;
        this.isRecharge = isRecharge;
        this.pageList = pageList;
        this.webOpenStatus = webOpenStatus;
        this.appHtmlDomain = appHtmlDomain;
        this.wxAutoRegister = wxAutoRegister;
        this.coinName = coinName;
        this.configInfo = configInfo;
        this.adTactics = adTactics;
        this.ads = ads;
        this.assignmentUrl = assignmentUrl;
        this.assignmentStatus = assignmentStatus;
        this.assignmentList = assignmentList;
        this.babyStatus = babyStatus;
        this.sendUserTag = sendUserTag;
        this.gradeStatus = gradeStatus;
        this.stuNumStatus = stuNumStatus;
        this.agreementUrl = agreementUrl;
        this.privacyUrl = privacyUrl;
        this.tradingUrl = tradingUrl;
        this.statPostCount = statPostCount;
        this.feedbackUrl = feedbackUrl;
        this.menuList = menuList;
        this.splashAgreementPrivacyStatus = splashAgreementPrivacyStatus;
        this.splashAgreementPrivacyUrl = splashAgreementPrivacyUrl;
        this.vipBookIcon = vipBookIcon;
        this.vipManualUrl = vipManualUrl;
        this.vipAgreementUrl = vipAgreementUrl;
        this.loginType = loginType;
        this.orgStatus = orgStatus;
        this.explainGuideUrl = explainGuideUrl;
        this.arLogin = arLogin;
        this.arLoginStyle = arLoginStyle;
        this.h5Domain = h5Domain;
        this.arScanStatus = arScanStatus;
        this.setting001 = setting001;
        this.setting002 = setting002;
        this.setting003 = setting003;
        this.setting004 = setting004;
        this.setting005 = setting005;
        this.setting006 = setting006;
        this.setting007 = setting007;
        this.setting008 = setting008;
        this.setting009 = setting009;
        this.setting010 = setting010;
        this.setting011 = setting011;
        this.setting012 = setting012;
        this.setting013 = setting013;
        this.learnPageStatus = learnPageStatus;
        this.setting016 = setting016;
    }

    /** A menu entry of the app: its id, name, type and the URL it opens. */
    public static class MenuItem implements Serializable {
        public int id;
        public String name;
        public int type;
        public String url;

        public MenuItem(int id, String name, int type, String url) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.url = url;
        }
    }

    /** A page (tab) of the app: its id, name, how it is shown and its display style. */
    public static class PageItem implements Serializable {
        public int id;
        public String name;
        public int showType;
        public int styleId;

        public PageItem(int id, String name, int showType, int styleId) {
            this.id = id;
            this.name = name;
            this.showType = showType;
            this.styleId = styleId;
        }
    }

    /** The server's speed test and share URLs. */
    public static class ConfigInfo implements Serializable {
        public String speedUrl;
        public String shareUrl;
        public String speedOss2Url;

        public ConfigInfo(String speedUrl, String shareUrl, String speedOss2Url) {
            this.speedUrl = speedUrl;
            this.shareUrl = shareUrl;
            this.speedOss2Url = speedOss2Url;
        }
    }

    /** When the start-up ad shows again: after a return from the background, on reopening, and the time in the background that counts. */
    public static class AdTactics implements Serializable {
        public int backgroundCall;
        public int reopen;
        public long backgroundDuration;

        public AdTactics(int backgroundCall, int reopen, long backgroundDuration) {
            this.backgroundCall = backgroundCall;
            this.reopen = reopen;
            this.backgroundDuration = backgroundDuration;
        }
    }

    /** How often the start-up ad may show: the count shown, the limit and the time it was last shown. */
    public static class AdShowConfig implements Serializable {
        /**
         * No field of AppInfoRespBean holds this type.
         */
        public int count;
        public int limit;
        public long time;

        public AdShowConfig(int count, int limit, long time) {
            this.count = count;
            this.limit = limit;
            this.time = time;
        }
    }

    /**
     * A start-up ad: the page it links to, its images, how long it shows, and whether it can be
     * skipped, links somewhere and shows the logo (each status 1 is yes).
     */
    public static class AppAdInfo implements Serializable {
        public String link;
        public ImageUrls imageUrls;
        public long duration;
        public int skipStatus;
        public int linkStatus;
        public int logoStatus;
        public String logoUrl;
        public int memo;
        /** The animated image, the third of the ad's images. */
        public String gifUrl;

        /**
         * gifUrl is derived here only, so replacing imageUrls later leaves it unchanged.
         */
        public AppAdInfo(String link, ImageUrls imageUrls, long duration, int skipStatus, int linkStatus,
                         int logoStatus, String logoUrl, int memo) {
            this.link = link;
            this.imageUrls = imageUrls;
            this.duration = duration;
            this.skipStatus = skipStatus;
            this.linkStatus = linkStatus;
            this.logoStatus = logoStatus;
            this.logoUrl = logoUrl;
            this.memo = memo;
            // null when the ad came without images, so isGif() is then false.
            this.gifUrl = imageUrls != null ? imageUrls.t3 : null;
        }

        public boolean isSkippable() {
            return skipStatus == 1;
        }

        /**
         * Both are needed: linkStatus 1 with a null or empty link gives false.
         */
        public boolean hasLink() {
            return linkStatus == 1 && !TextUtils.isEmpty(link);
        }

        public boolean hasLogo() {
            return logoStatus == 1;
        }

        /**
         * True whenever t3 was non-empty at construction, whatever t1 and t2 hold.
         */
        public boolean isGif() {
            return !TextUtils.isEmpty(gifUrl);
        }

        /** The ad's images by size. */
        public static class ImageUrls implements Serializable {
            public String t1;
            public String t2;
            public String t3;

            public ImageUrls(String t1, String t2, String t3) {
                this.t1 = t1;
                this.t2 = t2;
                this.t3 = t3;
            }
        }
    }

    /** An assignment (a task the user can do for points): its rules and description. */
    public static class AssignmentBean implements Serializable {
        public int id;
        public String name;
        public int action;
        public int type;
        public int cycle;
        /**
         * Each of these three rules is stored flat in the assignment table's columns.
         */
        public AssignmentLimitTime limitTime;
        public AssignmentFinishedBp finished;
        public AssignmentLimitBp limitBp;
        public String description;

        public AssignmentBean(int id, String name, int action, int type, int cycle, AssignmentLimitTime limitTime,
                              AssignmentFinishedBp finished, AssignmentLimitBp limitBp, String description) {
            this.id = id;
            this.name = name;
            this.action = action;
            this.type = type;
            this.cycle = cycle;
            this.limitTime = limitTime;
            this.finished = finished;
            this.limitBp = limitBp;
            this.description = description;
        }

        /** The time window in which the assignment counts (status 1 is limited). */
        public static class AssignmentLimitTime implements Serializable {
            /**
             * start and end matter only when status is 1.
             */
            public int status;
            public long start;
            public long end;

            public AssignmentLimitTime(int status, long start, long end) {
                this.status = status;
                this.start = start;
                this.end = end;
            }
        }

        /** The points a finished assignment gives and how often. */
        public static class AssignmentFinishedBp implements Serializable {
            public int bp;
            public int frequency;

            public AssignmentFinishedBp(int bp, int frequency) {
                this.bp = bp;
                this.frequency = frequency;
            }
        }

        /** The upper limit of points (status 1 is limited). */
        public static class AssignmentLimitBp implements Serializable {
            /**
             * upperLimit applies only when status is 1.
             */
            public int status;
            public int upperLimit;

            public AssignmentLimitBp(int status, int upperLimit) {
                this.status = status;
                this.upperLimit = upperLimit;
            }
        }
    }

    /** A background picture of the app, as the background table keeps it. */
    public static class Background implements Serializable {
    }

    /** A button of the "Me" page the server turns on, by its type. */
    public static class PersonalBtnBean implements Serializable {
        /**
         * No constructor: the default one leaves type at 0 until it is assigned.
         */
        public int type;
    }

    /** An app the server lists for this app. */
    public static class AppItem implements Serializable {
        /**
         * Same values as the app_item table (app_id, name, icon_url); no constructor, so all start
         * null or 0.
         */
        public int appId;
        public String name;
        public String iconUrl;
    }

    /** The company the app belongs to, by its identifier. */
    public static class CompanyInfo implements Serializable {
        public String identifier;
    }

    /** The resource, base and share URLs the server gives the app. */
    public static class UrlInfo implements Serializable {
        public String resourceUrl;
        public String baseUrl;
        public String shareUrl;
    }

    /** A module of the app the server configures. */
    public static class ModuleConfig implements Serializable {
        /**
         * Same values as the module_config table (type, status, name).
         */
        public int type;
        public int status;
        public String name;
    }

    /** A page name setting: the server's name for the record page or the download page. */
    public static class PageSetting implements Serializable {
        /**
         * The helpers below compare type only, so a type outside 1 to 5 matches none of them.
         */
        public static final int RECORD_PAGE = 1;
        public static final int DOWNLOAD_PAGE = 2;
        // the kinds after the first two, numbered on in the order the app info parser checks them
        public static final int BOOKSHELF_PAGE = 3;
        public static final int RECOMMEND_PAGE = 4;
        public static final int LEARN_PAGE = 5;
        public int type;
        public String name;

        public boolean isRecordPage() {
            return type == RECORD_PAGE;
        }

        public boolean isDownloadPage() {
            return type == DOWNLOAD_PAGE;
        }

        public boolean isBookshelfPage() {
            return type == BOOKSHELF_PAGE;
        }

        public boolean isRecommendPage() {
            return type == RECOMMEND_PAGE;
        }

        public boolean isLearnPage() {
            return type == LEARN_PAGE;
        }
    }
}
