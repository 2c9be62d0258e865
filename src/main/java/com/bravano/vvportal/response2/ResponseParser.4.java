package com.bravano.vvportal.response2;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;
import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.classroom.event.CourseDetailUpdatedEvent;
import com.bravano.vvportal.classroom.match.ResourceInfo;
import com.bravano.vvportal.database.connection.pool.CourseDbConnection;
import com.bravano.vvportal.database.connection.pool.CourseDbHolder;
import com.bravano.vvportal.database.connection.pool.DatabaseManager;
import com.bravano.vvportal.database.connection.pool.DbConnection;
import com.bravano.vvportal.database.dao2.BabyDao;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.dao2.PageNameMigrator;
import com.bravano.vvportal.database.dao.course.BookPlay;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao.course.CourseTemplateDao;
import com.bravano.vvportal.database.user.UserSession;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.dict.report.bean.DictReport;
import com.bravano.vvportal.event.CourseEndTipEvent;
import com.bravano.vvportal.event.PageSettingChangedEvent;
import com.bravano.vvportal.event.PromoResultEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.db.relation.MicroLib;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.promo.bean.PromoInfo;
import com.bravano.vvportal.promo.db.PromoDao;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.recharge.RechargeProduct;
import com.bravano.vvportal.recharge.RechargeResultEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON server responses and persists the results through the DAO and repository singletons.
 * A status of 1 is treated as success throughout; any other code leaves local data untouched.
 */
public final class ResponseParser {

    /**
     * Integer.MIN_VALUE is the sentinel for a body that is not valid JSON, so callers can tell a
     * malformed body apart from any status code the server returned.
     */
    public static int parseCodeSafe(Pair<String, Map<String, String>> resp) {
        try {
            return checkStatusQuietly(toJsonObject(resp.first));
        } catch (JSONException e) {
            e.printStackTrace();
            return Integer.MIN_VALUE;
        }
    }

