package com.bravano.vvportal.response2;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.i_2;
import com.blankj.utilcode.util.q;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.CourseLesson;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.dao2.SendUserTagDao;
import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.database.helper.base.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.response.ApiResponse;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.record.RecordConfigDao;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.prefs.FunctionSettings;
import com.bravano.vvportal.statistic.i.ApiRecord;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API响应解析器
 * 将网络响应字符串解析为Java对象
 */
public final class ResponseParser {

    /**
     * 解析应用信息响应
     *
     * @param tResponse 响应JSON字符串
     * @return 解析后的Java对象
     * @throws JSONException JSON解析异常
     */
    public static AppInfoRespBean parseAppInfo(String tResponse) throws JSONException {
        // 转换为JSON对象，在JSON对象中抽取信息到POJO对象中
        JSONObject jsonObject = new JSONObject(tResponse);
        // 时间戳
        long time = jsonObject.optLong("time");
        // 响应状态码
        int status = jsonObject.optInt("status");
        // 错误消息
        JSONObject errorMessage = jsonObject.optJSONObject("errorMessage");
        // 应用id
        int appId = jsonObject.optInt("app_id");
        // 应用类型id
        int appTypeId = jsonObject.optInt("app_type_id");
        // 页面展示类型
        int pageShowType = jsonObject.optInt("page_show_type");
        // 扫码功能状态
        int appScanningStatus = jsonObject.optInt("app_scanning_status");
        // 消息推送状态
        int appMessageStatus = jsonObject.optInt("app_message_status");
        // app背景颜色：字符串
        String appBackColor = jsonObject.optString("app_backcolor");
        // 登录页面封面图url：字符串
        String appLoginCoverUrl = jsonObject.optString("app_login_cover_url");
        // 登录页面状态
        int appLoginPageStatus = jsonObject.optInt("app_login_page_status");
        // 展示样式
        int displayStyle = jsonObject.optInt("display_style");
        // 当前应用强制更新版本号：字符串
        String appForceVersion = jsonObject.optString("app_force_version");
        // 当前应用提示更新版本号：字符串
        String appAdviceVersion = jsonObject.optString("app_advice_version");
        // 当前应用更新状态
        int appUpdateStatus = jsonObject.optInt("app_update_status");
        // 分享链接
        String andShareUrl = jsonObject.optString("and_share_url");
        // 搜索状态
        int appSearchStatus = jsonObject.optInt("app_search_status");
        // 搜索框内提示文字
        String appSearchTipText = jsonObject.optString("app_search_tip_text");
        // 关联的其他应用id
        int relOtherAppId = jsonObject.optInt("rel_other_app_id");
        // 关联的其他应用页面id
        int relOtherPageId = jsonObject.optInt("rel_other_page_id");
        // 渠道状态
        int appChannelStatus = jsonObject.optInt("app_channel_status");
        // 关联的其他企业id
        int relOtherCompanyId = jsonObject.optInt("rel_other_company_id");
        // 学习报告状态
        int learnReportStatus = jsonObject.optInt("learn_report_status");
        // 学习报告地址
        String learnReportUrl = jsonObject.optString("learn_report_url");
        // 充值标识
        int isRecharge = jsonObject.optInt("is_recharge");
        // 页面列表
        JSONArray pageArray = jsonObject.optJSONArray("page");
        // 网页打开方式，默认1
        int andWebOpenStatus = jsonObject.optInt("and_web_open_status", 1);
        // 应用html域名
        String appHtmlDomain = jsonObject.optString("app_html_domain");
        // 微信登录自动注册
        int sdAppWxAutoRegister = jsonObject.optInt("sd_app_wx_auto_register");
        // 其他货币名称
        String otherCoinName = jsonObject.optString("otherCoinName");
        // 下载链接配置
        JSONObject configObject = jsonObject.optJSONObject("config");
        // 广告配置
        JSONObject tacticsJson = jsonObject.optJSONObject("app_advertisement_tactics");
        JSONArray advertisementArray = jsonObject.optJSONArray("advertisement");
        // 作业列表URL
        String assignmentUrl = jsonObject.optString("assignment_url");
        // 作业列表入口状态
        int assignmentStatus = jsonObject.optInt("assignment_status");
        JSONArray assignmentArray = jsonObject.optJSONArray("assignment");
        // 应用标记
        int appMark = jsonObject.optInt("app_mark", 2);
        // 个性化开关
        int personalizationStatus = jsonObject.optInt("personalization_status");
        // 年级选择开关
        int gradeStatus = jsonObject.optInt("grade_status");
        // 学号输入开关
        int studentNumberStatus = jsonObject.optInt("student_number_status");
        // 用户服务协议链接
        String userAgreementUrl = jsonObject.optString("user_agreement_url");
        // 隐私政策协议链接
        String privacyPolicyUrl = jsonObject.optString("privacy_policy_url");
        // 交易条款链接
        String tradingItemsUrl = jsonObject.optString("trading_items_url");
        // 操作说明链接
        String explainGuideUrl = jsonObject.optString("explain_guide_url");
        // 反馈链接
        String feedbackUrl = jsonObject.optString("feedback_url");
        // 统计发送数量
        int statSendNum = jsonObject.optInt("stat_send_num", 5);
        // 注销说明链接
        String userCancelUrl = jsonObject.optString("user_cancel_url");
        // 隐私协议
        String agreementPrivacyUrl = jsonObject.optString("agreement_privacy_url");
        int agreementPrivacyStatus = jsonObject.optInt("agreement_privacy_status");
        String vipAgreementUrl = jsonObject.optString("vip_agreement_url");
        String vipManualUrl = jsonObject.optString("vip_manual_url");
        String vipBookIcon = jsonObject.optString("vip_book_icon");
        // 登录方式
        int loginWay = jsonObject.optInt("login_way", 1);
        // 机构状态
        int orgStatus = jsonObject.optInt("org_status", 0);
        // 是否开启学习页
        int learnPageStatus = jsonObject.optInt("learn_page_status", 0);
        // 是否开启ar登录
        int arLogin = jsonObject.optInt("ar_login", 2);
        int arLoginStyle = jsonObject.optInt("ar_login_style");
        // H5域名
        String appH5Domain = jsonObject.optString("app_h5_domain");
        // AR扫码状态
        int arScanStatus = jsonObject.optInt("ar_scan_status", 2);
        // 书架状态
        int bookshelfStatus = jsonObject.optInt("bookshelf_status", 0);
        // 是否开启阅读时复制权限
        boolean isEpubCopyActive = jsonObject.optBoolean("epub_copy_active", true);
        // 菜单列表
        JSONArray menuArray = jsonObject.optJSONArray("menu_list");
        // ------------1 处理menu_list数组------------
        List<AppInfoRespBean.MenuItem> menuList = new ArrayList<>();
        // 判断menuArray是否不为null
        if (menuArray != null) {
            int menuListLen = menuArray.length();
            for (int i = 0; i < menuListLen; i++) {
                JSONObject menuObject = menuArray.optJSONObject(i);
                // Array elements that are not objects are skipped silently. The same applies to
                // the page and advertisement arrays.
                if (menuObject != null) {
                    AppInfoRespBean.MenuItem menuItem = new AppInfoRespBean.MenuItem(
                            menuObject.optInt("menu_id"),
                            menuObject.optString("menu_name"),
                            menuObject.optInt("menu_type"),
                            menuObject.optString("url")
                    );
                    menuList.add(menuItem);
                }
            }
        }
        // ------------2 处理page数组------------
        // 创建 pageList 对象
        List<AppInfoRespBean.PageItem> pageList = new ArrayList<>();
        // 判断 pageArray 是否不为null
        if (pageArray != null) {
            int pageListLen = pageArray.length();
            for (int i = 0; i < pageListLen; i++) {
                JSONObject pageObject = pageArray.optJSONObject(i);
                if (pageObject != null) {
                    AppInfoRespBean.PageItem pageItem = new AppInfoRespBean.PageItem(
                            pageObject.optInt("page_id"),
                            pageObject.optString("page_name"),
                            pageObject.optInt("page_show_type"),
                            pageObject.optInt("display_style_id")
                    );
                    pageList.add(pageItem);
                }
            }
        }
        // ------------3 处理下载链接配置------------
        // 创建对象
        AppInfoRespBean.ConfigInfo configInfo = new AppInfoRespBean.ConfigInfo(
                configObject.optString("speedUrl"),
                configObject.optString("shareUrl"),
                configObject.optString("speedOss2Url")
        );
        // 广告配置
        AppInfoRespBean.AdTactics adTactics = new AppInfoRespBean.AdTactics(
                tacticsJson.optInt("bgcall"),
                tacticsJson.optInt("reopen"),
                tacticsJson.optLong("bgduration")
        );
        // ------------4 处理广告列表------------
        // 创建ads对象
        List<AppInfoRespBean.AppAdInfo> ads = new ArrayList<>();
        // 判断advertisementArray是否不为null
        if (advertisementArray != null) {
            int adsArrayLen = advertisementArray.length();
            for (int i1 = 0; i1 < adsArrayLen; i1++) {
                JSONObject adObject = advertisementArray.optJSONObject(i1);
                if (adObject != null) {
                    // 获取图片链接
                    JSONObject imageUrlJson = adObject.optJSONObject("image_url");
                    // An advertisement without an "image_url" object is dropped entirely.
                    if (imageUrlJson != null) {
                        AppInfoRespBean.AppAdInfo.ImageUrls imageUrl = new AppInfoRespBean.AppAdInfo.ImageUrls(
                                imageUrlJson.optString("t1"),
                                imageUrlJson.optString("t2"),
                                imageUrlJson.optString("t3")
                                );
                        AppInfoRespBean.AppAdInfo appAdInfo = new AppInfoRespBean.AppAdInfo(
                                adObject.optString("url"),
                                imageUrl,
                                adObject.optLong("duration"),
                                adObject.optInt("skip_status"),
                                adObject.optInt("link_status"),
                                adObject.optInt("logo_status"),
                                adObject.optString("logo_url"),
                                adObject.optInt("memo")
                        );
                        ads.add(appAdInfo);
                    }
                }
            }
        }
        // ------------5 处理作业列表------------
        List<AppInfoRespBean.AssignmentBean> assignmentList = parseAssignments(assignmentArray);
        // 卡片背景
        JSONObject cardBackgroundObject = jsonObject.optJSONObject("card_background");
        // The card color is optional. Any failure in building or parsing the string logs the
        // exception and leaves 0, which is fully transparent black.
        int cardBgColor;
        try {
            String cardBgColorStr = "#000000";
            if (cardBackgroundObject != null) {
                // 获取 color 字段，默认值为 #000000
                cardBgColorStr = cardBackgroundObject.optString("color", "#000000");
                // 获取 opacity 字段，默认值为 0
                int opacity = cardBackgroundObject.optInt("opacity", 0);
                // 计算透明度
                float alpha = (100 - opacity) / 100.0f; // 计算透明度
                // 转换为16进制颜色字符串，带透明度
                String alphaHex = Integer.toHexString((int) (alpha * 255 + 0.5f)); // 转换为16进制
                // 格式化为完整的颜色字符串
                cardBgColorStr = "#" + (alphaHex.length() == 1 ? "0" + alphaHex : alphaHex) + cardBgColorStr.substring(cardBgColorStr.indexOf("#") + 1);
            }
            // 获取 int 类型的颜色值
            cardBgColor = Color.parseColor(cardBgColorStr);
        } catch (Exception e) {
            cardBgColor = 0; // 默认颜色值
            LogTool.logException(e);
        }
        // 圆角
        int libraryCoverCorners = jsonObject.optInt("book_cover_radius", 0);
        // Both radii are halved before conversion. For example, a radius of 24 is passed on as 12.
        libraryCoverCorners = q.a(libraryCoverCorners / 2f);
        int libraryBgCorners = jsonObject.optInt("card_radius", 0);
        libraryBgCorners = q.a(libraryBgCorners / 2f);
        // 标题字体颜色和大小
        int titleColor;
        int titleSize;
        JSONObject titleFontObject = jsonObject.optJSONObject("title_font");
        if (titleFontObject != null) {
            // 获取 color 字段，默认值为 #000000
            String title_color = titleFontObject.optString("color", "#000000");
            // 获取 int 类型的颜色值
            titleColor = Color.parseColor(title_color);
            int title_size = titleFontObject.optInt("size", 10);
            // Sizes are halved and rounded up. For example, 15 gives 7.5 + 0.5 = 8, and 10 gives
            // 5.5, which rounds to 6. Note that a missing font object uses 10 directly, not 6.
            titleSize = Math.round((title_size / 2f) + 0.5f);
        } else {
            titleColor = Color.parseColor("#000000");
            titleSize = 10;
        }
        // 副标题字体颜色和大小
        int subTitleColor;
        int subTitleSize;
        JSONObject subtitleFontObject = jsonObject.optJSONObject("subtitle_font");
        if (subtitleFontObject != null) {
            // 获取 color 字段，默认值为 #000000
            String subtitle_color = subtitleFontObject.optString("color", "#000000");
            // 获取 int 类型的颜色值
            subTitleColor = Color.parseColor(subtitle_color);
            int subtitle_size = subtitleFontObject.optInt("size", 10);
            subTitleSize = Math.round((subtitle_size / 2f) + 0.5f);
        } else {
            subTitleColor = Color.parseColor("#000000");
            subTitleSize = 10;
        }
        // 状态栏背景色
        JSONObject statusBarBgObject = jsonObject.optJSONObject("status_bar_background");
        int statusBgColor;
        String statusBgColorStr;
        float statusBarOpacity;
        if (statusBarBgObject != null) {
            try {
                // 获取 color 字段，默认值为 #000000
                String color = statusBarBgObject.optString("color", "#000000");
                // 获取 opacity 字段，默认值为 0
                int opacity = statusBarBgObject.optInt("opacity", 0);
                // 计算透明度
                float alpha = (100 - opacity) / 100.0f; // 计算透明度
                // 转换为16进制颜色字符串，带透明度
                String alphaHex = Integer.toHexString((int) (alpha * 255 + 0.5f)); // 转换为16进制
                // 格式化为完整的颜色字符串
                statusBgColorStr = "#" + (alphaHex.length() == 1 ? "0" + alphaHex : alphaHex) + color.substring(color.indexOf("#") + 1);
                // 获取 int 类型的颜色值
                statusBgColor = Color.parseColor(statusBgColorStr);
                // The opacity returned for the status bar is the computed alpha, not the raw
                // opacity. For example, opacity 20 is returned as 0.8.
                statusBarOpacity = alpha;
            } catch (Exception e) {
                e.printStackTrace();
                statusBgColor = Color.parseColor("#FFFFFFFF"); // 默认颜色值
                // In the fallback, the color string and the int color differ. The string has no
                // alpha and is not the white used for the int.
                statusBgColorStr = "#c1c1c1";
                statusBarOpacity = 1.0f; // 默认透明度
            }
        } else {
            statusBgColor = Color.parseColor("#FFFFFFFF"); // 默认颜色值
            statusBgColorStr = "#c1c1c1"; // 默认颜色字符串
            statusBarOpacity = 1.0f; // 默认透明度
        }
        // 搜索框背景色
        JSONObject searchBackgroundObject = jsonObject.optJSONObject("search_background");
        int searchBgColor;
        if (searchBackgroundObject != null) {
            try {
                // 获取 color 字段，默认值为 #000000
                String color = searchBackgroundObject.optString("color", "#000000");
                // 获取 opacity 字段，默认值为 0
                int opacity = searchBackgroundObject.optInt("opacity", 0);
                // 计算透明度
                float alpha = (100 - opacity) / 100.0f; // 计算透明度
                // 转换为16进制颜色字符串，带透明度
                String alphaHex = Integer.toHexString((int) (alpha * 255 + 0.5f)); // 转换为16进制
                // 格式化为完整的颜色字符串
                String result = "#" + (alphaHex.length() == 1 ? "0" + alphaHex : alphaHex) + color.substring(color.indexOf("#") + 1);
                // 获取 int 类型的颜色值
                searchBgColor = Color.parseColor(result);
            } catch (Exception e) {
                e.printStackTrace();
                searchBgColor = Color.parseColor("#FFFFFFFF"); // 默认白色
            }
        } else {
            searchBgColor = Color.parseColor("#FFFFFFFF"); // 默认白色
        }
        return new AppInfoRespBean(
                time,
                status,
                errorMessage,
                appId,
                appTypeId,
                pageShowType,
                appScanningStatus,
                appMessageStatus,
                appBackColor,
                appLoginCoverUrl,
                appLoginPageStatus,
                displayStyle,
                appForceVersion,
                appAdviceVersion,
                appUpdateStatus,
                andShareUrl,
                appSearchStatus,
                appSearchTipText,
                relOtherAppId,
                relOtherPageId,
                appChannelStatus,
                relOtherCompanyId,
                learnReportStatus,
                learnReportUrl,
                isRecharge,
                pageList,
                andWebOpenStatus,
                appHtmlDomain,
                sdAppWxAutoRegister,
                otherCoinName,
                configInfo,
                adTactics,
                ads,
                assignmentUrl,
                assignmentStatus,
                assignmentList,
                appMark,
                personalizationStatus,
                gradeStatus,
                studentNumberStatus,
                userAgreementUrl,
                privacyPolicyUrl,
                tradingItemsUrl,
                statSendNum,
                feedbackUrl,
                menuList,
                agreementPrivacyStatus,
                agreementPrivacyUrl,
                vipBookIcon,
                vipManualUrl,
                vipAgreementUrl,
                loginWay,
                orgStatus,
                explainGuideUrl,
                arLogin,
                arLoginStyle,
                appH5Domain,
                arScanStatus,
                cardBgColor,
                libraryCoverCorners,
                libraryBgCorners,
                titleColor,
                titleSize,
                subTitleColor,
                subTitleSize,
                bookshelfStatus,
                statusBgColor,
                searchBgColor,
                statusBgColorStr,
                statusBarOpacity,
                userCancelUrl,
                learnPageStatus,
                isEpubCopyActive
        );
    }

