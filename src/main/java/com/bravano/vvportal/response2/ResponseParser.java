package com.bravano.vvportal.response2;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import cn.touchv.aGM4nb2.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.db.relation.BookTrialRelation;
import com.bravano.vvportal.microlib.db.relation.MicroLib;
import com.bravano.vvportal.microlib.db.relation.MicroLibCategoryRelation;
import com.bravano.vvportal.microlib.db.relation.MicroLibGroupRelation;
import com.bravano.vvportal.microlib.event.CategoryListEvent;
import com.bravano.vvportal.microlib.event.GroupEvent;
import com.bravano.vvportal.microlib.model.CategoryNode;
import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.microlib.model.MicroGroup;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.BookTrial;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.promo.event.PromoImageEvent;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.qr.QrCodeHandler;
import com.bravano.vvportal.vip.VipCard;
import com.bravano.vvportal.vip.VipChangedEvent;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    private static void saveBookshelf(DbConnection conn, JSONArray bookListArray, int userId) throws JSONException {
        ArrayList<PurchaseItem> buyItems = new ArrayList<>();
        // Purchase items are filled from the book list before being split, logged, and saved.
        addItems(conn, buyItems, bookListArray, userId, false);

        HashMap<String, String> bookNameKeyMap = new HashMap<>();
        HashMap<String, String> bookNameValueMap = new HashMap<>();
        HashMap<String, String> bookIdKeyMap = new HashMap<>();
        HashMap<String, String> bookIdValueMap = new HashMap<>();
        BookDao.getInstance().splitBuyItems(conn, bookNameKeyMap, bookNameValueMap, bookIdKeyMap, bookIdValueMap, buyItems);

        // Detail logs are written only when both the key map and the value map are non-empty.
        if (!bookNameKeyMap.isEmpty() && !bookNameValueMap.isEmpty()) {
            DetailLogger.logBookDetails(bookNameKeyMap, bookNameValueMap);
        }

        if (!bookIdKeyMap.isEmpty() && !bookIdValueMap.isEmpty()) {
            DetailLogger.logSeriesDetails(bookIdKeyMap, bookIdValueMap);
        }

        // New purchase items are saved before expired ones for this user are deleted, and the
        // shelf-changed broadcast is sent last.
        CourseCardRepository.getInstance().saveBuyItems(conn, buyItems);
        CourseCardRepository.getInstance().deleteExpired(conn, userId);
        BroadcastHelper.notifyPurchaseChanged();
    }

    private static ArrayList<BookEntry> parseMessageList(
            DbConnection conn,
            CourseDbConnection courseConn,
            String response,
            boolean saveTime,
            int type,
            int index) throws JSONException {

        JSONObject stateObj = ResponseParser.toJsonObject(response);
        int status = checkStatus(conn, stateObj, saveTime);

        ArrayList<BookEntry> messageList = new ArrayList<>();

        if (status == 1) {
            // The message time is stored only when the status is 1, so a failed response leaves
            // the previous timestamp untouched.
            long time = stateObj.optLong("time");
            AppSettings.setMsgTime(type, time);

            JSONArray messageArray = stateObj.optJSONArray("message");

            if (messageArray != null) {
                HashMap<String, Integer> requestBookIdentifier = new HashMap<>();
                StringBuilder productIds = new StringBuilder();

                HashMap<String, String> requestCategoryModuleId = new HashMap<>();
                HashMap<String, String> requestCategoryParentId = new HashMap<>();
                HashMap<String, String> requestGroupLib = new HashMap<>();
                HashMap<String, String> requestGroupKind = new HashMap<>();

                int messageCount = messageArray.length();
                boolean needBannerItem = false;
                boolean needAccount = false;

                for (int mIndex = 0; mIndex < messageCount; mIndex++) {
                    JSONObject messageJo = messageArray.getJSONObject(mIndex);

                    int messageId = messageJo.optInt("message_id");
                    String messageContent = messageJo.optString("message_content");
                    String messageTitle = messageJo.optString("message_title");
                    long messageSendTime = messageJo.optLong("send_time");
                    int accessoryMode = resolveMode(messageJo.optInt("accessory_type_id"));

                    String accessoryContent = messageJo.optString("accessory_content");
                    /*0 未将书加入书架
                     * 1 将书加入书架*/
                    int hasBookshelf = messageJo.getInt("has_bookshelf");
                    String accessoryUrl = getCodeStr(messageJo, accessoryMode);
                    int periodId = messageJo.optInt("item_period_id");

                    BannerItem bi = parseContent(conn, courseConn, messageJo, accessoryMode, requestCategoryModuleId, requestCategoryParentId);
                    // needBannerItem only ever goes from false to true across the loop, so one
                    // message needing a banner item is enough to trigger it in the flush below.
                    needBannerItem = isFlagOrSet(needBannerItem, bi);

                    AccessInfo selectedAccessInfo = PayHelper.findItemById(bi, periodId);

                    int autoActive = messageJo.optInt("is_auto_active");
                    boolean isAutoActive = autoActive == 1;

                    boolean hasAccessory = !TextUtils.isEmpty(accessoryUrl);
                    // A VipChangedEvent is posted once after the loop if at least one message
                    // carried a non-empty accessory in a VIP mode.
                    if (hasAccessory && BookEntry.isVipMode(accessoryMode)) needAccount = true;

                    // Messages that fail isLoadable are not added, but processComponentTree below
                    // still runs for every message.
                    if (isLoadable(accessoryMode, bi))
                        messageList.add(new BookEntry(
                                messageId,
                                messageContent,
                                messageTitle,
                                messageSendTime,
                                accessoryMode,
                                accessoryContent,
                                accessoryUrl, bi, 1, type, index, selectedAccessInfo));
                    processComponentTree(conn, messageList, requestCategoryModuleId, requestCategoryParentId, requestGroupLib, requestGroupKind, hasBookshelf, hasAccessory, productIds, requestBookIdentifier, isAutoActive);
                }

                // Requests collected across all messages are sent in a single flush after the
                // loop, not once per message.
                flushPendingRequests(messageList, needBannerItem, productIds, requestBookIdentifier, requestCategoryModuleId, requestCategoryParentId, requestGroupLib, requestGroupKind);

                if (needAccount)
                    EventBus.getDefault().post(new VipChangedEvent());
            }
        }
        return messageList;
    }

    private static String getCodeStr(JSONObject messageJO, int accMode) {
        String ret;
        if (accMode == 3) {
            JSONObject serviceJo = messageJO.optJSONObject("service");
            if (serviceJo != null)
                ret = serviceJo.optString("service_type") + "&qiuheti&" + serviceJo.optString("accessory_url");
            else ret = "";
        } else {
            ret = messageJO.optString("code_str");
        }
        return ret;
    }

    public static BookItem parseBook(DbConnection conn, JSONObject bookJO) throws JSONException {
        int bookId = bookJO.optInt("book_id");
        String bookIdentifier = bookJO.optString("book_identifier");
        int companyId = bookJO.optInt("company_id");
        String companyIdentifier = bookJO.optString("company_identifier");
        String name = bookJO.optString("book_name");
        String shortName = bookJO.optString("book_short_name");
        String author = bookJO.optString("book_author");
        String bookCopyright = bookJO.optString("book_copyright");

        int charge = bookJO.optInt("book_charge");
        int bookType = bookJO.optInt("book_type");

        // book_charge 为 5 的书不解析
        if (charge == 5) {
            return null;
        }

        // 不知道的book_type直接干死
        if (!ItemTypes.isAnyKnownType(bookType))
            return null;

        String coverUrl = bookJO.optString("book_cover_url");

        double priceReal = bookJO.optDouble("book_real_price");
        double pricePlatform = bookJO.optDouble("book_base_price");
        String bookIntroduction = bookJO.optString("book_intr");
        long updateTime = bookJO.optLong("update_time");
        int totalPages = bookJO.optInt("book_page");
        long salesStartTime = bookJO.optLong("book_discount_start");
        long salesStopTime = bookJO.optLong("book_discount_end");
        double priceSales = bookJO.optDouble("book_discount_price");

        int minTrialPage = bookJO.optInt("book_trial");
        int isNew = 1;
        int lastMark = 0;
        float rate = 1.0F;
        int viewType = bookJO.optInt("book_view_type");
        // The returned value is not stored, so this call has no effect on the result.
        bookJO.optString("lesson_rich_text_url");
        JSONArray tapJa = bookJO.optJSONArray("period_e_book");
        ArrayList<AccessInfo> goodsList = parseGoodsList(tapJa);
        // 保存标记为 Integer.MIN_VALUE 的条目
        for (AccessInfo ai : goodsList) {
            if (ai.preSelectState == Integer.MIN_VALUE) {
                CourseCardRepository.getInstance().saveSelectedAccess(conn, ai);
                PayHelper.refreshSelectedGoods(ai);
            }
        }
        int orderOver = bookJO.optInt("column_is_over", 0);
        List<MediaItem> colorList = parseMultimediaList(
                bookJO.optJSONArray("column"),
                bookId, bookType);
        // The audio count is simply the number of parsed column entries, so it is 0 when "column"
        // is missing.
        int totalAudios = colorList.size();
        int displayDetail;
        int typeDisplayDetail;
        // For this type the constructor always receives 1 for the display flag, and the server's
        // display_detail value is kept separately and written to bookItem.displayDetail after
        // construction. For every other type, both receive the same server value, which defaults
        // to 1 when the key is missing.
        if (ItemTypes.isType13(bookType)) {
            // 此类型构造时固定传 1, 原值另存到 displayDetail
            typeDisplayDetail = 1;
            displayDetail = bookJO.optInt("display_detail", 1);
        } else {
            typeDisplayDetail = bookJO.optInt("display_detail", 1);
            displayDetail = typeDisplayDetail;
        }

        int totalNum = bookJO.optInt("book_base_saled");
        int saledNum = bookJO.optInt("book_saled_num");
        // Defaults to -1 when the key is missing, and is_shared likewise defaults to -1, so 0
        // stays distinguishable from absent.
        long playTime = bookJO.optLong("list_last_update_time", -1);
        int vipLevel = 0;
        int isShared = bookJO.optInt("is_shared", -1);

        AccessInfo buyAi = PayHelper.findPendingItem(goodsList);
        Pair<Boolean, Set<Integer>> payState = PayHelper.collectGoodsState(goodsList);

        boolean buyingOrdinary = payState.first;
        // When a pending goods entry exists, its charge, prices, sale window and trial page
        // replace the book-level values. When there is none, the book's own JSON fields are used.
        int pChargeValue = buyAi != null ? buyAi.charge : charge;
        double finalPriceReal = buyAi != null ? buyAi.priceReal : priceReal;
        double finalPricePlatform = buyAi != null ? buyAi.pricePlatform : pricePlatform;
        long finalSalesStartTime = buyAi != null ? buyAi.salesStartTime : salesStartTime;
        long finalSalesStopTime = buyAi != null ? buyAi.salesStopTime : salesStopTime;
        double finalSalesPrice = buyAi != null ? buyAi.salesPrice : priceSales;
        int finalMinTrialPage = buyAi != null ? buyAi.minTrialPage : minTrialPage;

        JSONObject vipInfo = bookJO.optJSONObject("vip_param");
        if (vipInfo != null) {
            vipLevel = vipInfo.optInt("ordinary_vip");
        }

        BookItem bookItem = new BookItem(
                bookId,
                bookIdentifier,
                companyId,
                companyIdentifier,
                name,
                author,
                bookCopyright,
                pChargeValue,
                coverUrl,
                finalPriceReal,
                finalPricePlatform,
                bookIntroduction,
                totalPages,
                isNew,
                lastMark,
                0, updateTime,
                finalSalesStartTime,
                finalSalesStopTime,
                finalSalesPrice,
                finalMinTrialPage,
                bookType,
                rate,
                viewType,
                goodsList,
                buyingOrdinary,
                shortName,
                bookIntroduction,
                colorList,
                orderOver,
                typeDisplayDetail,
                totalAudios,
                totalNum,
                saledNum,
                playTime,
                vipLevel,
                isShared);

        bookItem.selectedAccess = buyAi;
        bookItem.accessStates = payState.second;
        // Written after construction so that, for the fixed-1 type, the real server value still
        // reaches the item.
        bookItem.displayDetail = displayDetail;

        return bookItem;
    }

    public static int parseCount(String response, Map<String, String> headers) throws IOException, JSONException {
        // The response is decrypted using the headers before being parsed.
        JSONObject stateObj = toJsonObject(decryptResponse(headers, response));
        return checkStatusQuietly(stateObj);
    }

    public static void loadPromoImage(DbConnection conn, String response, Map<String, String> headers) throws IOException, JSONException {
        JSONObject stateObj = ResponseParser.toJsonObject(decryptResponse(headers, response));
        int status = checkResult(stateObj, conn);

        if (status == 1) {
            String url = stateObj.optString("url");
            String name = stateObj.optString("d_name");

            Resources resources = BaseApplication.instance.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource returns no bitmap and only fills
            // outWidth and outHeight, so this call exists purely to measure the icon.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, options);
            // Must be reset before the second decode, otherwise the second call would also return
            // no bitmap.
            options.inJustDecodeBounds = false;
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ScreenHelper.getDisplayMetrics2());
            // First pass decodes only the bounds into outWidth; the sample size is then chosen so
            // the launcher icon comes out about 20dp wide to sit in the QR code. For example, a
            // 192 px icon on a 3x screen (20dp is 60 px) gives round(3.2) = 3. Math.round can
            // return 0 for an icon narrower than half the target, which the decoder treats like 1.
            options.inSampleSize = Math.round(options.outWidth / size);
            Bitmap logoBm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, options);

            Bitmap bitmap = QrCodeHandler.createQrBitmap(url, logoBm);

            EventBus.getDefault().post(new PromoImageEvent(true, url, name, bitmap));
        } else {
            EventBus.getDefault().post(new PromoImageEvent(false, null, null, null));
        }
    }

    private static BookTrial parseBookTrial(JSONObject bookJO, int bookId, String bookIdentifier, int companyId) {
        JSONObject trialInfoJO = bookJO.optJSONObject("book_trial_info");
        if (trialInfoJO != null) {
            int type = trialInfoJO.optInt("type");
            int limitSearchNum = trialInfoJO.optInt("search_limit_cnt");
            int limitBookNum = trialInfoJO.optInt("item_limit_cnt");
            int useParameter = trialInfoJO.optInt("try_use_type");
            int time = trialInfoJO.optInt("try_use_time");
            long startDate = trialInfoJO.optLong("try_use_start");
            long endDate = trialInfoJO.optLong("try_use_end");
            BookTrial bookTrial = new BookTrial(bookId, companyId, type, limitSearchNum, limitBookNum, bookIdentifier, useParameter, time, startDate, endDate);
            // A trial is persisted only when book_trial_info is present; otherwise nothing is
            // saved and null is returned.
            BookTrialRelation.getInstance().save(bookTrial, bookId);
            return bookTrial;
        }

        return null;
    }

    public static List<VipCard> parseVipCards(Pair<String, Map<String, String>> respInfo) {
        List<VipCard> vipCards = new ArrayList<>();
        try {
            JSONObject stateObj = ResponseParser.toJsonObject(decryptResponse(respInfo.second, respInfo.first));
            int status = checkStatusQuietly(stateObj);

            if (status == 1) {
                JSONArray ja = stateObj.optJSONArray("list");
                if (ja != null) {
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        // optJSONObject gives null for a non-object element, which would throw a
                        // NullPointerException on the next line. That exception is not one of the
                        // caught types.
                        JSONObject jo = ja.optJSONObject(i);
                        int id = jo.optInt("app_vip_card_id");
                        String name = jo.optString("app_vip_card_name");
                        String sub = jo.optString("app_vip_card_summary");
                        String desc = jo.optString("app_vip_card_remark");
                        int categoryId = jo.optInt("vip_card_type_id");
                        ArrayList<AccessInfo> goodsList = parseGoodsList(jo.optJSONArray("period_e_book"));
                        vipCards.add(new VipCard(id, name, desc, sub, categoryId, goodsList));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            AppLogger.logError(e);
        }

        return vipCards;
    }

    private static String joinBookIds(ArrayList<BookItem> bookList) {
        StringBuilder sb = new StringBuilder();
        for (BookItem bookItem : bookList) {
            sb.append(bookItem.id).append(",");
        }
        // Drops the trailing comma, so for ids 3 and 7 the result is "3,7". An empty list gives an
        // empty string.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    public static List<CourseChapter> parseCollects(Pair<String, Map<String, String>> respInfo, int courseId) throws JSONException {
        List<CourseChapter> chapters = new ArrayList<>();

        // Unlike the other response readers, this one parses the raw body without decryption.
        JSONObject stateObj = ResponseParser.toJsonObject(respInfo.first);
        int status = checkStatusQuietly(stateObj);
        if (status == 1) {
            JSONObject bodyObj = stateObj.optJSONObject("body");
            if (bodyObj != null) {
                JSONArray ja = bodyObj.optJSONArray("collect_source");
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        int libId = jo.optInt("lib_id");
                        int groupId = jo.optInt("group_id");
                        int itemId = jo.optInt("item_id");
                        int collectId = jo.optInt("collect_id");
                        long addTime = jo.optLong("time");
                        // The current user's identifier is read once per entry and attached to
                        // each chapter.
                        String userIdentify = BaseApplication.instance.getUser().identifier;
                        chapters.add(new CourseChapter(courseId,
                                libId,
                                groupId,
                                itemId,
                                collectId,
                                userIdentify, addTime));
                    }
                }
            }
        }

        return chapters;
    }

    public static void loadCategories(int libId, String groupCode, String response) throws JSONException {
        JSONObject stateObj = ResponseParser.toJsonObject(response);
        int status = checkStatusQuietly(stateObj);

        if (status == 1) {
            JSONArray cateArray = stateObj.optJSONArray("cateResult");
            List<MicroGroup> list = parseKindList(cateArray);
            MicroLibCategoryRelation.getInstance().saveCategories(libId, groupCode, list);
            // The load state is recorded before the event is posted, and only on success; a failed
            // response posts a null list instead.
            MicroLib.getInstance().saveLoadState(0, 1475918356, libId, groupCode, 4);
            EventBus.getDefault().post(new CategoryListEvent(list));
        } else {
            EventBus.getDefault().post(new CategoryListEvent(null));
        }
    }

    private static ArrayList<WebItem> parseWebList(DbConnection conn, JSONArray arrayWebList) throws JSONException {
        ArrayList<WebItem> webItems = new ArrayList<>();

        if (arrayWebList != null) {
            int len = arrayWebList.length();
            // A zero-length array returns an empty list without entering the loop.
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jo = arrayWebList.getJSONObject(i);
                    // getJSONObject throws rather than returning null, so this check never skips
                    // an element.
                    if (jo != null) {
                        WebItem item = parseNewsItem(conn, jo);
                        webItems.add(item);
                    }
                }
            }
        }

        return webItems;
    }

    private static Series parseSeries(DbConnection conn, CourseDbConnection courseConn, JSONObject seriesJO) throws JSONException {
        return parseSeriesDetail(conn, courseConn, seriesJO, true, 1475918356);
    }

    private static Series parseSeriesDetail(DbConnection conn, CourseDbConnection courseConn, JSONObject seriesJO, boolean saveBook, int libId) throws JSONException {
        int seriesId = seriesJO.optInt("series_id");
        String seriesIdentifier = seriesJO.optString("series_identifier");
        int companyId = seriesJO.optInt("company_id");
        String companyIdentifier = seriesJO.optString("company_identifier");
        String name = seriesJO.optString("series_name");
        int seriesType = seriesJO.optInt("series_type_id");
        String shortName = seriesJO.optString("series_short_name");
        // Pads read the x cover URL and all other devices read the y URL.
        String coverMiddle = seriesJO.optString(ScreenHelper.isPad() ? "series_cover_pad_x_url" : "series_cover_pad_y_url");
        String coverLarge = seriesJO.optString("series_thumhmail_url");
        int seriesUse = seriesJO.optInt("series_use");
        double priceReal = seriesJO.optDouble("series_real_price");
        double pricePlatform = seriesJO.optDouble("series_base_price");
        String seriesUrl = seriesJO.optString("series_url");
        String channelCover = seriesJO.optString("channel_cover_url");
        String bookAll = seriesJO.optString("book_all");
        long seriesUpdateTime = seriesJO.optLong("series_update_time");
        String seriesIntr = seriesJO.optString("series_intr");
        int pageId = seriesJO.optInt("series_page_id");
        JSONArray tapJa = seriesJO.optJSONArray("period_e_book");
        int detailDisplay = seriesJO.optInt("series_book_type");
        JSONArray arrayBooks = seriesJO.optJSONArray("book");
        ArrayList<BookItem> bookList = parseAndSaveUsers(conn, courseConn, arrayBooks, saveBook);

        JSONArray arrayWebList = seriesJO.optJSONArray("web");
        // When there is no "web" array, the book array is parsed again as web items, so each book
        // also appears as a WebItem.
        if (arrayWebList == null) {
            arrayWebList = arrayBooks;
        }
        ArrayList<WebItem> webItems = parseWebList(conn, arrayWebList);

        ArrayList<AccessInfo> goodsList = parseGoodsList(tapJa);
        // 保存标记为 Integer.MIN_VALUE 的条目
        for (AccessInfo ai : goodsList) {
            if (ai.preSelectState == Integer.MIN_VALUE) {
                CourseCardRepository.getInstance().saveSelectedAccess(conn, ai);
                PayHelper.refreshSelectedGoods(ai);
            }
        }

        AccessInfo buyAi = PayHelper.findPendingItem(goodsList);
        Pair<Boolean, Set<Integer>> payState = PayHelper.collectGoodsState(goodsList);
        boolean buyingOrdinary = payState.first;

        // A pending goods entry overrides only the two prices here; no other series fields are
        // replaced.
        double finalPriceReal = buyAi != null ? buyAi.priceReal : priceReal;
        double finalPricePlatform = buyAi != null ? buyAi.pricePlatform : pricePlatform;
        int coverShowStatus = seriesJO.optInt("cover_show_status");
        // Passing null as the fallback makes an absent video_url null rather than an empty string.
        String courseVideoUrl = seriesJO.optString("video_url", null);

        Series series = new Series(
                seriesId,
                seriesIdentifier,
                companyId,
                companyIdentifier,
                name,
                seriesType,
                coverMiddle,
                coverLarge,
                seriesUse,
                finalPriceReal,
                finalPricePlatform,
                seriesUrl,
                channelCover,
                bookAll,
                bookList,
                0,
                null,
                0,
                0,
                seriesUpdateTime,
                seriesIntr,
                pageId,
                webItems,
                goodsList,
                buyingOrdinary,
                shortName,
                libId,
                detailDisplay,
                coverShowStatus,
                courseVideoUrl);

        series.accessStates = payState.second;
        series.selectedAccess = buyAi;
        return series;
    }

    private static List<CategoryGroup> parseCategories(JSONObject jo, int sid, int libId, String libIdentifier, int libOrder, String libName) throws JSONException {
        List<CategoryGroup> catList = new ArrayList<>();
        if (jo != null) {
            parseCategoryList(jo, catList, sid, libId, libIdentifier, libOrder, libName);
            // The default category type is set to 2 only when category data is present.
            AppSettings.setCategoryTypeDefault(2);
        }

        return catList;
    }

    private static int parseCategoryList(
            JSONObject dataJO,
            List<CategoryGroup> catList,
            int sid,
            int libId,
            String libIdentifier,
            int libOrder,
            String libName) throws JSONException {
        int style = dataJO.optInt("display_style");
        String cover = dataJO.optString("category_cover");
        JSONArray groupJa = dataJO.optJSONArray("category");
        if (groupJa != null) {
            int groupLen = groupJa.length();
            if (groupLen > 0) {
                for (int i = 0; i < groupLen; i++) {
                    JSONObject groupJO = groupJa.getJSONObject(i);
                    if (groupJO != null) {
                        String coverPad = groupJO.optString("custom_cover_pad");
                        String coverPhone = groupJO.optString("custom_cover_phone");
                        int bookNum = groupJO.optInt("book_count");
                        int openNum = groupJO.optInt("open_book_count");
                        int categoryId = groupJO.optInt("category_id");
                        String groupName = groupJO.optString("category_text");
                        int groupOrder = groupJO.optInt("category_order");

                        JSONArray subCatJa = groupJO.optJSONArray("child");
                        ArrayList<BookMeta> subCatList = null;
                        // Child categories are parsed only when the "child" array is non-empty;
                        // otherwise an empty list is used, never null.
                        if (subCatJa != null && subCatJa.length() != 0)
                            subCatList = parseSubCategories(subCatJa, categoryId, sid, libId, libIdentifier, libOrder, libName);
                        if (subCatList == null) subCatList = new ArrayList<>();
                        // A category group is kept only if it has open books or at least one
                        // child; groups with neither are dropped.
                        if (openNum != 0 || !subCatList.isEmpty()) {
                            catList.add(new CategoryGroup(
                                    categoryId,
                                    libId,
                                    libIdentifier,
                                    libOrder,
                                    libName,
                                    groupName,
                                    bookNum,
                                    subCatList,
                                    groupOrder,
                                    openNum,
                                    cover,
                                    sid, coverPad, coverPhone));
                        }
                    }
                }
            }
        }

        // Returns the display style even when no category groups were added.
        return style;
    }

    private static List<CategoryNode> parseCategoryTree(JSONArray jsonArray, int libId) throws JSONException {
        List<CategoryNode> tree = new ArrayList<>();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                int categoryId = jo.optInt("category_id");
                int parentCategoryId = jo.optInt("parent_category_id");
                String categoryCode = jo.optString("category_code");
                String categoryName = jo.optString("category_name");
                long updateTime = jo.optLong("update_time");

                JSONArray arrayChild = jo.optJSONArray("child");
                boolean hasChild;
                List<CategoryNode> childList;
                // The tree is built by recursion, so nesting depth follows the JSON. A node with a
                // non-empty "child" array becomes TYPE_PARENT and all others TYPE_LEAF. The
                // position within the sibling array is stored as the order.
                if (arrayChild != null && arrayChild.length() != 0) {
                    hasChild = true;
                    childList = parseCategoryTree(arrayChild, libId);
                } else {
                    hasChild = false;
                    childList = new ArrayList<>();
                }

                tree.add(new CategoryNode(
                        categoryId,
                        parentCategoryId,
                        libId,
                        categoryCode,
                        categoryName,
                        updateTime, childList, i,
                        hasChild ? CategoryNode.TYPE_PARENT : CategoryNode.TYPE_LEAF));
            }
        }
        return tree;
    }

    private static void applySeriesBuyFlag(JSONObject stateObj, BannerItem bannerItem) {
        int isExistBuySeries = stateObj.optInt("is_exist_buy_series");
        // The bought flag is only ever set here, never cleared, and only for type-one items when
        // is_exist_buy_series is 2.
        if (bannerItem != null && ItemTypes.isTypeOne(bannerItem.itemType) && isExistBuySeries == 2) {
            bannerItem.setSeriesBought(true);
        }
    }

    @SuppressLint("CheckResult")
    public static void loadCategoryPage(String response, int pageIndex, String groupCode) {
        // The work runs on the IO scheduler. The connection is closed in finally whether or not
        // parsing throws, and errors are only logged. Any failure inside the try posts no
        // GroupEvent at all.
        Completable.create(emitter -> {
            DbConnection conn = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject stateObj = ResponseParser.toJsonObject(response);
                int status = checkResult(stateObj, conn);

                if (status == 1) {
                    JSONObject group = stateObj.optJSONObject("group");
                    JSONObject item = stateObj.optJSONObject("group_items");
                    int total = stateObj.optInt("pageTotal");

                    ChannelGroup channelGroup = ResponseParser.parseGroup(group, item, pageIndex, groupCode);
                    GroupEvent event = new GroupEvent(true, status);
                    event.group = channelGroup;
                    event.pageTotal = total;

                    ArrayList<ChannelGroup> list = new ArrayList<>();
                    list.add(channelGroup);
                    // The group is saved before the event is posted, so listeners reading the
                    // database after the event see the new page.
                    MicroLibGroupRelation.getInstance().saveGroups(pageIndex, groupCode, list);
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new GroupEvent(false, status));
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, AppLogger::logError);
    }
}