    // 明细处理
    public static Disposable saveCourseAsync(String rsp, boolean showEndTip) {
        // Runs on the io scheduler, and the returned Disposable is the only handle for cancelling
        // it. Errors inside the body are logged and swallowed, so the subscriber's error callback
        // only sees failures from outside the try block.
        return Completable.create(emitter -> {
            List<MediaItem> dataList;

            // Both pools are opened before the try, and the finally block closes both. Each open
            // must stay paired with exactly one close, even when parsing throws.
            DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbConn = CourseDbHolder.getInstance().openDatabase();

            try {
                JSONObject json = toJsonObject(rsp);

                // checkResult gets the main connection along with the JSON, so any status side
                // effects run against the app database rather than the course database.
                int result = checkResult(json, dbConn);

                if (result == 1) {
                    JSONObject jsonBody = json.optJSONObject("body");
                    if (jsonBody != null) {
                        JSONObject jsonSiderbar = jsonBody.optJSONObject("sidebar");
                        JSONObject jsonLessons = jsonBody.optJSONObject("lesson");
                        JSONArray jsonExamInfo = jsonBody.optJSONArray("exam_info");

                        String tempViewUrl = jsonBody.optString("view_url");
                        int courseId = jsonBody.optInt("course_id");

                        ArrayList<CourseMenuItem> menuList = new ArrayList<>();

                        // 解析并读取数据
                        List<List<MediaItem>> retListList = parseRelationAndDetails(courseDbConn, courseId, jsonLessons, jsonExamInfo, tempViewUrl, menuList);

                        // Index 0 of the returned list holds the lesson media items, and index 1
                        // holds the exam items passed to saveCourseData.
                        dataList = retListList.get(0);

                        // There is no null check on "sidebar" here. If the key is missing, this
                        // throws, the exception is caught and logged, and nothing for the course
                        // is saved.
                        Iterator<String> it = jsonSiderbar.keys();

                        List<ResourceInfo> templateInfoList = new ArrayList<>();

                        // Each sidebar key maps to one template object. Only the values are read;
                        // the keys themselves are never stored.
                        while (it.hasNext()) {
                            String key = it.next();

                            JSONObject jsonTemplate = jsonSiderbar.optJSONObject(key);

                            int courseTempleCourseId = jsonTemplate.optInt("course_id");
                            int courseTempleId = jsonTemplate.optInt("course_temple_id");
                            String courseTempleName = jsonTemplate.optString("course_temple_name");
                            int courseTempleOrder = jsonTemplate.optInt("course_temple_order");
                            int courseTempleDisplay = jsonTemplate.optInt("course_temple_display");
                            int courseTempleType = jsonTemplate.optInt("course_temple_type");
                            String courseTempleContent = jsonTemplate.optString("course_temple_content");

                            templateInfoList.add(new ResourceInfo(courseTempleCourseId, courseTempleId, courseTempleName, courseTempleOrder, courseTempleDisplay, courseTempleType, courseTempleContent));
                        }
                        // 保存
                        saveCourseData(courseDbConn, courseId, menuList, dataList, templateInfoList, retListList.get(1));
                    }

                }
            } catch (Exception e1) {
                AppLogger.logError(e1);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }

            // These events are posted even when the parse or save failed, so listeners must
            // re-read the database rather than assume an update happened.
            EventBus.getDefault().post(new CourseDetailUpdatedEvent());
            if (showEndTip) {
                EventBus.getDefault().post(new CourseEndTipEvent());
            }

        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, AppLogger::logError);
    }

    /**
     * Parses a series list and stores it. The list is only written when the status is 1 and the
     * "list" array is present and non-empty.
     */
    public static void saveSeriesList(DbConnection dbConn, CourseDbConnection courseDbConn, String rsp) throws JSONException {
        ArrayList<Series> seriesList;
        Series series;
        JSONObject json = toJsonObject(rsp);
        int code = checkResult(json, dbConn);
        if (code == 1) {
            JSONArray listArray = json.optJSONArray("list");
            if (listArray != null) {

                int len = listArray.length();
                seriesList = new ArrayList<>();
                if (len != 0) {
                    JSONObject listObj;
                    JSONObject seriesObj;

                    for (int i = 0; i < len; i++) {

                        listObj = listArray.optJSONObject(i);

                        ArrayList<WebItem> webList = new ArrayList<>();
                        ArrayList<BookItem> bookList;

                        seriesObj = listObj.optJSONObject("series");

                        // Entries without a "series" object are skipped silently rather than
                        // stored as empty series.
                        if (seriesObj != null) {
                            series = parseSeries(dbConn, courseDbConn, seriesObj);
                            JSONArray bookArray = listObj.optJSONArray("book");
                            if (ItemTypes.isSubtypeEleven(series.type)) {
                                // The "web" array is read from the top-level response, not from
                                // the list entry. When it is absent, the entry's own "book" array
                                // is parsed as web items instead.
                                JSONArray webListArray = json.optJSONArray("web");
                                if (webListArray != null) {
                                    webList = parseWebList(dbConn, webListArray);
                                } else {
                                    webList = parseWebList(dbConn, bookArray);
                                }
                            }
                            // 网课列表信息
                            series.webList = webList;

                            bookList = parseAndSaveItems(dbConn, courseDbConn, bookArray);

                            series.bookList = bookList;

                            resolveBookInfo(series);
                            seriesList.add(series);
                        }
                    }
                    // Every entry is parsed before any write, so a JSONException while parsing
                    // leaves the database unchanged. Each insert loop runs in its own transaction.
                    dbConn.beginTransaction();
                    try {
                        for (Series data : seriesList) {
                            BookDao.getInstance().insertSeries(dbConn, data.id, data);
                        }
                        dbConn.setTransactionSuccessful();
                    } finally {
                        dbConn.endTransaction();
                    }

                    dbConn.beginTransaction();
                    try {
                        for (Series data : seriesList) {
                            CourseCardRepository.getInstance().insertSeriesCard(dbConn, data, false);
                        }
                        dbConn.setTransactionSuccessful();
                    } finally {
                        dbConn.endTransaction();
                    }

                    // Series cards are written again here after the per-series transaction above,
                    // so the two card insert paths both run for the same list.
                    CourseCardRepository.getInstance().insertSeriesCards(dbConn, seriesList, false);
                    // The broadcast goes out only when at least one series was actually parsed.
                    if (!seriesList.isEmpty()) {
                        // 发送广播
                        BroadcastHelper.sendSeriesChanged();
                    }
                }
            }
        }
    }

    /**
     * Inflates zlib-compressed bytes into a String, reading one byte at a time until end of
     * stream. The padded copy with a trailing zero is built but never read; the stream reads the
     * original array.
     */
    private static String inflateToString(byte[] bytes) throws IOException {
        byte[] wrappedBytes = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, wrappedBytes, 0, bytes.length);
        wrappedBytes[bytes.length] = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        InflaterInputStream iis = new InflaterInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        while (true) {
            int c = iis.read();
            if (c != -1) {
                baos.write(c);
            } else {
                break;
            }
        }
        baos.close();
        // The no-argument toString decodes with the platform default charset.
        return baos.toString();
    }