    /**
     * 解析课程列表数据
     */
    public static List<CourseLesson> parseLessonList(Pair<String, Map<String, String>> pair) {
        List<CourseLesson> list = null;
        try {
            // Any exception in parsing or conversion is logged, and the method then returns null.
            JSONObject jsonObject = toJsonObject(pair.first);
            int status = checkStatusQuietly(jsonObject);
            // Returns null for a status other than 1, a missing "list" array, or a failure.
            // Callers see the same null in every one of these cases.
            if (status != 1) {
                return null;
            }
            // <------------- 处理list数组 ------------->
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                String json = jsonArray.toString();
                // The array is turned back into text so it can be converted into CourseLesson
                // objects in one pass.
                Type listType = i_2.g(CourseLesson.class);
                list = i_2.e(json, listType);
            }
        } catch (Exception e) {
            LogTool.logException(e);
        }
        return list;
    }

    /**
     * 解析站点信息并保存
     */
    public static int initAppConfig(DbConnection connection, Map<String, String> formBody, String deviceId, String tokenId, String tokenName, String tokenValue) throws IOException, JSONException {
        // The response is decrypted with the form body and the device id before any JSON is read.
        String decryptData = ResponseParser.decryptResponse(formBody, deviceId);
        // 解析JSON数据
        JSONObject jsonObject = parseJsonObject(decryptData, false);
        // 解析状态
        int status = checkStatusQuietly(jsonObject);
        if (status == 1) {  // 成功
            // 应用类型
            int appType = jsonObject.optInt("appType", -1);
            // 企业id
            int companyId = jsonObject.optInt("companyId", -1);
            // 企业code
            String companyIdentifier = jsonObject.optString("companyIdentifier", "");
            // APPcode
            String appIdentifier = jsonObject.optString("appIdentifier", "");
            // 页面展示类型
            int pageType = jsonObject.optInt("pageShowType", 0);
            // 虚拟货币
            String coinName = jsonObject.optString("coinName", "");
            // 下载字段
            JSONObject configJson = jsonObject.optJSONObject("config");
            // token_time
            String tokenDate = jsonObject.optString("token_time");
            // token是否存在
            int tokenIsExist = jsonObject.optInt("token_is_exist");

            String shareUrl = "";
            String speedUrl = "";
            if (configJson != null) {
                speedUrl = configJson.optString("speedUrl", "");
                shareUrl = configJson.optString("shareUrl", "");
            }
            // 校验必要字段
            if (appType == -1 || companyId == -1 || TextUtils.isEmpty(companyIdentifier) ||
                    TextUtils.isEmpty(appIdentifier) || TextUtils.isEmpty(coinName) ||
                    TextUtils.isEmpty(speedUrl) || TextUtils.isEmpty(shareUrl)) {
                // Integer.MIN_VALUE marks incomplete site data, as distinct from any status value
                // sent by the server.
                return Integer.MIN_VALUE;
            }
            // 站点信息入库
            saveSiteInfo(connection, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);
            // 登录信息入库
            AppSettings.saveTokenInfo(tokenId, tokenName, tokenDate);
            // token不存在时
            if (tokenIsExist == -1) {
                com.bravano.vvportal.statistic.StatisticManager.handleTokenNotExist();
            }
            // 设置分享url和speedurl到内存
            BaseApplication.instance.siteConfig.setShareUrl(shareUrl);
            BaseApplication.instance.siteConfig.setSpeedUrl(speedUrl);
            BaseApplication.instance.siteConfig.setCompanyInfo(companyId, companyIdentifier, appIdentifier, coinName);
            // The stored page type is derived from both the app type and the page show type, not
            // from pageShowType alone.
            AppSettings.savePageType(AppTypeHelper.getPageType(appType, pageType));
        }
        return status;
    }

    /**
     * Prefers "lesson_name" and falls back to "name" only when it is missing or empty. If both are
     * absent, the result is an empty string, not null.
     */
    private static String getLessonName(JSONObject jsonObject) {
        // 优先使用 lesson_name，为空时使用 name
        String lessonName = jsonObject.optString("lesson_name");
        return TextUtils.isEmpty(lessonName) ? jsonObject.optString("name") : lessonName;
    }

    /**
     * 请求成功后清除本地用户标签记录
     */
    public static int refreshLocalCache(Pair<String, Map<String, String>> pair) throws IOException, JSONException {
        // The second element of the pair is passed as the body and the first as the device
        // argument. This is the same order that initAppConfig uses with its own arguments.
        String decryptData = ResponseParser.decryptResponse(pair.second, pair.first);
        JSONObject jsonObject = toJsonObject(decryptData);
        int status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            // 清除本地用户标签记录
            DbConnection connection = DatabaseManager.getInstance().openDatabase();
            // Clearing runs only for status 1. A failure is printed and swallowed, so the status
            // is still returned.
            try {
                SendUserTagDao.getInstance().clearUserTags(connection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed in finally, so each successful open is matched by a close
                // even when clearing throws.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    /**
     * Adds each lesson in the array to the container through parseLesson. The loop index j is
     * passed as both position arguments. A null or empty array adds nothing.
     */
    private static void appendLessonItems(int productType, JSONArray array, List<MediaItem> container, String productIdentifier) throws JSONException {
        if (array != null) {
            int len = array.length();
            if (len > 0) {
                // 遍历节列表
                JSONObject lJson;
                for (int j = 0; j < len; j++) {
                    // getJSONObject throws if an element is not an object. That abandons the
                    // remaining lessons and propagates the JSONException to the caller.
                    lJson = array.getJSONObject(j);
                    MediaItem item = parseLesson(productType, container, lJson, lJson.optInt("lesson_id", -1), null, j, j, true, true, productIdentifier, lJson.optInt("id", -1), "");
                    // parseLesson may return null for a lesson it rejects. Only the items that
                    // were built get the fixed sort index 9999.
                    if (item != null) {
                        item.sortIndex = 9999;
                    }
                }
            }
        }
    }

    /**
     * A non-empty local list wins, and the "column" array in the response is then ignored rather
     * than merged. Only a null or empty local list is rebuilt from the response.
     */
    private static List<MediaItem> ensureColumnList(int createOrUpdateFlag, int companyId, JSONObject responseJson, List<MediaItem> localList) throws JSONException {
        List<MediaItem> list;
        if (localList != null && !localList.isEmpty()) {
            // 已有本地列表时更新其标记
            MediaItem.updateFlags(localList, companyId, false);
            list = localList;
        } else {
            list = parseMultimediaList(responseJson.optJSONArray("column"), createOrUpdateFlag, companyId);
        }
        return list;
    }

    /**
     * Returns the categoryId of the first item at targetLevel that has a categoryId above -1. If
     * an item deeper than targetLevel is met first, and it is not the first item, the previous
     * item's categoryId is returned instead, even if that is -1. Returns -1 when neither case
     * occurs.
     */
    private static int findItemIdByLevel(int targetLevel, List<MediaItem> items) {
        // -1表示没有找到
        int resultId = -1;
        // The list is scanned in order, so the result depends on the items being ordered as a
        // flattened tree.
        for (int i = 0, N = items.size(); i < N; i++) {
            MediaItem item = items.get(i);
            if (item.level == targetLevel) {
                if (item.categoryId > -1) {
                    resultId = item.categoryId;
                    break;
                }
            } else if (item.level > targetLevel && i > 0) {
                // 超过目标层级时取前一项
                resultId = items.get(i - 1).categoryId;
                break;
            }
        }
        return resultId;
    }

    /**
     * A missing "ability_series" or "growth_series" object is saved as id -1 with an empty
     * identifier. A present object without "series_id" yields 0, not -1. Both pairs are always
     * saved together, so an earlier value is overwritten even when absent.
     */
    private static void applySeriesConfig(JSONObject jsonObject) {
        JSONObject abilityObject = jsonObject.optJSONObject("ability_series");
        JSONObject achievementObject = jsonObject.optJSONObject("growth_series");

        int abilitySeriesId = -1;
        String abilitySeriesIdentifier = "";
        if (abilityObject != null) {
            abilitySeriesId = abilityObject.optInt("series_id");
            abilitySeriesIdentifier = abilityObject.optString("series_identifier");
        }
        int achievementSeriesId = -1;
        String achievementSeriesIdentifier = "";
        if (achievementObject != null) {
            achievementSeriesId = achievementObject.optInt("series_id");
            achievementSeriesIdentifier = achievementObject.optString("series_identifier");
        }
        FunctionSettings.savePairs(abilitySeriesId, abilitySeriesIdentifier, achievementSeriesId, achievementSeriesIdentifier);
    }

    /**
     * Flattens categories and their lessons into ids, the menu entries, and list, the media items.
     * A null or empty category array leaves both untouched.
     */
    private static void parseCategories(int createOrUpdateFlag, ArrayList<CourseMenuItem> ids, JSONArray categoryJsonArray, JSONObject lessonFileJson, List<MediaItem> list, String productIdentifier) throws JSONException {
        if (categoryJsonArray == null) {
            return;
        }
        final int cJLength = categoryJsonArray.length();
        if (cJLength <= 0) {
            return;
        }
        // chapterPosition counts every menu entry, both categories and lessons. lessonPosition
        // counts lessons across all categories. categoryPosition counts only categories of type 2.
        int chapterPosition = 0;
        int lessonPosition = 0;
        int categoryPosition = 0;
        JSONObject cJson;
        // One timestamp is taken for the whole call, so every lesson parsed here gets the same
        // creation time.
        Calendar createTime = Calendar.getInstance();
        for (int i = 0; i < cJLength; i++) {
            cJson = categoryJsonArray.getJSONObject(i);
            if (cJson == null) {
                continue;
            }
            chapterPosition++;
            int cId = cJson.optInt("id");
            String cName = cJson.optString("cate_name");
            int levelNum = cJson.optInt("level_num");
            int pid = cJson.optInt("pid");
            int  categoryType = cJson.optInt("category_type");
            String categoryCover = cJson.optString("category_cover");
            JSONObject extJsonObject = cJson.optJSONObject("ext_json");
            // These defaults apply only when "ext_json" is absent. A present "ext_json" without
            // these keys gives 0 for each.
            int nameDisplay = 1;
            int showStatus = 1;
            long startTime = 0;
            if (extJsonObject != null) {
                nameDisplay = extJsonObject.optInt("name_display");
                showStatus = extJsonObject.optInt("show_status");
                startTime = extJsonObject.optLong("start_time");
            }
            // Only type 2 categories carry lessons, listed in "lesson_files". Other types become a
            // plain menu entry and keep the current lessonPosition.
            if (categoryType == 2) {
                categoryPosition++;
                // 添加章节 （第一级）
                ids.add(new CourseMenuItem(createOrUpdateFlag, pid, cId, cName, levelNum, chapterPosition, 1, -1, -1, null, false,categoryType, categoryCover, nameDisplay, showStatus,startTime));

                String lKey = cJson.optString("lesson_files");
                // An empty "lesson_files" still splits into one empty key. Example: "a,b" gives
                // two keys, and "" gives one empty key.
                String[] lKeyArray = lKey.split(",");
                // 遍历节列表
                for (String s : lKeyArray) {
                    // The counters advance before the lookups. When lessonFileJson is null or the
                    // key has no object, the skipped lesson still uses up a position. Only a
                    // failed parse rolls the counters back.
                    chapterPosition++;
                    lessonPosition++;
                    if (lessonFileJson == null) {
                        continue;
                    }
                    JSONObject lJson = lessonFileJson.optJSONObject(s);
                    if (lJson == null) {
                        continue;
                    }
                    int lessonId = getIdOrLessonId(lJson);
                    MediaItem item = parseLesson(createOrUpdateFlag, list, lJson, lessonId, createTime, lessonPosition, categoryPosition, true, false, productIdentifier, cId, categoryCover);
                    // Undoing both increments keeps positions contiguous when a lesson that
                    // belongs to the category cannot be parsed.
                    if (item == null) {
                        // 依附于目录的文件解析失败了 还原
                        chapterPosition--;
                        lessonPosition--;
                        continue;
                    }
                    int itemCId;
                    int itemLevel;
                    int itemCParentId;
                    // A directly opened lesson takes the category's place. It reuses the category
                    // id, parent and level after the last entry in ids is removed. For the first
                    // lesson of a category, that entry is the category added above. For later
                    // lessons, it is the entry added for the previous lesson.
                    if (item.isDirectOpen() && !ids.isEmpty()) {
                        // 直接打开文件的情况，移除最后一个目录项
                        ids.remove(ids.size() - 1);
                        itemCId = cId;
                        itemCParentId = pid;
                        itemLevel = levelNum;
                    } else {
                        // A normal lesson becomes a child of the category, one level deeper, with
                        // no category id of its own.
                        itemCId = -1;
                        itemCParentId = cId;
                        itemLevel = levelNum + 1;
                    }

                    item.menuItem = new CourseMenuItem(createOrUpdateFlag, itemCParentId, itemCId, cName, itemLevel, chapterPosition, 2, lessonId, lessonPosition, item, false, categoryCover, nameDisplay, showStatus,startTime);
                    ids.add(item.menuItem);
                }
            } else {
                // 添加章节 （第一级）
                ids.add(new CourseMenuItem(createOrUpdateFlag, pid, cId, cName, levelNum, chapterPosition, 1, -1, lessonPosition, null, false,categoryType, categoryCover, nameDisplay, showStatus,startTime));
            }
        }
    }

    /**
     * Runs only when the status is 1. Any other status leaves the stored config and the in-memory
     * config unchanged.
     */
    public static void saveStatisticConfig(Pair<String, Map<String, String>> pair) throws JSONException {
        JSONObject jsonObject = toJsonObject(pair.first);
        int status = checkStatusQuietly(jsonObject);
        if (status != 1) return;

        String statDomain = jsonObject.optString("stat_domain");
        String statSd = jsonObject.optString("stat_sd");
        String getMaterialRecord = jsonObject.optString("get_material_record");
        String insertMaterialRecord = jsonObject.optString("insert_material_record");
        String marsStudyPosition = jsonObject.optString("mars_study_position");
        String marsDoneStatus = jsonObject.optString("mars_done_status");

        // The record time is stored in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000L;
        ApiRecord record = new ApiRecord(
                -1,
                now,
                statDomain,
                statSd,
                insertMaterialRecord,
                getMaterialRecord,
                marsStudyPosition,
                marsDoneStatus
        );

        // The row is inserted first, and only then does the in-memory copy point to the same
        // record.
        StatisticDatabase.getInstance(BaseApplication.instance).statisticConfigDao().insert(record);
        BaseApplication.instance.statisticConfig = record;
    }

    private static String getWebTitle(JSONObject jsonObject, String webTitle) {
        // 读取url 顶部名称 字段层级为：web_title
        String title_1 = jsonObject.optString("web_title");
        if (!TextUtils.isEmpty(title_1)) {
            return title_1;
        }
        return webTitle;
    }

    /**
     * 解析状态和时间
     *
     * @param tResponse 响应消息
     * @return 响应信息，包括响应状态码，时间戳，错误消息
     * @throws JSONException JSON解析异常
     */
    public static ApiResponse parseStatusResponse(String tResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(tResponse);
        // 时间戳
        long time = jsonObject.optLong("time");
        // 响应状态码
        int status = jsonObject.optInt("status");
        // 错误消息
        JSONObject errorMessage = jsonObject.optJSONObject("errorMessage");
        ApiResponse response = new ApiResponse(
                time,
                status,
                errorMessage
        );
        return response;
    }

    /**
     * Builds a lesson without the directory flags or a product identifier. Note the argument
     * order: companyId goes into parseLesson's first slot and productType into its lesson-id slot.
     */
    private static MediaItem buildLessonItem(int companyId, List<MediaItem> localList, JSONObject lJson, int lId, Calendar createTime, int level, int order, int productType) {
        return parseLesson(companyId, localList, lJson, lId, createTime, level, order, false, false, null, productType, "");
    }

    /**
     * 解析 学习记录 上报记录 配置
     */
    public static void saveRecordConfig(Pair<String, Map<String, String>> pair) {
        // Only JSONException is caught here. A status other than 1, or a missing "send" or "pull"
        // object, returns without touching the stored config.
        try {
            JSONObject jsonObject = toJsonObject(pair.first);
            int status = checkStatusQuietly(jsonObject);
            if (status != 1) return;
            JSONObject sendObject = jsonObject.optJSONObject("send");
            JSONObject pullObject = jsonObject.optJSONObject("pull");
            if (sendObject == null || pullObject == null) return;
            // 上报状态
            int sendStatus = sendObject.optInt("sendStatus");
            // 上报方式
            int sendType = sendObject.optInt("sendType");
            // 上报数量限制
            int sendBound = sendObject.optInt("sendBound");
            // 拉取状态
            int pullStatus = pullObject.optInt("pullStatus");
            // 拉取方式
            int pullType = pullObject.optInt("pullType");
            // 拉取数量限制
            int pullBound = pullObject.optInt("pullBound");

            com.bravano.vvportal.record.RecordConfig config = new com.bravano.vvportal.record.RecordConfig(sendStatus, sendType, sendBound, pullStatus, pullType, pullBound);

            RecordConfigDao dao = RecordDatabase.getInstance(BaseApplication.instance).recordConfigDao();
            // The table is cleared before the insert, so at most one config row remains after a
            // successful run.
            dao.clear();
            dao.insert(config);
        } catch (JSONException e) {
            LogTool.logException(e);
        }
    }
}
