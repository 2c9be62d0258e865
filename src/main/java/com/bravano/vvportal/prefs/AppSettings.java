/*
 * Static accessors over one private preferences file named "com.bravano.vvportal": most getters
 * read a single key with a fixed default, and every write is committed with apply(). saveAppInfo
 * copies a server app-info bean into dozens of keys at once. Several helpers (applyAppType,
 * saveAppIdentity, setCategoryTypeDefault) also push the value into
 * BaseApplication.instance.appConfig so memory matches storage, and refreshAppIdentity loads
 * stored identity strings back into it. A few values are packed into strings, such as the personal
 * button types and the book background triple, and their getters parse them back.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import cn.touchv.portal.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.logs.AppLogger;

import java.util.ArrayList;
import java.util.List;

/** App偏好设置 */
public final class AppSettings {
    /**
     * Opened once, when the class is first used, so BaseApplication.instance must already exist by
     * then. Every accessor reads and writes through this one file, and apply() updates memory at
     * once and saves to disk in the background.
     */
    public static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal", Context.MODE_PRIVATE);

    public static int getSetting005() {
        return prefs.getInt("005", 10);
    }

    public static int getSplashAgreementPrivacyStatus() {
        return prefs.getInt("SPLASH_AGREEMENT_PRIVACY_STATUS", 0);
    }

    public static void saveBookBackground(int i, int i1, int i2, int pBookId, int lessonId) {
        // Packs the three values as text joined by underscores, so 3, 7 and 12 become "3_7_12".
        // getBookBackgroundIds splits on the same character and returns them as the first three
        // entries of its list.
        String s = i + "_" + i1 + "_" + i2;
        prefs.edit().putString("book_background_str", s).apply();
        // The book id and lesson id go in their own int keys, and getBookBackgroundIds appends
        // them after the three packed numbers.
        prefs.edit().putInt("book_background_p_book_id", pBookId).apply();
        prefs.edit().putInt("book_background_lesson_id", lessonId).apply();
    }

    public static String getCoinName() {
        // saveAppInfo also writes coin_name, so a name set through setCoinName is replaced the
        // next time app info is saved.
        return prefs.getString("coin_name", "");
    }

    public static void setCoinName(String coinName) {
        prefs.edit().putString("coin_name", coinName).apply();
    }

    public static String getSplashAgreementPrivacyUrl() {
        return prefs.getString("SPLASH_AGREEMENT_PRIVACY_URL", "");
    }

    /** 分类类型始终写为2，参数不使用 */
    public static void setCategoryTypeDefault(int type) {
        prefs.edit().putInt("category_type", 2).apply();

        // Keeps the in-memory appConfig in step with storage. saveAppInfo writes the same 2 to the
        // key but does not touch appConfig.categoryType.
        BaseApplication.instance.appConfig.categoryType = 2;
    }

    public static int getSetting001() {
        // Like the other numbered settings, this keeps its default only until saveAppInfo writes
        // the key from the bean.
        return prefs.getInt("001", -1);
    }

    public static int getStatPostCount() {
        return prefs.getInt("STAT_POST_COUNT", 5);
    }

    public static void setDeviceDefaultOrientation(int orientation) {
        prefs.edit().putInt("device_default_orientation", orientation).apply();
    }

    public static String[] getCompanyInfo() {
        // Entries come back in the order name, logo, tel, mail, the same order saveCompanyInfo
        // takes them; a key never written reads as an empty string.
        return new String[]{prefs.getString("company_name", ""), prefs.getString("company_logo", ""), prefs.getString("company_tel", ""), prefs.getString("company_mail", "")};
    }

    public static int getStatisticSendCount() {
        return prefs.getInt("statistic_send_count", 0);
    }

    public static void setGetAppInfoTime(long time) {
        prefs.edit().putLong("get_app_info_time", time).apply();
    }

    public static long getCompanyTime() {
        // 0 means no company timestamp has been stored yet through setCompanyTime.
        return prefs.getLong("company_time", 0L);
    }

    public static long getStatisticSendTime() {
        // With nothing stored, the default is the current time in whole seconds (milliseconds
        // divided by 1000). A first read therefore reports now rather than 0, and the time elapsed
        // since it is about zero; getServerTime, getAppStartTime and getAppStopTime default the
        // same way.
        return prefs.getLong("statistic_send_time", System.currentTimeMillis() / 1000);
    }

