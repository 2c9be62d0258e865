package com.bravano.vvportal.response2;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.course.datasource.local.CourseLocal;
import com.bravano.vvportal.database.core.connection.DbConnection;
import com.bravano.vvportal.database.dao.main.AppItemDao;
import com.bravano.vvportal.database.dao2.BabyDao;
import com.bravano.vvportal.database.dao.main.BabyInfoDao;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao.main.ChannelConfigDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.dao.main.ModuleConfigDao;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.event.ServerSyncEvent;
import com.bravano.vvportal.goods.bean.GoodsBuyItem;
import com.bravano.vvportal.login.bean.PhoneKeyResult;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.AppInfoCache;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.User;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.prefs.UrlSettings;
import com.bravano.vvportal.prefs.VersionSettings;
import com.bravano.vvportal.promo.bean.PromoAccount;
import com.bravano.vvportal.promo.bean.PromoRecord;
import com.bravano.vvportal.promo.dao.CashRecordDao;
import com.bravano.vvportal.promo.dao.PromoAccountDao;
import com.bravano.vvportal.promo.dao.RebateRecordDao;
import com.bravano.vvportal.recharge.CoinListEvent;
import com.bravano.vvportal.recharge.CoinTier;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.qr.AppInitializer;
import com.bravano.vvportal.util.AppTypes;
import com.bravano.vvportal.qr.ItemTypes;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    private static ArrayList<AccessInfo> parseGoodsList(JSONArray jsonArray) {
        ArrayList<AccessInfo> accessItem = new ArrayList<>();
        if (jsonArray == null) return accessItem;
        int size = jsonArray.length();
        if (size == 0) return accessItem;
        for (int i = 0; i < size; i++) {
            // optJSONObject returns null for a non-object entry, and the next line would then
            // throw a NullPointerException rather than skip it.
            JSONObject jo = jsonArray.optJSONObject(i);
            int target_id = jo.optInt("id");
            int item_id = jo.optInt("item_id");
            int type = ItemTypes.normalizeType(jo.optInt("item_type"));
            int is_active = jo.optInt("is_active");
            int use_period_status = jo.optInt("use_period_status");
            int use_period = jo.optInt("use_period");
            long pre_sale_start = jo.optLong("pre_sale_start");
            long pre_sale_end = jo.optLong("pre_sale_end");
            // Integer.MIN_VALUE marks a missing "payed" field so it can be told apart from an
            // explicit 0.
            int payed = jo.optInt("payed", Integer.MIN_VALUE);
            // -1 marks a missing buy time or period; optLong would otherwise yield 0, which looks
            // like a real epoch value.
            long buy_time = jo.optLong("buy_time", -1L);
            long buy_period_start = jo.optLong("buy_period_start", -1L);
            long buy_period = jo.optLong("buy_period", -1L);
            // Any value other than exactly 1, including a missing field read as 0, counts as out
            // of date.
            boolean is_out_of_date = is_active != 1;
            int discount_status = jo.optInt("discount_status");
            long discount_end = jo.optLong("discount_end");
            long discount_start = jo.optLong("discount_start");
            // optDouble returns NaN, not 0, when a key is absent, so price fields may carry NaN
            // downstream.
            double discount_price = jo.optDouble("discount_price");
            double base_price = jo.optDouble("base_price");
            double real_price = jo.optDouble("real_price");
            int charge = jo.optInt("charge");
            // The key is read as "discont_rate" exactly as the server sends it; correcting the
            // spelling would always yield NaN.
            double discount_rate = jo.optDouble("discont_rate");
            int item_source = jo.optInt("item_source");
            String itemMemo = jo.optString("item_memo");
            int item_trial = jo.optInt("item_trial");
            int sale_channel = jo.optInt("sale_channel");
            int sale_part_status = jo.optInt("sale_part_status");
            int sale_whole_status = jo.optInt("sale_whole_status");
            long update_time = jo.optLong("update_time");

            // Sale-part values default to 0 when "sale_part_param" is absent, while team-buying
            // values below default to -1.
            int salePartPeriodStatus = 0;
            int salePartPeriodDays = 0;
            long salePartPeriodStart = 0;
            long salePartPeriodEnd = 0;
            double salePartRealPrice = 0.0d;
            int salePartDiscountStatus = 0;
            double salePartDiscountPrice = 0.0d;
            long salePartDiscountStart = 0;
            long salePartDiscountEnd = 0;
            JSONObject jsonSalePartParam = jo.optJSONObject("sale_part_param");
            if (jsonSalePartParam != null) {
                salePartPeriodStatus = jsonSalePartParam.optInt("period_status");
                salePartPeriodDays = jsonSalePartParam.optInt("period_days");
                salePartPeriodStart = jsonSalePartParam.optLong("period_start");
                salePartPeriodEnd = jsonSalePartParam.optLong("period_end");
                salePartRealPrice = jsonSalePartParam.optDouble("real_price");
                salePartDiscountStatus = jsonSalePartParam.optInt("discount_status");
                salePartDiscountPrice = jsonSalePartParam.optDouble("discount_price");
                salePartDiscountStart = jsonSalePartParam.optLong("discount_start");
                salePartDiscountEnd = jsonSalePartParam.optLong("discount_end");
            }

            ArrayList<GoodsBuyItem> goodsBuyItems = new ArrayList<>();
            JSONArray arrGoodsBuy = jo.optJSONArray("buy_list");
            if (arrGoodsBuy != null) {
                if (arrGoodsBuy.length() != 0) {
                    int buyCount = arrGoodsBuy.length();
                    for (int k = 0; k < buyCount; k++) {
                        JSONObject joBuy = arrGoodsBuy.optJSONObject(k);

                        int buyTargetId = joBuy.optInt("target_id");
                        int buyTargetType = joBuy.optInt("target_type");
                        double buyPrice = joBuy.optDouble("buy_price");
                        int buyAppId = joBuy.optInt("buy_app_id");
                        long buyBuyTime = joBuy.optLong("buy_time");
                        long buyBuyStart = joBuy.optLong("buy_period_start");
                        long buyBuyPeriod = joBuy.optLong("buy_period");
                        // A missing part/whole status defaults to 1, the same default
                        // parseItemInfo uses.
                        int buyWholePartStatus = joBuy.optInt("buy_part_whole_status", 1);
                        String lessonId = "";
                        JSONObject jsonItemBuyPartParam = joBuy.optJSONObject("buy_part_param");
                        if (jsonItemBuyPartParam != null) {
                            lessonId = jsonItemBuyPartParam.optString("lesson_id");
                        }

                        int buyTeamBuyingStatus = joBuy.optInt("buy_team_buying_status", 0);
                        // A missing team status defaults to 2 and a missing team-buying status to
                        // 0; the -1 values that follow stay only when "buy_team_buying_param" is
                        // absent.
                        int buyTeamStatus = joBuy.optInt("buy_team_status", 2);
                        double teamBuyingPrice = -1d;
                        int teamBuyingTimes = -1;
                        int teamBuyingTotal = -1;
                        long teamEndTime = -1L;
                        int teamCurrId = -1;
                        int teamCurrCnt = -1;
                        JSONObject buyTeamParamsJo = joBuy.optJSONObject("buy_team_buying_param");
                        if (buyTeamParamsJo != null) {
                            teamBuyingPrice = buyTeamParamsJo.optDouble("team_buying_price");
                            teamBuyingTimes = buyTeamParamsJo.optInt("team_buying_times");
                            teamBuyingTotal = buyTeamParamsJo.optInt("team_buying_total");
                            teamEndTime = buyTeamParamsJo.optLong("team_end");
                            teamCurrId = buyTeamParamsJo.optInt("team_id");
                            teamCurrCnt = buyTeamParamsJo.optInt("team_cnt");
                        }

                        // Computed from the buy window and team end time, so it must run after the
                        // team parameters are read.
                        boolean teamBuyingOutOfDate = PayHelper.checkTeamBuyingOutOfDate(buyBuyTime, buyBuyStart, buyBuyPeriod, teamEndTime, buyTeamStatus, buyTeamBuyingStatus);

                        GoodsBuyItem goodsBuyItem = new GoodsBuyItem(buyBuyTime, buyBuyStart, buyBuyPeriod, buyWholePartStatus, lessonId, teamBuyingOutOfDate, buyTeamBuyingStatus, buyTeamStatus, teamBuyingPrice, teamBuyingTimes, teamBuyingTotal, teamEndTime, teamCurrId, teamCurrCnt, buyPrice, buyAppId, buyTargetId, buyTargetType);
                        goodsBuyItems.add(goodsBuyItem);
                    }
                }
            }

            int bookTeamBuyingStatus = jo.optInt("team_buying_status", 0);
            double bookTeamBuyingPrice = -1d;
            int bookTeamBuyingTimes = -1;
            int bookTeamBuyingTotal = -1;
            JSONObject bookTeamBuyingParamJo = jo.optJSONObject("team_buying_param");
            if (bookTeamBuyingParamJo != null) {
                bookTeamBuyingPrice = bookTeamBuyingParamJo.optDouble("team_buying_price");
                bookTeamBuyingTimes = bookTeamBuyingParamJo.optInt("team_buying_times");
                bookTeamBuyingTotal = bookTeamBuyingParamJo.optInt("team_buying_total");
            }

            AccessInfo accessInfo = new AccessInfo(target_id,
                    item_id,
                    type,
                    use_period_status,
                    use_period,
                    pre_sale_start,
                    pre_sale_end,
                    is_active,
                    discount_start,
                    discount_end,
                    discount_price,
                    real_price,
                    base_price,
                    payed,
                    is_out_of_date,
                    charge,
                    discount_status,
                    itemMemo,
                    item_source,
                    item_trial,
                    sale_channel,
                    sale_part_status,
                    sale_whole_status,
                    update_time,
                    salePartPeriodStatus,
                    salePartPeriodDays,
                    salePartPeriodStart,
                    salePartPeriodEnd,
                    salePartRealPrice,
                    salePartDiscountPrice,
                    salePartDiscountStatus,
                    salePartDiscountStart,
                    salePartDiscountEnd,
                    goodsBuyItems,
                    buy_time,
                    buy_period_start,
                    buy_period,
                    bookTeamBuyingStatus,
                    bookTeamBuyingPrice,
                    bookTeamBuyingTimes,
                    bookTeamBuyingTotal,
                    discount_rate);
            // Each entry is logged before it is added, so every parsed item is logged even if a
            // later entry throws.
            PayHelper.logAccessInfo(accessInfo);
            accessItem.add(accessInfo);
        }
        return accessItem;
    }

    public static String fetchBody(String url, Map<String, String> params) throws IOException {
        return decryptResponse(params, url);
    }

    private static PurchaseItem parseItemInfo(DbConnection db, JSONObject jsonObject, int source, boolean checkSameCompanyId) {
        // 商品是否属于当前公司
        int buyCompanyId = jsonObject.optInt("item_buy_company_id");

        // 要判断商品属于当前公司 但是不属于 直接返回null
        // 不需要判断属于哪个公司的情况下 即使不属于 也照常处理
        if (checkSameCompanyId && buyCompanyId != BaseApplication.appState.userSession.companyId)
            return null;

        int type = ItemTypes.normalizeType(jsonObject.optInt("item_type"));
        // Type 20 items take a different path below: no access record is built or written,
        // accessInfo stays null and couldReadWithoutWifi stays false.
        boolean checkPeriod = ItemTypes.isType20(type);

        int bookType = jsonObject.optInt("item_book_type");
        String identifier = jsonObject.optString("item_identifier");
        int companyId = jsonObject.optInt("item_company_id");
        String companyIdentifier = jsonObject.optString("item_company_identifier");
        int bookId = jsonObject.optInt("item_id");
        String name = jsonObject.optString("item_name");
        String cover = jsonObject.optString("item_cover");
        String author = jsonObject.optString("item_author");
        String category = jsonObject.optString("item_category");
        long buyTime = jsonObject.optLong("item_buy_time", -1L);
        int expendOnId = jsonObject.optInt("item_buy_period_id");
        int accessIsActive = jsonObject.optInt("item_is_active");
        int accessUsePeriodStatus = jsonObject.optInt("item_valid_status");
        int accessUsePeriod = jsonObject.optInt("item_valid_period");
        long accessPeriodStart = jsonObject.optLong("item_valid_start", -1L);
        long accessPeriodEnd = jsonObject.optLong("item_valid_end", -1L);
        long catalogPeriodStart = jsonObject.optLong("item_buy_period_start", -1L);
        long catalogPeriod = jsonObject.optLong("item_buy_period", -1L);

        int buyAppId = jsonObject.optInt("buy_app_id");
        int bookBuyPartWholeStatus = jsonObject.optInt("item_buy_part_whole_status", 1);
        double bookPrice = jsonObject.optDouble("item_buy_price");
        String lessonId = "";
        JSONObject jsonItemBuyPartParam = jsonObject.optJSONObject("item_buy_part_param");
        if (jsonItemBuyPartParam != null) {
            lessonId = jsonItemBuyPartParam.optString("lesson_id");
        }

        int purchaseTeamBuyingStatus = jsonObject.optInt("buy_team_buying_status", 0);
        int purchaseTeamStatus = jsonObject.optInt("buy_team_status", 2);
        double purchaseTeamBuyingPrice = -1d;
        int purchaseTeamBuyingTimes = -1;
        int purchaseTeamBuyingTotal = -1;
        long purchaseTeamEndTime = -1L;
        int purchaseTeamCurrId = -1;
        int purchaseTeamCurrCnt = -1;
        JSONObject purchaseTeamBuyingParamJo = jsonObject.optJSONObject("buy_team_buying_param");
        if (purchaseTeamBuyingParamJo != null) {
            purchaseTeamBuyingPrice = purchaseTeamBuyingParamJo.optDouble("team_buying_price");
            purchaseTeamBuyingTimes = purchaseTeamBuyingParamJo.optInt("team_buying_times");
            purchaseTeamBuyingTotal = purchaseTeamBuyingParamJo.optInt("team_buying_total");
            purchaseTeamEndTime = purchaseTeamBuyingParamJo.optLong("team_end");
            purchaseTeamCurrId = purchaseTeamBuyingParamJo.optInt("team_id");
            purchaseTeamCurrCnt = purchaseTeamBuyingParamJo.optInt("team_cnt");
        }

        AccessInfo accessInfo = null;
        boolean couldReadWithoutWifi = false;
        // 20类型 不写入access数据库
        if (!checkPeriod) {
            // Argument order differs from the goods-list constructor: expendOnId is the record id,
            // and the buy time and catalog period take the discount slots.
            accessInfo = new AccessInfo(expendOnId, bookId, type, accessUsePeriodStatus, accessUsePeriod, accessPeriodStart, accessPeriodEnd, accessIsActive, buyTime, catalogPeriodStart, catalogPeriod, -1.0);
            // The access row is written as a side effect of parsing, so parsing the same item
            // twice writes it twice through insertAccess.
            BookDao.getInstance().insertAccess(db, new ContentValues(), accessInfo);
            couldReadWithoutWifi = PayHelper.checkTeamBuyingOutOfDate(buyTime, catalogPeriodStart, catalogPeriod, purchaseTeamEndTime, purchaseTeamStatus, purchaseTeamBuyingStatus);
        }
        // Price is fixed at 0.0 and the slot after category is 0 with null; only bookPrice carries
        // the amount paid.
        return new PurchaseItem(bookId, identifier, companyId, companyIdentifier, buyCompanyId, type, source, bookType, name, 0.0, cover, author, category, 0, null, buyTime, catalogPeriodStart, catalogPeriod, accessInfo, couldReadWithoutWifi, buyAppId, lessonId, bookBuyPartWholeStatus, bookPrice, purchaseTeamBuyingStatus, purchaseTeamStatus, purchaseTeamBuyingPrice, purchaseTeamBuyingTimes, purchaseTeamBuyingTotal, purchaseTeamEndTime, purchaseTeamCurrId, purchaseTeamCurrCnt, accessIsActive);
    }

    public static CourseLocal parseCollectionCount(Pair<String, Map<String, String>> pair, int courseId, int lessonId) {
        try {
            JSONObject jsonObject = toJsonObject(pair.first);
            // Returns null for any status other than 1, a missing "collectionCntInfo" or "list",
            // or a JSON error.
            if (checkStatusQuietly(jsonObject) == 1) {
                JSONObject jsonCount = jsonObject.optJSONObject("collectionCntInfo");
                if (jsonCount != null) {
                    // Placeholders are filled in the URL template: the app id is fixed and the
                    // platform slot is set to 2; the result is then split into a card URL and a
                    // wrong-answer URL.
                    String url = jsonCount.optString("url", "").replace("{app_id}", String.valueOf(1475918356))
                            .replace("{ios:1 a:2}", "2");
                    String cardUrl = url.replace("{w or c}", "c");
                    String wrongUrl = url.replace("{w or c}", "w");
                    JSONObject jsonList = jsonCount.optJSONObject("list");
                    if (jsonList != null) {
                        int card = jsonList.optInt("card");
                        int test = jsonList.optInt("test");
                        int wrongTest = jsonList.optInt("wrongTest");
                        return new CourseLocal(courseId, lessonId, card, test, wrongTest, cardUrl, wrongUrl);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logError(e);
        }
        return null;
    }

    private static void addItems(DbConnection db, ArrayList<PurchaseItem> accessItem, JSONArray jsonArray, int source, boolean checkSameCompanyId) throws JSONException {
        if (jsonArray == null) return;
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            // The flag is passed negated, so callers set checkSameCompanyId to skip the company
            // filter and clear it to enforce it; items from another company then come back null
            // and are dropped here.
            PurchaseItem item = parseItemInfo(db, jo, source, !checkSameCompanyId);
            // Duplicates are skipped using PurchaseItem.equals, so the first occurrence wins and
            // order of the array is kept.
            if (item != null && !accessItem.contains(item)) accessItem.add(item);
        }
    }

    public static AppInfoRespBean parseAppInfo(DbConnection db, String url, Map<String, String> headers) throws IOException, JSONException {
        AppInfoRespBean bean = parseAppInfoBean(decryptResponse(headers, url));
        applyServerTimeOffset(bean);
        handleCommonResponse(bean);
        if (bean.isSuccess()) {
            // Stored in seconds, not milliseconds.
            AppSettings.saveAppInfoTime(System.currentTimeMillis() / 1000L);
            int appType = bean.appType;
            // 类型需要子类型时子类型必须有效 且公司标识不能为空
            if (appType != -1 && (!AppTypes.needsSubType(appType) || bean.appSubType != -1) && !TextUtils.isEmpty(bean.companyInfo.identifier)) {
                prepareAppInfo(bean);
                processAppConfig(bean);
                // The type is resolved after prepareAppInfo and processAppConfig, which still see
                // the raw type; everything stored afterwards sees the resolved one.
                bean.appType = AppInitializer.resolveAppType(bean.appType, bean.appSubType);
                storeAppInfo(db, bean);
                AppSettings.saveAppInfo(bean);
                AppInfoCache.update(bean);
                VersionSettings.saveVersion(getVersionCode(bean), bean.versionName);
                AppItemDao.getInstance().save(db, bean.appList);
                UrlSettings.saveResourceUrl(bean.urlInfo.resourceUrl);
                UrlSettings.saveBaseUrl(bean.urlInfo.baseUrl);
                UrlSettings.saveShareUrl(bean.urlInfo.shareUrl);
                BaseApplication.appState.userSession.setAppInfo(bean.appList, bean.urlInfo);
                processAppItems(bean.appList);
                ChannelConfigDao.getInstance().save(db, bean.channelConfigs);
                BaseApplication.appState.userSession.setChannelConfigs(bean.channelConfigs);
                ModuleConfigDao.getInstance().save(db, bean.moduleConfigs);
                BaseApplication.appState.userSession.setModuleConfigs(bean.moduleConfigs);
                AppSettings.setAppInfoLoaded();
            } else {
                bean.status = Integer.MIN_VALUE;
            }
        }
        return bean;
    }

    // 返回 [0] 用户 [1] 状态码
    public static Object[] parseUserResult(Map<String, String> headers, String url) throws IOException, JSONException {
        Object[] result = new Object[2];
        JSONObject jsonObject = toJsonObject(decryptResponse(headers, url));
        int status = checkStatusQuietly(jsonObject);
        User user;
        // Status 1216 is treated like success here: a user is parsed and returned together with
        // that status.
        if (status != 1 && status != 1216) {
            user = null;
        } else {
            user = parseUser(jsonObject.optJSONObject("user"), System.currentTimeMillis());
            // Also requires "user" in the response; parseUser is given null when it is absent.
            user.savedAccount = user.account;
        }
        result[0] = user;
        result[1] = status;
        return result;
    }

    private static void processAppItems(List<AppInfoRespBean.AppItem> list) {
        if (!list.isEmpty()) {
            // 第一个立即处理 其余放到后台线程
            processAppItem(list.get(0));
            BaseApplication.appState.executor.execute(() -> {
                for (int i = 1; i < list.size(); i++) {
                    processAppItem(list.get(i));
                }
            });
        }
    }

    public static BabyInfo parseBabyInfo(DbConnection db, String url, Map<String, String> headers) throws IOException,
            JSONException {
        JSONObject jsonObject = toJsonObject(decryptResponse(headers, url));
        int status = checkStatusQuietly(jsonObject);
        GrowthRecord latestRecord = null;
        BabyInfo babyInfo = null;
        if (status == 1) {
            JSONArray jsonRecords = jsonObject.optJSONArray("growth_record");
            JSONObject jsonInfo = jsonObject.optJSONObject("info");
            if (jsonInfo != null) {
                List<GrowthRecord> records = parseGrowthRecords(jsonRecords);
                if (!records.isEmpty()) {
                    // After sorting, the first record is taken as the latest, so this depends on
                    // GrowthRecord's natural order.
                    Collections.sort(records);
                    latestRecord = records.get(0);
                }
                babyInfo = parseBaby(jsonInfo, latestRecord);
                // Records are saved only when "info" is present; growth records without info are
                // ignored.
                BabyInfoDao.getInstance().save(db, babyInfo);
                BabyDao.getInstance().saveGrowthRecords(db, records);
            }
        }
        return babyInfo;
    }

    public static void parsePromoAccount(DbConnection db, String url, Map<String, String> headers) throws IOException, JSONException {
        JSONObject jsonObject = toJsonObject(decryptResponse(headers, url));
        if (checkResult(jsonObject, db) == 1) {
            LocalDataStore.getInstance().updateApiRequestTime(db, 10);
            double remainderAmount = jsonObject.optDouble("remainder_amount");
            double rebateTotal = jsonObject.optDouble("rebate_total");
            double cashTotal = jsonObject.optDouble("cash_total");
            double thisMonthRebate = jsonObject.optDouble("this_month_rebate");
            PromoAccount account = new PromoAccount(remainderAmount, rebateTotal,
                    cashTotal, thisMonthRebate);
            // The current user is read three times; all three saves assume the same logged-in
            // user.
            PromoAccountDao.getInstance().save(db, account, BaseApplication.appState.getUser().id);
            List<PromoRecord> rebateList = parseRebateList(jsonObject);
            List<PromoRecord> cashList = parseCashList(jsonObject);
            RebateRecordDao.getInstance().save(db, rebateList, BaseApplication.appState.getUser().id);
            CashRecordDao.getInstance().save(db, cashList, BaseApplication.appState.getUser().id);
        }
        // The sync event is posted whatever the result, including failure, so listeners must not
        // assume new data.
        EventBus.getDefault().post(new ServerSyncEvent());
    }

    /**
     * Adds the identifier and its position only once per book; the trailing comma is left for the
     * caller to strip.
     */
    private static void appendItemKey(boolean needAppend, StringBuilder builder, HashMap<String, Integer> map, boolean alreadyAdded, int position, BookEntry book) {
        if (needAppend && !alreadyAdded) {
            builder.append(book.identifier);
            builder.append(",");
            map.put(book.identifier, position);
        }
    }

    public static void parseSeriesBookIds(DbConnection db, String body, SparseArray<Series> seriesArray) throws JSONException {
        JSONObject jsonObject = toJsonObject(body);
        if (checkResult(jsonObject, db) == 1) {
            LocalDataStore.getInstance().updateApiRequestTime(db, 7);
            JSONArray jsonResult = jsonObject.optJSONArray("result");
            if (jsonResult != null) {
                int length = jsonResult.length();
                if (length != 0) {
                    HashMap<String, String> companyIds = new HashMap<>();
                    HashMap<String, String> companyIdentifiers = new HashMap<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonSeries = jsonResult.optJSONObject(i);
                        if (jsonSeries != null) {
                            int seriesId = jsonSeries.optInt("series_id");
                            String thumbnail = jsonSeries.optString("thumbnail");
                            // getJSONArray throws when "book_ids" is missing, which aborts the
                            // whole loop, unlike the opt calls around it.
                            JSONArray jsonBookIds = jsonSeries.getJSONArray("book_ids");
                            Series series = seriesArray.get(seriesId);
                            StringBuilder builder = new StringBuilder();
                            ArrayList<String> newBookIds = new ArrayList<>();
                            // 本地系列中还没有的书本数量
                            int newCount = 0;
                            if (jsonBookIds != null) {
                                int bookCount = jsonBookIds.length();
                                for (int k = 0; k < bookCount; k++) {
                                    String bookId = jsonBookIds.optString(k);
                                    if (!TextUtils.isEmpty(bookId)) {
                                        builder.append(bookId);
                                        builder.append(",");
                                        // Books are counted as new only when the series is already
                                        // known locally; for an unknown series newCount stays 0.
                                        if (series != null && !series.bookIds.contains(bookId)) {
                                            newCount++;
                                            newBookIds.add(bookId);
                                        }
                                    }
                                }
                            }
                            String bookIds;
                            if (builder.length() > 0) {
                                // Drops the trailing comma, so "3,7," becomes "3,7".
                                builder.deleteCharAt(builder.length() - 1);
                                bookIds = builder.toString();
                            } else {
                                bookIds = "";
                            }
                            CourseCardRepository repository = CourseCardRepository.getInstance();
                            BannerItem item = series;
                            // The company info is recorded only when the update reports true and
                            // the series exists locally.
                            if (repository.updateSeriesBooks(db, seriesId, thumbnail, false, bookIds, newCount, newBookIds) && item != null) {
                                companyIds.put(String.valueOf(seriesId), String.valueOf(item.companyId));
                                companyIdentifiers.put(String.valueOf(seriesId), String.valueOf(item.companyIdentifier));
                            }
                        }
                    }
                    // Logging happens once, after the loop, covering all series that changed.
                    if (!companyIds.isEmpty() && !companyIdentifiers.isEmpty()) {
                        DetailLogger.logSeriesBooks(companyIds, companyIdentifiers);
                    }
                }
            }
        }
    }

    public static void parseCoinList(String body) {
        List<CoinTier> tiers = new ArrayList<>();
        try {
            JSONObject jsonObject = toJsonObject(body);
            if (checkStatusQuietly(jsonObject) == 1) {
                JSONArray jsonCoins = jsonObject.optJSONArray("coin");
                if (jsonCoins != null) {
                    for (int i = 0; i < jsonCoins.length(); i++) {
                        JSONObject jsonCoin = jsonCoins.optJSONObject(i);
                        // A non-object entry gives null here and throws; the catch below then
                        // reports failure for the whole list.
                        String tierId = jsonCoin.optString("apple_price_tier_id");
                        String tierValue = jsonCoin.optString("apple_price_tier_value");
                        tiers.add(new CoinTier(tierId, tierValue));
                    }
                }
                // Coin info is saved before the success event is posted, so listeners can read it.
                saveCoinInfo(jsonObject);
                EventBus.getDefault().post(new CoinListEvent(true, tiers));
            } else {
                EventBus.getDefault().post(new CoinListEvent(false, null));
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            EventBus.getDefault().post(new CoinListEvent(false, null));
        }
    }

    private static void refreshLocalData(DbConnection db) {
        try {
            clearLocalData(db);
        } catch (Exception e) {
            AppLogger.logError(e);
            // The user record is cleared only when clearing local data fails; the change broadcast
            // is sent either way.
            saveUserRecord(null);
        }
        BroadcastHelper.notifyChanged();
    }

    public static ApiResult parseLoginState(DbConnection db, String url, Map<String, String> headers) throws IOException, JSONException {
        String body = fetchBody(url, headers);
        JSONObject jsonObject = toJsonObject(body);
        int status = checkResult(jsonObject, db);
        ApiResult state;
        // 成功
        if (status == 1) {
            // Only status 1 carries a phone key; any other status is turned into an error result.
            String phonekey = jsonObject.optString("phonekey");
            state = new PhoneKeyResult(status, phonekey);
        } else {
            state = parseErrorResponse(jsonObject);
        }
        return state;
    }
}