    private static void saveSiteInfo(DbConnection conn, int companyId, int oldCompanyId, String url, String metadata, String feedbackUrl, String resetPasswordUrl, String createUserUrl) {
        LocalDataStore.getInstance().saveClientSetting(conn, companyId, metadata, oldCompanyId, url, feedbackUrl, resetPasswordUrl, createUserUrl);
    }

    /**
     * Returns an empty list, never null, when "book_custom_field" is absent, so callers can
     * iterate the result directly.
     */
    private static List<CustomField> parseBookCustomFields(JSONObject json) {
        List<CustomField> customFields = new ArrayList<>();
        JSONArray customFieldArr = json.optJSONArray("book_custom_field");
        if (customFieldArr != null) {
            for (int i = 0; i < customFieldArr.length(); i++) {
                JSONObject customFieldObj = customFieldArr.optJSONObject(i);
                int companyId = customFieldObj.optInt("company_id");
                int bookFieldType = customFieldObj.optInt("book_field_type");
                String bookFieldName = customFieldObj.optString("book_field_name");
                String bookFieldProperty = customFieldObj.optString("book_field_property");
                int bookFieldOrder = customFieldObj.optInt("book_field_order");
                int bookFieldIsSystem = customFieldObj.optInt("book_field_is_system");

                CustomField customField = new CustomField(companyId, bookFieldType, bookFieldName, bookFieldProperty, bookFieldOrder, bookFieldIsSystem);

                customFields.add(customField);
            }
        }
        return customFields;
    }