    public static void setMsgTime(final int userId, final long time) {
        // The key is built from userId, for example userId 4 gives "msg_time4", so each id keeps
        // its own timestamp.
        prefs.edit().putLong("msg_time" + userId, time).apply();
    }

    public static String getCurVersion() {
        // Returns null, not an empty string, when no version has been stored, so callers must
        // check for null before using it.
        return prefs.getString("cur_version", null);
    }

    public static int getSetting009() {
        // The default is the platform gray colour as a packed ARGB int, used until saveAppInfo
        // writes this key.
        return prefs.getInt("009", Color.GRAY);
    }

    public static void setMobileNetworkState(int state) {
        prefs.edit().putInt("mobile_network_state", state).apply();
    }

    public static int getDeviceDefaultOrientation() {
        return prefs.getInt("device_default_orientation", 0);
    }

    public static Float getSetting012() {
        // getFloat returns a primitive that is boxed here, so the result is never null even though
        // the return type would allow it.
        return prefs.getFloat("012", 1.0f);
    }

    public static void setOpenTypeShowForce(boolean show) {
        prefs.edit().putBoolean("open_type_show_force", show).apply();
    }

    public static boolean getSetting016() {
        return prefs.getBoolean("016", true);
    }

    public static String getSetting011() {
        return prefs.getString("011", "#c1c1c1");
    }

    public static void setPackagePage(int id) {
        prefs.edit().putInt("package_page", id).apply();
    }

    public static String getExplainGuideUrl() {
        return prefs.getString("EXPLAIN_GUIDE_URL", "");
    }

    public static int getStuNumStatus() {
        return prefs.getInt("STU_NUM_STATUS", 0);
    }

    public static void setPayMethodIndex(int pos) {
        prefs.edit().putInt("pay_method_index", pos).apply();
    }

    public static String getFeedbackUrl() {
        return prefs.getString("FEEDBACK_URL", "");
    }

    public static String getSuggestUpdateVersion() {
        // Stays "-1" until saveAppInfo stores the server's version string; getForceUpdateVersion
        // uses the same default.
        return prefs.getString("suggest_update_version", "-1");
    }

    public static void setSeq(int seq) {
        prefs.edit().putInt("seq", seq).apply();
    }

    public static String getForceUpdateVersion() {
        return prefs.getString("force_update_version", "-1");
    }

    public static String getTradingUrl() {
        return prefs.getString("TRADING_URL", "");
    }

    public static void setServerTime(long time) {
        prefs.edit().putLong("server_time", time).apply();
    }

    public static long getGetAppInfoTime() {
        // 0 until setGetAppInfoTime has stored a time.
        return prefs.getLong("get_app_info_time", 0);
    }

    public static int getUpdateFlag() {
        return prefs.getInt("update_flag", 0);
    }

    public static void setShownUpdateDialogLocalVersion(String localVersion) {
        // The local and server versions the update dialog was shown for are kept under two
        // separate keys, each read back with an empty-string default.
        prefs.edit().putString("shown_update_dialog_local_version", localVersion).apply();
    }

    public static int getGradeStatus() {
        return prefs.getInt("GRADE_STATUS", 0);
    }

    public static String getUpdateUrl() {
        return prefs.getString("update_url", "");
    }

    public static void setShownUpdateDialogVersion(String version) {
        prefs.edit().putString("shown_update_dialog_version", version).apply();
    }

    public static String getH5Domain() {
        // Defaults to null, like getAppHtmlDomain and getMarketFlag, while the other URL getters
        // here default to an empty string.
        return prefs.getString("H5_DOMAIN", null);
    }

    public static String getSetting013() {
        return prefs.getString("013", "");
    }

    public static void setVersion219Stuff(int status) {
        prefs.edit().putInt("version_2_19_stuff", status).apply();
    }

    public static boolean isNotVersion22() {
        return prefs.getBoolean("is_not_version_2_2", false);
    }

    public static String getVipAgreementUrl() {
        return prefs.getString("VIP_AGREEMENT_URL", "");
    }

    /**
     * Writes app_type through its own apply (applyAppType: appConfig's role follows), then everything else in one batched editor, so the
     * two writes do not land together.
     */
    public static void saveAppInfo(AppInfoRespBean appInfoRespBean) {
        // The bean's appType reaches appConfig through this call. The batch below stores
        // category_type but never sets appConfig.categoryType.
        applyAppType(appInfoRespBean.appType);
        // category_type is fixed at 2 whatever the bean holds. A null string field removes its
        // key, because putString with null acts as remove, so that getter falls back to its
        // default.
        prefs.edit().putInt("wx_auto_register", appInfoRespBean.wxAutoRegister).putInt("scan_show_state", appInfoRespBean.scanShowState).putInt("msg_show_state", appInfoRespBean.msgShowState).putInt("login_page_state", appInfoRespBean.loginPageState).putInt("category_type", 2).putString("force_update_version", appInfoRespBean.forceUpdateVersion).putString("suggest_update_version", appInfoRespBean.suggestUpdateVersion).putInt("update_flag", appInfoRespBean.updateFlag).putString("update_url", appInfoRespBean.updateUrl).putInt("search_status", appInfoRespBean.searchStatus).putString("search_text", appInfoRespBean.searchText).putInt("web_open_status", appInfoRespBean.webOpenStatus).putString("app_html_domain", appInfoRespBean.appHtmlDomain).putInt("rel_other_app_id", appInfoRespBean.relOtherAppId).putInt("rel_other_page_id", appInfoRespBean.relOtherPageId).putInt("app_channel_status", appInfoRespBean.appChannelStatus).putInt("rel_other_company_id", appInfoRespBean.relOtherCompanyId).putString("coin_name", appInfoRespBean.coinName).putInt("is_recharge", appInfoRespBean.isRecharge).putInt("LEARN_REPORT_STATUS", appInfoRespBean.learnReportStatus).putString("LEARN_REPORT_URL", appInfoRespBean.learnReportUrl).putInt("ASSIGNMENT_STATUS", appInfoRespBean.assignmentStatus).putString("ASSIGNMENT_URL", appInfoRespBean.assignmentUrl).putInt("BABY_STATUS", appInfoRespBean.babyStatus).putInt("SEND_USER_TAG", appInfoRespBean.sendUserTag).putInt("GRADE_STATUS", appInfoRespBean.gradeStatus).putInt("STU_NUM_STATUS", appInfoRespBean.stuNumStatus).putString("AGREEMENT_URL", appInfoRespBean.agreementUrl).putString("PRIVACY_URL", appInfoRespBean.privacyUrl).putString("TRADING_URL", appInfoRespBean.tradingUrl).putString("FEEDBACK_URL", appInfoRespBean.feedbackUrl).putInt("STAT_POST_COUNT", appInfoRespBean.statPostCount).putInt("SPLASH_AGREEMENT_PRIVACY_STATUS", appInfoRespBean.splashAgreementPrivacyStatus).putString("SPLASH_AGREEMENT_PRIVACY_URL", appInfoRespBean.splashAgreementPrivacyUrl).putString("VIP_BOOK_ICON", appInfoRespBean.vipBookIcon).putString("VIP_MANUAL_URL", appInfoRespBean.vipManualUrl).putString("VIP_AGREEMENT_URL", appInfoRespBean.vipAgreementUrl).putInt("LOGIN_TYPE", appInfoRespBean.loginType).putInt("ORG_STATUS", appInfoRespBean.orgStatus).putInt("LEARN_PAGE_STATUS", appInfoRespBean.learnPageStatus).putString("EXPLAIN_GUIDE_URL", appInfoRespBean.explainGuideUrl).putInt("AR_LOGIN", appInfoRespBean.arLogin).putInt("AR_LOGIN_STYLE", appInfoRespBean.arLoginStyle).putString("H5_DOMAIN", appInfoRespBean.h5Domain).putInt("AR_SCAN_STATUS", appInfoRespBean.arScanStatus).putInt("001", appInfoRespBean.setting001).putInt("002", appInfoRespBean.setting002).putInt("003", appInfoRespBean.setting003).putInt("004", appInfoRespBean.setting004).putInt("005", appInfoRespBean.setting005).putInt("006", appInfoRespBean.setting006).putInt("007", appInfoRespBean.setting007).putInt("008", appInfoRespBean.setting008).putInt("009", appInfoRespBean.setting009).putInt("010", appInfoRespBean.setting010).putString("011", appInfoRespBean.setting011).putFloat("012", appInfoRespBean.setting012).putString("013", appInfoRespBean.setting013).putBoolean("016", appInfoRespBean.setting016).apply();
        // Runs after the batch with its own editor, so the personal page keys are saved in a
        // separate apply.
        savePersonalSettings(appInfoRespBean);
    }