    /**
     * Returns null when the status is not 1, when "org" is missing, or when any exception is
     * thrown. An empty list means the server sent an empty array.
     */
    public static List<OrgBean> parseOrgList(Pair<String, Map<String, String>> resp) {
        try {
            JSONObject json = toJsonObject(ResponseParser.decryptResponse(resp.second, resp.first));
            if (checkStatusQuietly(json) == 1) {

                JSONArray array = json.optJSONArray("org");
                if (array != null) {
                    return (List<OrgBean>) GsonUtils.fromJson(array.toString(), GsonUtils.getListType(OrgBean.class));
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        return null;
    }

    // 解析平台信息相应内容
    private static void saveAppSettings(DbConnection dbConn, AppInfoRespBean bean) {
        // The speed OSS URL is stored even when it is empty, unlike the speed and share URLs
        // below, which keep their old values when blank.
        LocalDataStore.getInstance().setSpeedOssUrl(dbConn, bean.urlConfig.speedOssUrl);
        BaseApplication.instance.appInfo.setSpeedOssUrl(bean.urlConfig.speedOssUrl);

        if (!TextUtils.isEmpty(bean.urlConfig.speedUrl)) {
            LocalDataStore.getInstance().setSpeedUrl(dbConn, bean.urlConfig.speedUrl);
            BaseApplication.instance.appInfo.setSpeedUrl(bean.urlConfig.speedUrl);
        }

        if (!TextUtils.isEmpty(bean.urlConfig.shareUrl)) {
            LocalDataStore.getInstance().setShareUrl(dbConn, bean.urlConfig.shareUrl);
            BaseApplication.instance.appInfo.setShareUrl(bean.urlConfig.shareUrl);
        }
    }

    // 解析平台信息相应内容
    private static void applyAppInfo(AppInfoRespBean bean) {
        boolean setting014 = false;
        boolean setting015 = false;

        // When there are no page settings, both flags keep their previous stored values instead of
        // resetting to false.
        if (bean.pageSettings != null && !bean.pageSettings.isEmpty()) {
            for (AppInfoRespBean.PageSetting pn : bean.pageSettings) {
                if (pn.isRecordPage()) {
                    AppSettings.setPageRecName(pn.name);
                } else if (pn.isDownloadPage()) {
                    AppSettings.setPageDisName(pn.name);
                } else if (pn.isBookshelfPage()) {
                    AppSettings.setPageBsName(pn.name);
                    BaseApplication.instance.bookshelfPageName = pn.name;
                    setting015 = true;
                } else if (pn.isRecommendPage()) {
                    AppSettings.setPagePerName(pn.name);
                } else if (pn.isLearnPage()) {
                    AppSettings.setPageLearnName(pn.name);
                    setting014 = true;
                }
            }

            // The old values are read before they are overwritten, so a change can be detected.
            // The event fires only when either flag flips.
            boolean oldSetting014 = AppSettings.isSetting014();
            boolean oldSetting015 = AppSettings.isSetting015();
            AppSettings.setSetting014(setting014);
            AppSettings.setSetting015(setting015);

            // 配置有变
            if (oldSetting014 != setting014 || oldSetting015 != setting015) {
                BaseApplication app = BaseApplication.instance;
                app.setting014 = setting014;
                app.setting015 = setting015;

                EventBus.getDefault().post(new PageSettingChangedEvent());
            }
        }
    }

    /**
     * Unlike parseCodeSafe, this propagates JSONException, and it reads the raw body without
     * decrypting it.
     */
    public static int parseCode(Pair<String, Map<String, String>> resp) throws JSONException {
        JSONObject json = toJsonObject(resp.first);
        return checkStatusQuietly(json);
    }

    public static Pair<Integer, List<CategoryChannel>> parseChannelPage(DbConnection dbConn, CourseDbConnection courseDbConn, String rsp, int apiRequestTime, int companyId, int pageType, int categoryId, String categoryName, int showType) throws JSONException {
        return parseChannelPageFull(dbConn, courseDbConn, rsp, apiRequestTime, companyId, pageType, categoryId, categoryName, false, showType);
    }

    private static void saveCourseData(CourseDbConnection courseDbConn, int courseId, ArrayList<CourseMenuItem> menuList, List<MediaItem> dataList, List<ResourceInfo> templateInfoList, List<MediaItem> examList) {
        CourseDao.getInstance().deleteCourseMenus(courseDbConn, courseId);
        if (!menuList.isEmpty()) {
            CourseDao.getInstance().insertCourseMenus(courseDbConn, menuList);
        }
        BookPlay.saveLessons(courseDbConn, courseId, dataList, examList);
        CourseTemplateDao.saveTemplates(courseDbConn, courseId, templateInfoList);
    }

    public static int parseBabyResult(DbConnection dbConn, String rsp, Map<String, String> br, BabyInfo baby) throws IOException, JSONException {
        int resultCode = checkStatusQuietly(toJsonObject(ResponseParser.decryptResponse(br, rsp)));
        if (resultCode == 1) {
            BabyDao.getInstance().saveBaby(dbConn, baby);
        }
        return resultCode;
    }

    /**
     * An apiRequestTime of -1 skips recording the request time. In the non-micro path, -2 stores
     * the series channel time for the company and page, and any other value is saved as the
     * request time itself. The micro path also needs a categoryId other than -1.
     */
    public static Pair<Integer, List<CategoryChannel>> parseChannelPageFull(DbConnection dbConn, CourseDbConnection courseDbConn, String rsp, int apiRequestTime, int companyId, int pageType, int categoryId, String categoryName, boolean isMicro, int showType) throws JSONException {
        JSONObject json = toJsonObject(rsp);
        int res = checkResult(json, dbConn);
        if (res == 1) {
            if (apiRequestTime != -1) {
                if (isMicro) {
                    if (categoryId != -1) {
                        MicroLib.getInstance().saveChannelRequestTime(companyId, pageType, categoryId, categoryName, apiRequestTime);
                    }
                } else {
                    if (apiRequestTime == -2) {
                        LocalDataStore.getInstance().saveSeriesChannelApiTime(dbConn, companyId, pageType);
                    } else {
                        LocalDataStore.getInstance().updateApiRequestTime(dbConn, apiRequestTime);
                    }
                }
            }

            applySeriesConfig(json);

            // 解析并保存栏目
            JSONArray channelArray = json.optJSONArray("channel");
            String pageName = json.optString("page_name");
            String relPageName = json.optString("rel_page_name");

            // Non-role page types use "rel_page_name"; role page types use "page_name".
            String finalPageName = !RoleChecker.isRoleHashCode(pageType) ? relPageName : pageName;
            PageNameMigrator.savePageName(companyId, pageType, finalPageName);

            ArrayList<CategoryChannel> list = parseChannelList(dbConn, courseDbConn, channelArray, companyId, pageType, categoryId, categoryName, showType);

            // The list is non-null only on success; for any other status the pair carries null.
            return new Pair<>(res, list);
        }
        return new Pair<>(res, null);
    }

    public static int parseUserResult(String resp, Map<String, String> br) throws IOException, JSONException {

        JSONObject json = toJsonObject(ResponseParser.decryptResponse(br, resp));
        int resultCode = checkStatusQuietly(json);
        if (resultCode == 1) {
            saveUserInfo(json);
            EventBus.getDefault().post(new RechargeResultEvent(true, null));
        }
        return resultCode;
    }

    /**
     * A null user is ignored, so the current session user is never cleared through this path.
     */
    private static void setCurrentUser(UserInfo userInfo) {
        // 把user保存到单例中
        if (null != userInfo) {
            BaseApplication.instance.setUser(userInfo);
        }
    }

    @SuppressLint("CheckResult")
    public static List<DictReport> parseDictReports(Pair<String, Map<String, String>> resp, String userId, String placardId) throws IOException, JSONException {
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(resp.second, resp.first));
        if (checkStatusQuietly(json) == 1) {
            JSONArray array = json.optJSONArray("book");
            if (array != null) {
                // getUser() must be non-null here, or this throws.
                int currentUserId = BaseApplication.instance.getUser().id;
                List<DictReport> results = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonItem = array.optJSONObject(i);
                    int bookId = jsonItem.optInt("web_service_id");
                    int resType = jsonItem.optInt("web_service_type");

                    // Each report is fetched asynchronously, and the list is returned without
                    // waiting. It may be empty or only partly filled when the caller reads it, and
                    // it is added to from the callback threads.
                    ApiRequests.getServiceInfo(currentUserId, bookId, resType)
                            .subscribe((resp1, throwable) -> {
                                if (resp1 != null) {
                                    DictReport result = parseDictReport(resp1, bookId, resType, userId, placardId);
                                    results.add(result);
                                }

                                if (throwable != null) {
                                    AppLogger.logError(throwable);
                                }
                            });
                }
                return results;
            }
        }
        return null;
    }

    /**
     * Returns null when the status is not 1 or "info" is missing.
     */
    private static DictReport parseDictReport(Pair<String, Map<String, String>> resp, int bookId, int resType, String userId, String placardId) throws IOException, JSONException {
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(resp.second, resp.first));
        DictReport result = null;
        if (checkStatusQuietly(json) == 1) {
            JSONObject jsonInfo = json.optJSONObject("info");
            if (jsonInfo != null) {
                String content = jsonInfo.optString("title");
                String newContent = jsonInfo.optString("contents");
                long time = jsonInfo.optLong("createdate");
                result = new DictReport(userId, placardId, bookId, resType, content, newContent, time);
            }
        }
        return result;
    }