    /** The "Me" page's part of the app info: its button types (comma-separated; none stored when none were sent), VIP switch, study points page, teaching classes switch. */
    private static void savePersonalSettings(AppInfoRespBean bean) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null list removes the key, which makes getPersonalButtons return null. An empty list
        // is stored as "" and reads back as an empty list instead.
        if (bean.personalButtons == null) {
            editor.remove("PERSONAL_BUTTONS");
        } else {
            StringBuilder types = new StringBuilder();
            for (AppInfoRespBean.PersonalBtnBean button : bean.personalButtons) {
                // The comma goes only between entries, so types 1, 4 and 2 are stored as "1,4,2"
                // with no trailing separator.
                if (types.length() > 0) types.append(',');
                // Only each button's type is stored, and getPersonalButtons rebuilds fresh beans
                // that carry only that value.
                types.append(button.type);
            }
            editor.putString("PERSONAL_BUTTONS", types.toString());
        }
        editor.putInt("VIP_STATUS", bean.vipStatus).putString("STUDY_POINT_URL", bean.studyPointUrl)
                .putInt("TEACH_CLASS_STATUS", bean.teachClassStatus).apply();
    }

    /** The stored "Me" page button types, in order; null when the app info sent none. */
    public static List<AppInfoRespBean.PersonalBtnBean> getPersonalButtons() {
        String types = prefs.getString("PERSONAL_BUTTONS", null);
        // A missing key means the saved app info had no button list, which is kept distinct from
        // an empty list.
        if (types == null) return null;
        List<AppInfoRespBean.PersonalBtnBean> buttons = new ArrayList<>();
        for (String type : types.split(",")) {
            // Skips empty parts, so a stored "" yields an empty list instead of trying to parse an
            // empty string.
            if (type.isEmpty()) continue;
            AppInfoRespBean.PersonalBtnBean button = new AppInfoRespBean.PersonalBtnBean();
            // trim lets " 4" parse as 4, so "1,4,2" becomes three beans with types 1, 4 and 2 in
            // that order.
            button.type = Integer.parseInt(type.trim());
            buttons.add(button);
        }
        return buttons;
    }

    public static int getVipStatus() {
        return prefs.getInt("VIP_STATUS", 0);
    }

    public static String getStudyPointUrl() {
        return prefs.getString("STUDY_POINT_URL", "");
    }

    public static int getTeachClassStatus() {
        return prefs.getInt("TEACH_CLASS_STATUS", 0);
    }

    public static boolean isRequestSsl() {
        // Reads true until disableRequestSsl runs, and nothing in this class stores true again.
        return prefs.getBoolean("request_ssl", true);
    }

    public static String getVipBookIcon() {
        return prefs.getString("VIP_BOOK_ICON", "");
    }

    public static long getLastClickTime() {
        return prefs.getLong("last_click_time", 0L);
    }

    public static String getVipManualUrl() {
        return prefs.getString("VIP_MANUAL_URL", "");
    }

    public static long getMsgTime(final int userId) {
        // Reads the same per-user key that setMsgTime writes; returns 0 when that user has no
        // stored time.
        return prefs.getLong("msg_time" + userId, 0);
    }

    public static int getVersion219Stuff() {
        return prefs.getInt("version_2_19_stuff", 0);
    }

    public static String getLastSrcVersion() {
        return prefs.getString("last_src_version", "");
    }

    public static int getViewerEpubMenuPage() {
        return prefs.getInt("viewer_epub_menu_page", 0);
    }

    public static boolean isSetting014() {
        return prefs.getBoolean("014", false);
    }

    public static int getViewerMenuPage(int defVal) {
        // The caller supplies the default, so different screens can start on different pages
        // before one is saved.
        return prefs.getInt("viewer_menu_page", defVal);
    }

    public static int getLearnPageStatus() {
        return prefs.getInt("LEARN_PAGE_STATUS", 0);
    }

    public static int getWxAutoRegister() {
        // -1 marks that no app info has been saved yet; saveAppInfo overwrites it with the server
        // value.
        return prefs.getInt("wx_auto_register", -1);
    }

    public static int getLearnReportStatus() {
        return prefs.getInt("LEARN_REPORT_STATUS", -1);
    }

    public static int getWebOpenStatus() {
        return prefs.getInt("web_open_status", 1);
    }

    public static String getLearnReportUrl() {
        return prefs.getString("LEARN_REPORT_URL", "");
    }

    public static boolean isOldDbDeleted() {
        return prefs.getBoolean("old_db_deleted", false);
    }

    public static int getLoginPageState() {
        return prefs.getInt("login_page_state", 1);
    }

    public static void markOldDbDeleted() {
        // Only ever stores true, so once this has run, isOldDbDeleted keeps returning true.
        prefs.edit().putBoolean("old_db_deleted", true).apply();
    }

    public static int getLoginType() {
        return prefs.getInt("LOGIN_TYPE", 1);
    }

    public static void setAppStartTime(long time) {
        prefs.edit().putLong("app_start_time", time).apply();
    }

    public static String getMarketFlag() {
        return prefs.getString("market_flag", null);
    }

    public static void setAppStopTime(long time) {
        prefs.edit().putLong("app_stop_time", time).apply();
    }

    public static int getArLogin() {
        return prefs.getInt("AR_LOGIN", 2);
    }

    public static int getMobileNetworkState() {
        return prefs.getInt("mobile_network_state", 2);
    }

    public static void setSetting015(boolean b) {
        prefs.edit().putBoolean("015", b).apply();
    }

    public static int getArLoginStyle() {
        return prefs.getInt("AR_LOGIN_STYLE", 1);
    }

    public static int getMsgShowState() {
        return prefs.getInt("msg_show_state", 1);
    }

    public static void saveCompanyInfo(String name, String logo, String tel, String mail) {
        prefs.edit().putString("company_name", name).putString("company_logo", logo).putString("company_tel", tel).putString("company_mail", mail).apply();
    }

    public static int getArScanStatus() {
        return prefs.getInt("AR_SCAN_STATUS", 2);
    }

    public static String getOldVersion() {
        // Before setOldVersion runs, this reports the running app's version from appConfig, or ""
        // if that is null. The old and current versions therefore match until a different one is
        // stored.
        return prefs.getString("old_version", BaseApplication.instance.appConfig.appVersion == null? "" : BaseApplication.instance.appConfig.appVersion);
    }

    public static void setCompanyTime(long time) {
        prefs.edit().putLong("company_time", time).apply();
    }

    public static boolean isKeyAps() {
        return prefs.getBoolean("KEY_APS", false);
    }

    public static boolean isOpenTypeShowForce() {
        return prefs.getBoolean("open_type_show_force", false);
    }

    public static void setCurVersion(String curVersion) {
        prefs.edit().putString("cur_version", curVersion).apply();
    }

    public static String getAgreementUrl() {
        return prefs.getString("AGREEMENT_URL", "");
    }

    public static int getOrgStatus() {
        return prefs.getInt("ORG_STATUS", 0);
    }

    public static void setNotVersion22(boolean b) {
        prefs.edit().putBoolean("is_not_version_2_2", b).apply();
    }

    public static int getAppChannelStatus() {
        return prefs.getInt("app_channel_status", 0);
    }

    public static int getPackagePage() {
        return prefs.getInt("package_page", 0);
    }

    public static void setLastClickTime(long time) {
        prefs.edit().putLong("last_click_time", time).apply();
    }

    public static String getAppHtmlDomain() {
        return prefs.getString("app_html_domain", null);
    }

    public static String getPageBsName() {
        // The default name comes from a string resource looked up on each call, so it follows the
        // current locale until setPageBsName stores a name. The other page-name getters work the
        // same way.
        return prefs.getString("page_bs_name", BaseApplication.instance.getString(R.string.sts_19007));
    }

    public static void setLastSrcVersion(String lastSrcVersion) {
        prefs.edit().putString("last_src_version", lastSrcVersion).apply();
    }

    public static boolean isAppEnable() {
        return prefs.getBoolean("app_enable", false);
    }

    public static String getPageDisName() {
        return prefs.getString("page_dis_name", BaseApplication.instance.getString(R.string.sts_19023));
    }

    public static void setSetting014(boolean b) {
        prefs.edit().putBoolean("014", b).apply();
    }

    private static String getAppIs() {
        // Private readers of the identity strings, used only by refreshAppIdentity; each falls
        // back to "" when its key is missing.
        return prefs.getString("app_is", "");
    }

    public static String getPageLearnName() {
        return prefs.getString("page_learn_name", BaseApplication.instance.getString(R.string.learn_page_name));
    }

    public static void setMarketFlag(String flag) {
        prefs.edit().putString("market_flag", flag).apply();
    }

    public static long getAppStartTime() {
        return prefs.getLong("app_start_time", System.currentTimeMillis() / 1000);
    }

    public static String getPagePerName() {
        return prefs.getString("page_per_name", BaseApplication.instance.getString(R.string.sts_15023));
    }

    public static void setOldVersion(String version) {
        prefs.edit().putString("old_version", version).apply();
    }

    public static long getAppStopTime() {
        return prefs.getLong("app_stop_time", System.currentTimeMillis() / 1000);
    }

    public static String getPageRecName() {
        return prefs.getString("page_rec_name", BaseApplication.instance.getString(R.string.sts_19012));
    }

    public static void setPageBsName(String name) {
        prefs.edit().putString("page_bs_name", name).apply();
    }

    private static String getAppTs() {
        return prefs.getString("app_ts", "");
    }

    public static int getPayMethodIndex() {
        return prefs.getInt("pay_method_index", 0);
    }

    public static void setPageDisName(String name) {
        prefs.edit().putString("page_dis_name", name).apply();
    }

    private static String getAppTstd() {
        return prefs.getString("app_tstd", "");
    }

    public static String getPrivacyUrl() {
        return prefs.getString("PRIVACY_URL", "");
    }

    public static void setPageLearnName(String pageLearnName) {
        prefs.edit().putString("page_learn_name", pageLearnName).apply();
    }

    public static int getAppType() {
        // Returns 3 until applyAppType stores a type, either directly or through saveAppInfo.
        return prefs.getInt("app_type", 3);
    }

    public static int getIsRecharge() {
        return prefs.getInt("is_recharge", 0);
    }

    public static void setPagePerName(String name) {
        prefs.edit().putString("page_per_name", name).apply();
    }

    public static int getAssignmentStatus() {
        return prefs.getInt("ASSIGNMENT_STATUS", -1);
    }

    public static int getRelOtherAppId() {
        return prefs.getInt("rel_other_app_id", -1);
    }

    public static void setPageRecName(String pageRecName) {
        prefs.edit().putString("page_rec_name", pageRecName).apply();
    }

    public static String getAssignmentUrl() {
        return prefs.getString("ASSIGNMENT_URL", "");
    }

    public static int getRelOtherCompanyId() {
        return prefs.getInt("rel_other_company_id", -1);
    }

    public static void disableRequestSsl() {
        // Turns the flag off for good within this class, because no method here sets request_ssl
        // back to true.
        prefs.edit().putBoolean("request_ssl", false).apply();
    }

    public static int getBabyStatus() {
        return prefs.getInt("BABY_STATUS", 2);
    }

    public static int getRelOtherPageId() {
        return prefs.getInt("rel_other_page_id", -1);
    }

    public static void setStatisticSendCount(int count) {
        prefs.edit().putInt("statistic_send_count", count).apply();
    }

    public static List<Integer> getBookBackgroundIds() {
        // The list is either empty or holds five numbers: the three packed parts, then the book id
        // and the lesson id, each -1 when missing.
        List<Integer> list = new ArrayList<>();
        String string = prefs.getString("book_background_str", "");
        int pBookId = prefs.getInt("book_background_p_book_id", -1);
        int id = prefs.getInt("book_background_lesson_id", -1);
        if (string != null) {
            String[] strings = string.split("_");
            try {
                // A missing value is "", which splits into one part, so the count check returns an
                // empty list. A stored "3_7_12" with book 5 and lesson 9 gives [3, 7, 12, 5, 9].
                if (strings.length == 3) {
                    for (String s : strings) {
                        list.add(Integer.parseInt(s));
                    }
                    list.add(pBookId);
                    list.add(id);
                }
            } catch (NumberFormatException nfe) {
                // Drops any numbers parsed before the failure; for example, "3_x_12" had already
                // added 3. Callers get an empty list rather than a partial one.
                list.clear();
                AppLogger.logError(nfe);
            }
        }
        return list;
    }

    public static int getSeq() {
        return prefs.getInt("seq", 0);
    }

    public static void setStatisticSendTime(long time) {
        prefs.edit().putLong("statistic_send_time", time).apply();
    }

    public static int getSetting002() {
        return prefs.getInt("002", 0);
    }

    public static int getScanShowState() {
        return prefs.getInt("scan_show_state", 1);
    }

    public static void setViewerEpubMenuPage(int viewerEpubMenuPage) {
        prefs.edit().putInt("viewer_epub_menu_page", viewerEpubMenuPage).apply();
    }

    public static boolean isSetting015() {
        return prefs.getBoolean("015", false);
    }

    public static int getSetting010() {
        return prefs.getInt("010", -1);
    }

    public static void setViewerMenuPage(int pos) {
        prefs.edit().putInt("viewer_menu_page", pos).apply();
    }

    public static int getSetting008() {
        return prefs.getInt("008", 1);
    }

    public static int getSearchStatus() {
        return prefs.getInt("search_status", 1);
    }

    public static void setKeyAps(boolean b) {
        prefs.edit().putBoolean("KEY_APS", b).apply();
    }

    public static int getSetting003() {
        return prefs.getInt("003", 0);
    }

    public static String getSearchText() {
        return prefs.getString("search_text", "");
    }

    public static void enableApp() {
        // Only ever stores true, so isAppEnable stays true once this has run.
        prefs.edit().putBoolean("app_enable", true).apply();
    }

    public static int getCategoryType() {
        // The default of 1 is seen only before any save, since setCategoryTypeDefault and
        // saveAppInfo both store 2.
        return prefs.getInt("category_type", 1);
    }

    public static int getSendUserTag() {
        return prefs.getInt("SEND_USER_TAG", 0);
    }

    public static void saveAppIdentity(String appIs, String appTs, String appTstd) {
         // Storage is written first and appConfig is updated after, so both hold the same three
         // strings when this returns.
         prefs.edit().putString("app_is", appIs).putString("app_ts", appTs).putString("app_tstd", appTstd).apply();

        BaseApplication.instance.appConfig.setAppIdentity(appIs, appTs, appTstd);
    }

    public static int getSetting006() {
        return prefs.getInt("006", Color.BLACK);
    }

    public static long getServerTime() {
        return prefs.getLong("server_time", System.currentTimeMillis() / 1000);
    }

    public static void refreshAppIdentity() {
        // Reverses saveAppIdentity by loading the stored identity into appConfig; missing values
        // arrive as empty strings.
        String appIs = getAppIs();
        String appTs = getAppTs();
        String appTstd = getAppTstd();
        BaseApplication.instance.appConfig.setAppIdentity(appIs, appTs, appTstd);
    }

    public static int getSetting007() {
        return prefs.getInt("007", 10);
    }

    public static String getShownUpdateDialogLocalVersion() {
        return prefs.getString("shown_update_dialog_local_version", "");
    }

    private static void setAppType(int appType) {
        // Private, so the stored type changes only through applyAppType, which also updates
        // appConfig.
        prefs.edit().putInt("app_type", appType).apply();
    }

    public static int getSetting004() {
        return prefs.getInt("004", Color.BLACK);
    }

    public static String getShownUpdateDialogVersion() {
        return prefs.getString("shown_update_dialog_version", "");
    }

    public static void applyAppType(int appType) {
        // Stores the type, then sets it on appConfig, so the saved and in-memory values agree.
        setAppType(appType);

        BaseApplication.instance.appConfig.setAppType(appType);
    }

    /** Seconds the session's fetched data stays fresh: the stored setting, else the given default. */
    public static int getCacheTime(int defaultSeconds) {
        return prefs.getInt("cache_time", defaultSeconds);
    }

    /** The app token pair the start-up registration sent, and the token's date from the server. */
    public static void saveTokenInfo(String tokenId, String tokenName, String tokenDate) {
        // The date is stored under the key token_time, so readers must use that key.
        prefs.edit().putString("token_id", tokenId).putString("token_name", tokenName).putString("token_time", tokenDate).apply();
    }

    /** The page type the start-up registration resolved for the app. */
    public static void savePageType(int pageType) {
        prefs.edit().putInt("page_type", pageType).apply();
    }
}