    public static OrderInfo parseOrder(DbConnection dbConn, String rsp, int ItemId, String bookName, int resType, int companyId, String bookIntro, int payMask, AccessInfo accessInfo, String bookCover, String bookAuthor, String provider, String categoryList, int bookSize, Map<String, String> br, String couponName, int quantity, boolean skipCoupon, String from) throws IOException, JSONException {
        // With no logged-in user, no order is built, whatever the response says.
        if (BaseApplication.instance.getUser() == null) {
            return null;
        }
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(br, rsp));
        int resultCode = handleStatusCode(dbConn, json, true, false);
        // Code 4005 is handled like success, but the order is forced to paid and the pay date is
        // taken from "buy_time" instead of "timeStamp".
        if (resultCode == 1 || resultCode == 4005) {
            int itemId, itemType;
            // When either the item id or the type is -1, the item id, item type and company id all
            // come from the response, replacing the companyId argument.
            if (ItemId == -1 || resType == -1) {
                itemId = json.optInt("itemId");
                itemType = json.optInt("itemType");
                companyId = json.optInt("companyId");
            } else {
                itemId = ItemId;
                itemType = resType;
            }

            int status = json.optInt("payed");
            // Only "payed" equal to 2 counts as paid; the order stores 2 for paid and 0 otherwise.
            boolean isPay = status == 2;

            if (resultCode == 4005) {
                isPay = true;
            }

            // Missing prices default to -1, so a real zero price can be told apart from an absent
            // one.
            double price_total = json.optDouble("totalPrice", -1);
            double price = json.optDouble("price", -1);
            double payWallet = json.optDouble("payWallet", -1);

            String orderOutTradeNo = json.optString("orderNo");

            long pay_date;

            if (resultCode == 4005) {
                pay_date = json.optLong("buy_time", -1);
            } else {
                pay_date = (json.optLong("timeStamp", -1));
            }

            int payType = json.optInt("payMethod", -1);
            // 支付宝key
            String partnerId = json.optString("partnerId");
            String sign = json.optString("signStr");
            String paramsStr = json.optString("paramStr");
            String itemName = json.optString("subject");
            String itemDesc = json.optString("body");
            String serviceName = json.optString("service");
            String language = json.optString("charset");
            String signType = json.optString("signType");
            String notifyUrl = json.optString("notifyUrl");
            String businessType = json.optString("paymentType");
            String sellerId = json.optString("sellerId");
            String ItBPay = json.optString("itBPay");

            // 微信key
            String order_str_wx = json.optString("noncestr");
            String prepay_id_wx = json.optString("prepayId");
            String package_wx = json.optString("packageStr");

            int payWay = json.optInt("payWay", 1);
            String userId = json.optString("userId");
            String companyIdStr = json.optString("companyId");
            String resTypeStr = json.optString("itemType");
            String itemIdStr = json.optString("itemId");
            String bookPeriodId = json.optString("itemPeriodId");
            String token = json.optString("token");
            String appId = json.optString("appId");
            String cId = json.optString("c_id");
            String dId = json.optString("d_id");
            String startTime = json.optString("start_time");
            String endTime = json.optString("end_time");
            String distributorId = json.optString("distributor_id");
            String promotionId = json.optString("promotion_id");
            return new OrderInfo(itemId, bookName, itemType, companyId, bookIntro, payMask, accessInfo, bookCover, bookAuthor, provider, categoryList, bookSize, isPay ? 2 : 0, price_total, orderOutTradeNo, pay_date, 0, 0, payType, partnerId, sign, itemName, itemDesc, serviceName, language, signType, notifyUrl, businessType, sellerId, ItBPay, order_str_wx, prepay_id_wx, package_wx, paramsStr, payWay, userId, companyIdStr, resTypeStr, itemIdStr, bookPeriodId, token, appId, cId, dId, startTime, endTime, distributorId, promotionId, price, payWallet, couponName, quantity, skipCoupon, from);
        } else {
            return null;
        }

    }

    private static void saveUserInfo(JSONObject json) {
        JSONObject userObj = json.optJSONObject("user");
        if (userObj != null) {
            // The parse time is passed to parseUser so the saved user records when it was fetched.
            long currentTime = System.currentTimeMillis();
            UserInfo userInfo = parseUser(userObj, currentTime);
            // The in-memory user is set before it is persisted, so anything reading
            // BaseApplication right away sees the new user.
            setCurrentUser(userInfo);
            UserSession.saveUser(userInfo);
        }
    }

    public static void handlePromoResult(DbConnection dbConn, String rsp, Map<String, String> br, PromoInfo bean) throws IOException, JSONException {
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(br, rsp));
        int resultCode = checkStatusQuietly(json);
        if (resultCode == 1) {
            // The amount is zeroed before saving. A logged-in user is required, or getUser().id
            // throws.
            bean.amount = 0.0;
            PromoDao.getInstance().savePromo(dbConn, bean, BaseApplication.instance.getUser().id);
            EventBus.getDefault().post(new PromoResultEvent(true));
        } else {
            EventBus.getDefault().post(new PromoResultEvent(false));
        }
    }

    public static OrderInfo parseRechargeOrder(DbConnection dbConn, String rsp, Map<String, String> br, RechargeProduct product) throws IOException, JSONException {
        BaseApplication app = BaseApplication.instance;
        AppInfo appInfo = app.appInfo;
        // 99 is the type passed for recharge items. Because ItemId is -1, the item id, type and
        // company id are always read from the response.
        return parseOrder(dbConn, rsp, -1, product.name, 99, appInfo.companyId, appInfo.companyIdentifier, app.getUser().id, null, null, null, null, null, -1, br, "", 1, false, null);
    }

    public static DictBook parseDictBook(Pair<String, Map<String, String>> resp) {
        try {
            String json = ResponseParser.decryptResponse(resp.second, resp.first);
            if (checkStatusQuietly(toJsonObject(json)) == 1) {
                // The whole decrypted response is mapped onto DictBook, not a nested object. The
                // result is null when the status is not 1 or decryption fails.
                return GsonUtils.fromJson(json, DictBook.class);
            }
        } catch (IOException | JSONException e) {
            AppLogger.logError(e);
        }
        return null;
    }

}
