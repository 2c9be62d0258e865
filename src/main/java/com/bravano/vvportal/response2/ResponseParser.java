/*
 * Turns server replies into model objects and local records. A public entry point takes the reply
 * text, sends encrypted replies through decryptResponse first, and builds a JSONObject with
 * toJsonObject, which also copies the reply's "time" into the app's server clock. It then reads
 * "status" through checkStatus or handleStatusCode, and those two react to codes 1215 and 4012 by
 * themselves before the caller sees the result. Success paths parse the payload with shared
 * builders such as parseBook, parseSeriesDetail, parseGoodsList, parseChannels and parseLesson,
 * hand the results to DAO and repository singletons, BaseApplication fields and AppSettings, and
 * announce them with EventBus events or broadcasts. The asynchronous entry points run on RxJava's
 * io scheduler or the application executor, open connections through DatabaseManager and
 * CourseDbHolder, and close them in finally blocks.
 */
package com.bravano.vvportal.response2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import cn.touchv.aGM4nb2.R;
import com.android.awsomedemo.DemoTool;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo2;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.bookopen.BookLauncher;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.bookopen.UserSaver;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.classroom.entity.CourseTempleLink;
import com.bravano.vvportal.classroom.entity.GroupInfo;
import com.bravano.vvportal.classroom.event.CourseDetailUpdatedEvent;
import com.bravano.vvportal.classroom.match.CourseExpandRecord;
import com.bravano.vvportal.classroom.match.ResourceInfo;
import com.bravano.vvportal.classroom.match.UserResourceInfo;
import com.bravano.vvportal.course.datasource.local.CardResource;
import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.datasource.local.CourseEntry;
import com.bravano.vvportal.course.datasource.local.CourseLesson;
import com.bravano.vvportal.course.datasource.local.CourseLocal;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.database.ADDatabase;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.dao.AdDb;
import com.bravano.vvportal.database.dao.CourseTemplateLinkDao;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.PageDb;
import com.bravano.vvportal.database.dao.PageRecordDao;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.dao.course.BookKindDao;
import com.bravano.vvportal.database.dao.course.BookPlay;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao.course.CourseMediaDao;
import com.bravano.vvportal.database.dao.course.CourseTemplateDao;
import com.bravano.vvportal.database.dao.course.MediaProgressDao;
import com.bravano.vvportal.database.dao.dao2.CourseCardDao;
import com.bravano.vvportal.database.dao.main.AppItemDao;
import com.bravano.vvportal.database.dao.main.BabyInfoDao;
import com.bravano.vvportal.database.dao.main.ChannelConfigDao;
import com.bravano.vvportal.database.dao.main.ModuleConfigDao;
import com.bravano.vvportal.database.dao.media.BookPlayCache;
import com.bravano.vvportal.database.dao2.BabyDao;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookExtendDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.AppAdInfoDao;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.dao2.PageNameMigrator;
import com.bravano.vvportal.database.dao2.PointRecordDao;
import com.bravano.vvportal.database.dao2.SendUserTagDao;
import com.bravano.vvportal.database.dao2.WebUrlSeriesDao;
import com.bravano.vvportal.database.entity.AdItem;
import com.bravano.vvportal.database.entity.AdRecord;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.entity.BookKindInfo;
import com.bravano.vvportal.database.entity.CourseCard;
import com.bravano.vvportal.database.entity.CourseExpand;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.store.LocalStore;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeDao;
import com.bravano.vvportal.dict.report.data.DictTimesData;
import com.bravano.vvportal.entity.Course;
import com.bravano.vvportal.entity.ItemRecord;
import com.bravano.vvportal.event.CourseEndTipEvent;
import com.bravano.vvportal.event.CourseTemplatesEvent;
import com.bravano.vvportal.event.PageSettingChangedEvent;
import com.bravano.vvportal.event.PromoResultEvent;
import com.bravano.vvportal.event.ServerSyncEvent;
import com.bravano.vvportal.goods.bean.GoodsBuyItem;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.download.builder.LessonCacheManager;
import com.bravano.vvportal.login.bean.PhoneKeyResult;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.manager.CourseManager;
import com.bravano.vvportal.microlib.bean.ComponentItem;
import com.bravano.vvportal.microlib.bean.GroupItem;
import com.bravano.vvportal.microlib.bean.MicroEntry;
import com.bravano.vvportal.microlib.bean.MicroPage;
import com.bravano.vvportal.microlib.db.MicroChannelDao;
import com.bravano.vvportal.microlib.db.relation.BookTrialRelation;
import com.bravano.vvportal.microlib.db.relation.GroupItemDao;
import com.bravano.vvportal.microlib.db.relation.ItemMarkDao;
import com.bravano.vvportal.microlib.db.relation.MicroLib;
import com.bravano.vvportal.microlib.db.relation.MicroLibCategoryRelation;
import com.bravano.vvportal.microlib.db.relation.MicroLibGroupRelation;
import com.bravano.vvportal.microlib.db.relation.MicroLibRelation;
import com.bravano.vvportal.microlib.db.relation.MicroPageDb;
import com.bravano.vvportal.microlib.entity.MicroList;
import com.bravano.vvportal.microlib.entity.MicroStyle;
import com.bravano.vvportal.microlib.event.CategoryListEvent;
import com.bravano.vvportal.microlib.event.GroupEvent;
import com.bravano.vvportal.microlib.event.ItemContentEvent;
import com.bravano.vvportal.microlib.event.MicroPageListEvent;
import com.bravano.vvportal.microlib.event.MicroSearchEvent;
import com.bravano.vvportal.microlib.event.MicroStatusEvent;
import com.bravano.vvportal.microlib.model.CategoryNode;
import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.microlib.model.MicroGroup;
import com.bravano.vvportal.microlib.model.SearchResult;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.AppConfig;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.AppInfoCache;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookTrial;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.ChannelConfig;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.model.ChannelTheme;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomEntry;
import com.bravano.vvportal.model.ClassroomPageRecord;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.PageSize;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.SeriesDetailData;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistTreeUtils;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.prefs.FunctionSettings;
import com.bravano.vvportal.prefs.UrlSettings;
import com.bravano.vvportal.prefs.VersionSettings;
import com.bravano.vvportal.promo.bean.PromoAccount;
import com.bravano.vvportal.promo.bean.PromoInfo;
import com.bravano.vvportal.promo.dao.CashRecordDao;
import com.bravano.vvportal.promo.dao.PromoAccountDao;
import com.bravano.vvportal.promo.dao.RebateRecordDao;
import com.bravano.vvportal.promo.db.PromoDao;
import com.bravano.vvportal.promo.event.PromoImageEvent;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.promo.model.RebateItem;
import com.bravano.vvportal.qr.AppInitializer;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.qr.QrCodeHandler;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.recharge.CoinListEvent;
import com.bravano.vvportal.recharge.CoinTier;
import com.bravano.vvportal.recharge.RechargeProduct;
import com.bravano.vvportal.recharge.RechargeResultEvent;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MaterialRecordDao;
import com.bravano.vvportal.record.PreviousMaterialRecord;
import com.bravano.vvportal.record.PreviousMaterialRecordDao;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.record.RecordConfig;
import com.bravano.vvportal.record.RecordConfigDao;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.response.ApiResponse;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.shop.BuyChannel;
import com.bravano.vvportal.statistic.StatisticManager;
import com.bravano.vvportal.statistic.i.ApiRecord;
import com.bravano.vvportal.training.datasource.BookInfoResp;
import com.bravano.vvportal.training.datasource.TeachClassBean;
import com.bravano.vvportal.training.datasource.UserGradeBeanResp;
import com.bravano.vvportal.util.KeywordUtil;
import com.bravano.vvportal.util.TextUtil;
import com.bravano.vvportal.util.TypeUtil;
import com.bravano.vvportal.util.UserEvents;
import com.bravano.vvportal.vip.VipCard;
import com.bravano.vvportal.vip.VipChangedEvent;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON server responses and persists the results through the DAO and repository singletons.
 * A status of 1 is treated as success throughout; any other code leaves local data untouched.
 * <p>
 * API响应解析器
 * 将网络响应字符串解析为Java对象
 */
public final class ResponseParser {

    /**
     * Rebuilds the stored purchases from a "record" array, in a fixed order. The entries are
     * parsed into PurchaseItems, and BookDao splits them into the four maps. Each map pair is
     * logged with DetailLogger only when both of its maps are non-empty. Then the items are saved,
     * expired entries for the user are dropped, and the broadcast goes out last, so receivers read
     * the store after the cleanup.
     */
    private static void saveBookshelf(DbConnection conn, JSONArray bookListArray, int userId) throws JSONException {
        ArrayList<PurchaseItem> buyItems = new ArrayList<>();
        // userId goes in as each item's source. With false as the last argument, addItems asks
        // parseItemInfo for the company check, so entries whose item_buy_company_id is not the
        // app's company id come back null and are left out.
        addItems(conn, buyItems, bookListArray, userId, false);

        HashMap<String, String> bookNameKeyMap = new HashMap<>();
        HashMap<String, String> bookNameValueMap = new HashMap<>();
        HashMap<String, String> bookIdKeyMap = new HashMap<>();
        HashMap<String, String> bookIdValueMap = new HashMap<>();
        // The four maps start empty and are filled only by splitBuyItems. The checks below treat a
        // pair as reportable only when both halves have entries.
        BookDao.getInstance().splitBuyItems(conn, bookNameKeyMap, bookNameValueMap, bookIdKeyMap, bookIdValueMap, buyItems);

        if (!bookNameKeyMap.isEmpty() && !bookNameValueMap.isEmpty()) {
            DetailLogger.logBookDetails(bookNameKeyMap, bookNameValueMap);
        }

        if (!bookIdKeyMap.isEmpty() && !bookIdValueMap.isEmpty()) {
            DetailLogger.logSeriesDetails(bookIdKeyMap, bookIdValueMap);
        }

        CourseCardRepository.getInstance().saveBuyItems(conn, buyItems);
        CourseCardRepository.getInstance().deleteExpired(conn, userId);
        BroadcastHelper.notifyPurchaseChanged();
    }

    /**
     * Parses a message-list reply into BookEntry rows and stores the books and series attached to
     * the messages. index goes into every entry, and userId keys both the saved message time and
     * each entry. Messages with an accessory that are not auto-activated have their code
     * collected, and flushPendingRequests sends those codes for activation after the loop. The
     * list is empty when the status is not 1 or the reply has no "message" array.
     */
    private static ArrayList<BookEntry> parseMessageList(
            DbConnection conn,
            CourseDbConnection courseConn,
            String response,
            boolean isAdditionalCheckId,
            int userId,
            int index) throws JSONException {

        JSONObject stateObj = ResponseParser.toJsonObject(response);
        // With isAdditionalCheckId true, a status of 1215 first resets the local user data through
        // refreshLocalData. A 4012 status broadcasts "book_invalid" either way.
        int status = checkStatus(conn, stateObj, isAdditionalCheckId);

        ArrayList<BookEntry> messageList = new ArrayList<>();

        if (status == 1) {
            // optLong gives 0 when "time" is missing, and that 0 is stored as the user's message
            // time too.
            long time = stateObj.optLong("time");
            AppSettings.setMsgTime(userId, time);

            JSONArray messageArray = stateObj.optJSONArray("message");

            if (messageArray != null) {
                // These collections are shared by the whole loop. requestBookIdentifier maps each
                // collected code to its index in messageList, and productIds is the
                // comma-separated code list. The four string maps gather series and book details
                // that flushPendingRequests reports once at the end.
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
                    // Mode 3 is kept as sent. Every other accessory_type_id goes through
                    // ItemTypes.normalizeType, so getCodeStr and parseContent below see the
                    // normalized value.
                    int accessoryMode = resolveMode(messageJo.optInt("accessory_type_id"));

                    // has_bookshelf below is read with getInt, so a message without that key makes
                    // the whole parse throw JSONException instead of defaulting to 0.
                    String accessoryContent = messageJo.optString("accessory_content");
                    /*0 未将书加入书架
                     * 1 将书加入书架*/
                    int hasBookshelf = messageJo.getInt("has_bookshelf");
                    // For mode 3 the code comes from the nested "service" object. Other modes use
                    // the plain "code_str", which optString turns into "" when it is missing.
                    String accessoryUrl = getCodeStr(messageJo, accessoryMode);
                    int periodId = messageJo.optInt("item_period_id");

                    // Only modes 1 (book) and 2 (series) produce a banner, and the book or series
                    // is stored as it is parsed. A changed series is added to the first two maps
                    // here, before processComponentTree adds purchase details to the same maps.
                    BannerItem bi = parseContent(conn, courseConn, messageJo, accessoryMode, requestCategoryModuleId, requestCategoryParentId);
                    // needBannerItem turns true once any message yields a banner and stays true
                    // after that. flushPendingRequests uses it to decide whether to broadcast a
                    // purchase change.
                    needBannerItem = isFlagOrSet(needBannerItem, bi);

                    // bi can be null here, for non-content modes or a rejected book, and
                    // PayHelper.findItemById receives it as it is.
                    AccessInfo selectedAccessInfo = PayHelper.findItemById(bi, periodId);

                    int autoActive = messageJo.optInt("is_auto_active");
                    boolean isAutoActive = autoActive == 1;

                    // An accessory counts as present when the code string is non-empty. For a mode
                    // that passes BookEntry.isTwenty, that alone is enough for one VipChangedEvent
                    // after the loop.
                    boolean hasAccessory = !TextUtils.isEmpty(accessoryUrl);
                    if (hasAccessory && BookEntry.isTwenty(accessoryMode)) needAccount = true;

                    // Messages that fail isLoadable are not added, and processComponentTree,
                    // which works on the last added entry, runs only for the added ones.
                    if (isLoadable(accessoryMode, bi)) {
                        // The constant 1 and the caller's index go into every entry. The entry is
                        // added before processComponentTree runs because that method reads the
                        // last element of messageList.
                        messageList.add(new BookEntry(
                                messageId,
                                messageContent,
                                messageTitle,
                                messageSendTime,
                                accessoryMode,
                                accessoryContent,
                                accessoryUrl, bi, 1, userId, index, selectedAccessInfo));
                        // hasBookshelf arrives as level, hasAccessory as isAllowed and
                        // isAutoActive as isAsc. So a code is collected only for a message with an
                        // accessory that is not auto-activated. Its purchase is recorded when the
                        // entry has a banner and either has an accessory or has has_bookshelf set
                        // to 1.
                        processComponentTree(conn, messageList, requestCategoryModuleId, requestCategoryParentId, requestGroupLib, requestGroupKind, hasBookshelf, hasAccessory, productIds, requestBookIdentifier, isAutoActive);
                    }
                }

                // Runs once with everything the loop gathered: the detail reports, the
                // purchase-changed broadcast when any banner was parsed, and a single activation
                // request for all collected codes.
                flushPendingRequests(messageList, needBannerItem, productIds, requestBookIdentifier, requestCategoryModuleId, requestCategoryParentId, requestGroupLib, requestGroupKind);

                // One event is posted no matter how many messages qualified.
                if (needAccount)
                    EventBus.getDefault().post(new VipChangedEvent());
            }
        }
        // parseAndSaveRecords and saveRecordsList save whatever comes back, so an empty list is
        // also handed to saveRecords.
        return messageList;
    }

    /**
     * Builds the accessory code of a message. For example, mode 3 with a service of type 5 and url
     * "u" gives "5" and "u" joined by a fixed separator. Mode 3 without a "service" object gives
     * "", which the caller treats as no accessory.
     */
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

    /**
     * Builds a BookItem from one book object, or returns null when book_charge is 5 or book_type
     * is not a known type; both checks come before any storage, so a rejected book writes nothing.
     * When the goods list has a pending entry (PayHelper.findPendingItem), that entry's charge,
     * prices, sale window and trial pages replace the book's own fields. Goods entries whose
     * preSelectState is Integer.MIN_VALUE are stored through BookDao and refreshed in PayHelper
     * during parsing.
     */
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
        if (!ItemTypes.isKnownBookType(bookType))
            return null;

        String coverUrl = bookJO.optString("book_cover_url");

        // optDouble returns NaN rather than 0 for a missing key, so an absent price stays NaN
        // unless a pending goods entry supplies one.
        double priceReal = bookJO.optDouble("book_real_price");
        double pricePlatform = bookJO.optDouble("book_base_price");
        String bookIntroduction = bookJO.optString("book_intr");
        long updateTime = bookJO.optLong("update_time");
        int totalPages = bookJO.optInt("book_page");
        long salesStartTime = bookJO.optLong("book_discount_start");
        long salesStopTime = bookJO.optLong("book_discount_end");
        double priceSales = bookJO.optDouble("book_discount_price");

        int minTrialPage = bookJO.optInt("book_trial");
        // These three values are fixed: each parsed book starts as new, with mark 0 and rate 1.0.
        int isNew = 1;
        int lastMark = 0;
        float rate = 1.0F;
        int viewType = bookJO.optInt("book_view_type");
        bookJO.optString("lesson_rich_text_url");
        JSONArray tapJa = bookJO.optJSONArray("period_e_book");
        // A missing "period_e_book" array gives an empty list, not null, so the loop and the
        // PayHelper calls below need no null check.
        ArrayList<AccessInfo> goodsList = parseGoodsList(tapJa);
        // 保存标记为 Integer.MIN_VALUE 的条目
        for (AccessInfo ai : goodsList) {
            // Such an entry is written with a fresh ContentValues each time and then passed to
            // PayHelper.refreshSelectedGoods. Every other entry is only kept in the list.
            if (ai.preSelectState == Integer.MIN_VALUE) {
                BookDao.getInstance().insertAccess(conn, new ContentValues(), ai);
                PayHelper.refreshSelectedGoods(ai);
            }
        }
        int orderOver = bookJO.optInt("column_is_over", 0);
        // The book id becomes the lessons' parent id, and book_type becomes the sort key for
        // MediaItem.sortItems. Lessons of unsupported types are dropped inside parseLesson.
        List<MediaItem> columnMedia = parseMultimediaList(
                bookJO.optJSONArray("column"),
                bookId, bookType);
        // Counts only the lessons that survived parsing, not the length of the "column" array.
        int totalAudios = columnMedia.size();
        int displayDetail;
        int typeDisplayDetail;
        // For type 13 the constructor always gets 1, and the real value goes into the
        // displayDetail field afterwards. For example, display_detail 0 gives a constructed item
        // with 1 and displayDetail 0. Other types use the same value for both, 1 when the key is
        // missing.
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
        // -1 marks a missing list_last_update_time. is_shared below also defaults to -1, while the
        // sale counters above default to 0.
        long playTime = bookJO.optLong("list_last_update_time", -1);
        int vipLevel = 0;
        int isShared = bookJO.optInt("is_shared", -1);

        AccessInfo buyAi = PayHelper.findPendingItem(goodsList);
        Pair<Boolean, Set<String>> payState = PayHelper.collectGoodsState(goodsList);

        boolean buyingOrdinary = payState.first;
        // For example, a pending entry with charge 2 and a book_charge of 1 build the item with
        // charge 2; without a pending entry it keeps 1.
        int pChargeValue = buyAi != null ? buyAi.charge : charge;
        double finalPriceReal = buyAi != null ? buyAi.priceReal : priceReal;
        double finalPricePlatform = buyAi != null ? buyAi.pricePlatform : pricePlatform;
        long finalSalesStartTime = buyAi != null ? buyAi.salesStartTime : salesStartTime;
        long finalSalesStopTime = buyAi != null ? buyAi.salesStopTime : salesStopTime;
        double finalSalesPrice = buyAi != null ? buyAi.salesPrice : priceSales;
        int finalMinTrialPage = buyAi != null ? buyAi.minTrialPage : minTrialPage;

        // vipLevel stays 0 unless a "vip_param" object is present.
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
                columnMedia,
                orderOver,
                typeDisplayDetail,
                totalAudios,
                totalNum,
                saledNum,
                playTime,
                vipLevel,
                isShared);

        // These fields are set after construction, so displayDetail here overrides whatever the
        // constructor derived from typeDisplayDetail.
        bookItem.selectedAccess = buyAi;
        bookItem.accessStates = payState.second;
        bookItem.displayDetail = displayDetail;

        return bookItem;
    }

    /**
     * Decrypts the reply and returns only its status; nothing is stored. A 4012 status still
     * broadcasts "book_invalid" through checkStatusQuietly.
     */
    public static int parseCount(String response, Map<String, String> headers) throws IOException, JSONException {
        JSONObject stateObj = toJsonObject(decryptResponse(headers, response));
        return checkStatusQuietly(stateObj);
    }

    /**
     * On success, draws "url" into a QR bitmap with the launcher icon, scaled to about 20dp, as
     * its logo. It posts the bitmap in a PromoImageEvent with the "d_name" text. Any other status
     * posts a failed event with null fields. Decryption and JSON errors are thrown to the caller,
     * and no event is posted then.
     */
    public static void loadPromoImage(DbConnection conn, String response, Map<String, String> headers) throws IOException, JSONException {
        JSONObject stateObj = ResponseParser.toJsonObject(decryptResponse(headers, response));
        // checkResult runs the extra 1215 check, so that status also resets local user data before
        // the failed event is posted.
        int status = checkResult(stateObj, conn);

        if (status == 1) {
            String url = stateObj.optString("url");
            String name = stateObj.optString("d_name");

            Resources resources = BaseApplication.instance.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only measures the icon, so outWidth is known before the sample size
            // is chosen. The flag is then cleared so the second decode returns pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, options);
            options.inJustDecodeBounds = false;
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ScreenHelper.getDisplayMetrics2());
            // For example, an icon 192 px wide on a screen where 20dp is 60 px gives
            // Math.round(3.2) = 3, so the icon is decoded at a third of its width. BitmapFactory
            // treats a sample size of 0 or 1 as no scaling.
            options.inSampleSize = Math.round(options.outWidth / size);
            Bitmap logoBm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, options);

            Bitmap bitmap = QrCodeHandler.createQrBitmap(url, logoBm);

            EventBus.getDefault().post(new PromoImageEvent(true, url, name, bitmap));
        } else {
            EventBus.getDefault().post(new PromoImageEvent(false, null, null, null));
        }
    }

    /**
     * Returns null and stores nothing when the object has no "book_trial_info". Otherwise the
     * trial limits and usage window are built into a BookTrial, saved through BookTrialRelation
     * under bookId, and returned.
     */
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
            BookTrialRelation.getInstance().save(bookTrial, bookId);
            return bookTrial;
        }

        return null;
    }

    /**
     * Builds the VIP cards from the decrypted "list" array, each with its goods from
     * "period_e_book". A failed status or a missing array gives an empty list. An IOException or
     * JSONException is logged, and the cards built so far are returned.
     */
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

    /**
     * Joins the ids with commas and removes the last comma. Ids 3, 7 and 9 give "3,7,9", and an
     * empty list gives "".
     */
    private static String joinBookIds(ArrayList<BookItem> bookList) {
        StringBuilder sb = new StringBuilder();
        for (BookItem bookItem : bookList) {
            sb.append(bookItem.id).append(",");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    /** The card resource of a course card answer ("card"), or null when the answer is not a success or has none. */
    public static CardResource parseCardResource(Pair<String, Map<String, String>> respInfo) throws JSONException {
        // respInfo.first is parsed as plain JSON here; no decryption step runs on this path.
        JSONObject stateObj = ResponseParser.toJsonObject(respInfo.first);
        // The chain stops at the first missing level: a failed status, a missing "body" or a
        // missing "card" all end in null.
        JSONObject body = checkStatusQuietly(stateObj) == 1 ? stateObj.optJSONObject("body") : null;
        JSONObject card = body == null ? null : body.optJSONObject("card");
        if (card == null) {
            return null;
        }
        List<String> zipUrls = new ArrayList<>();
        JSONArray zips = card.optJSONArray("zip_urls");
        // The null check sits in the loop condition, so a missing "zip_urls" array yields an empty
        // list. Entries keep the server's order.
        for (int i = 0; zips != null && i < zips.length(); i++) {
            zipUrls.add(zips.optString(i));
        }
        return new CardResource(card.optInt("id"), card.optInt("group_id"), card.optInt("course_id"), card.optString("name"),
                card.optString("version"), card.optString("base_url"), card.optString("front_file"),
                card.optString("reverse_file"), card.optString("item_list_file"), zipUrls);
    }

    /** The collected items of a card resource ("collect_source"), each with its exam state, as the course's chapters. */
    public static List<CourseChapter> parseChapters(Pair<String, Map<String, String>> respInfo, CourseItemCard course,
                                                    CardResource card, int source, int bookId) throws JSONException {
        // Each chapter takes its state from the "collect_source" entry at the same position. The
        // pairing holds because parseCollects adds one chapter per entry, in order. When the
        // status is not 1 the chapter list is empty, so the loop never reads the array.
        List<CourseChapter> chapters = parseCollects(respInfo, bookId);
        // The reply is parsed a second time here, which also records its "time" as server time
        // again.
        JSONObject body = ResponseParser.toJsonObject(respInfo.first).optJSONObject("body");
        JSONArray ja = body == null ? null : body.optJSONArray("collect_source");
        for (int i = 0; i < chapters.size(); i++) {
            chapters.get(i).state = ja.optJSONObject(i).optInt("state");
        }
        return chapters;
    }

    /**
     * Turns each "collect_source" entry into a CourseChapter tagged with courseId and the current
     * user's id. A failed status, or a missing body or array, gives an empty list.
     */
    public static List<CourseChapter> parseCollects(Pair<String, Map<String, String>> respInfo, int courseId) throws JSONException {
        List<CourseChapter> chapters = new ArrayList<>();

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
                        // The current user's id is read once per entry and attached to each
                        // chapter; the collected items are looked up by it.
                        int userId = BaseApplication.instance.getCurrentUser().id;
                        chapters.add(new CourseChapter(courseId,
                                libId,
                                groupId,
                                itemId,
                                collectId,
                                userId, addTime));
                    }
                }
            }
        }

        return chapters;
    }

    /**
     * On success, the categories under "cateResult" are stored for libId and groupCode, and the
     * load state for that pair is saved with the value 4. A CategoryListEvent then carries the
     * list. A failed status posts the event with null. JSON errors are thrown before any event.
     */
    public static void loadCategories(int libId, String groupCode, String response) throws JSONException {
        JSONObject stateObj = ResponseParser.toJsonObject(response);
        int status = checkStatusQuietly(stateObj);

        if (status == 1) {
            JSONArray cateArray = stateObj.optJSONArray("cateResult");
            List<MicroGroup> list = parseKindList(cateArray);
            MicroLibCategoryRelation.getInstance().saveCategories(libId, groupCode, list);
            MicroLib.getInstance().saveLoadState(0, RequestParams.APP_ID, libId, groupCode, 4);
            EventBus.getDefault().post(new CategoryListEvent(list));
        } else {
            EventBus.getDefault().post(new CategoryListEvent(null));
        }
    }

    /**
     * getJSONObject throws JSONException for an entry that is not an object, so one bad entry
     * aborts the whole list. A null or empty array gives an empty list.
     */
    private static ArrayList<WebItem> parseWebList(DbConnection conn, JSONArray arrayWebList) throws JSONException {
        ArrayList<WebItem> webItems = new ArrayList<>();

        if (arrayWebList != null) {
            int len = arrayWebList.length();
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jo = arrayWebList.getJSONObject(i);
                    if (jo != null) {
                        WebItem item = parseNewsItem(conn, jo);
                        webItems.add(item);
                    }
                }
            }
        }

        return webItems;
    }

    /**
     * The full-series variant: its books are stored while parsing, and the application's APP_ID is
     * used as the library id.
     */
    private static Series parseSeries(DbConnection conn, CourseDbConnection courseConn, JSONObject seriesJO) throws JSONException {
        return parseSeriesDetail(conn, courseConn, seriesJO, true, RequestParams.APP_ID);
    }

    /**
     * Builds a Series from one series object, together with its books, web items and goods. When
     * saveBook is true, the book entries are stored through parseBooks. As in parseBook, a pending
     * goods entry supplies the real and platform prices, and goods marked Integer.MIN_VALUE are
     * stored at once. The payment state from PayHelper.collectGoodsState is attached after
     * construction.
     */
    private static Series parseSeriesDetail(DbConnection conn, CourseDbConnection courseConn, JSONObject seriesJO, boolean saveBook, int libId) throws JSONException {
        int seriesId = seriesJO.optInt("series_id");
        String seriesIdentifier = seriesJO.optString("series_identifier");
        int companyId = seriesJO.optInt("company_id");
        String companyIdentifier = seriesJO.optString("company_identifier");
        String name = seriesJO.optString("series_name");
        int seriesType = seriesJO.optInt("series_type_id");
        String shortName = seriesJO.optString("series_short_name");
        // Pads read the x cover and other devices the y cover, so the stored cover depends on the
        // device that parsed the reply.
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
        ArrayList<BookItem> bookList = parseBooks(conn, courseConn, arrayBooks, saveBook);

        JSONArray arrayWebList = seriesJO.optJSONArray("web");
        // Without a "web" array, the "book" entries themselves are read as web items, so the same
        // objects feed both lists.
        if (arrayWebList == null) {
            arrayWebList = arrayBooks;
        }
        ArrayList<WebItem> webItems = parseWebList(conn, arrayWebList);

        ArrayList<AccessInfo> goodsList = parseGoodsList(tapJa);
        // 保存标记为 Integer.MIN_VALUE 的条目
        for (AccessInfo ai : goodsList) {
            if (ai.preSelectState == Integer.MIN_VALUE) {
                BookDao.getInstance().insertAccess(conn, new ContentValues(), ai);
                PayHelper.refreshSelectedGoods(ai);
            }
        }

        AccessInfo buyAi = PayHelper.findPendingItem(goodsList);
        Pair<Boolean, Set<String>> payState = PayHelper.collectGoodsState(goodsList);
        boolean buyingOrdinary = payState.first;

        double finalPriceReal = buyAi != null ? buyAi.priceReal : priceReal;
        double finalPricePlatform = buyAi != null ? buyAi.pricePlatform : pricePlatform;
        int coverShowStatus = seriesJO.optInt("cover_show_status");
        // null rather than "" when the key is missing.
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

    /**
     * Returns an empty list when there is no "cat" object. When the object exists,
     * parseCategoryList collects the groups and the default category type is set to 2, even if no
     * group qualifies.
     */
    private static List<CategoryGroup> parseCategories(JSONObject jo, int sid, int libId, String libIdentifier, int libOrder, String libName) throws JSONException {
        List<CategoryGroup> catList = new ArrayList<>();
        if (jo != null) {
            parseCategoryList(jo, catList, sid, libId, libIdentifier, libOrder, libName);
            AppSettings.setCategoryTypeDefault(2);
        }

        return catList;
    }

    /**
     * Collects a channel's category groups into catList and returns the object's display_style. A
     * group is kept only when its open_book_count is non-zero or it has at least one kept child.
     * For example, a group with open_book_count 0 whose children all have open_book_count 0 is
     * dropped. All kept groups share the top-level "category_cover".
     */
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
                        // Children are parsed by the JSONArray overload, which keeps only children
                        // with a non-zero open_book_count and records the parent category_id in
                        // each child's second field.
                        if (subCatJa != null && subCatJa.length() != 0)
                            subCatList = parseCategories(subCatJa, categoryId, sid, libId, libIdentifier, libOrder, libName);
                        if (subCatList == null) subCatList = new ArrayList<>();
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

        return style;
    }

    /**
     * Builds the category tree recursively. Each node records its index in its own array as its
     * position. A node with a non-empty "child" array becomes TYPE_PARENT and any other node
     * TYPE_LEAF, and leaves get an empty child list rather than null. libId is passed down
     * unchanged to every level.
     */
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

    /**
     * Marks a banner as series-bought only when it is of type 1 and the reply's
     * is_exist_buy_series is 2. Any other combination leaves the flag as it was.
     */
    private static void applySeriesBuyFlag(JSONObject stateObj, BannerItem bannerItem) {
        int isExistBuySeries = stateObj.optInt("is_exist_buy_series");
        if (bannerItem != null && ItemTypes.isType1(bannerItem.type) && isExistBuySeries == 2) {
            bannerItem.setSeriesBought(true);
        }
    }

    /**
     * Parses one page of a micro-library group on an io thread. On success, the group and its
     * items go into a GroupEvent with pageTotal, the group is saved under pageIndex and groupCode,
     * and the event is posted after saving. A failed status posts a failed GroupEvent. A parse or
     * storage exception is only logged, with no event. The connection opened for the status check
     * is closed in every case.
     */
    @SuppressLint("CheckResult")
    public static void loadCategoryPage(String response, int pageIndex, String groupCode) {
        Completable.create(emitter -> {
            DbConnection conn = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject stateObj = ResponseParser.toJsonObject(response);
                int status = checkResult(stateObj, conn);

                if (status == 1) {
                    JSONObject group = stateObj.optJSONObject("group");
                    JSONObject item = stateObj.optJSONObject("group_items");
                    int total = stateObj.optInt("pageTotal");

                    // pageIndex and groupCode go in as parseGroup's company id and identifier.
                    // parseItemList uses that pair as the key when it replaces the stored items.
                    ChannelGroup channelGroup = ResponseParser.parseGroup(group, item, pageIndex, groupCode);
                    GroupEvent event = new GroupEvent(true, status);
                    event.group = channelGroup;
                    event.pageTotal = total;

                    ArrayList<ChannelGroup> list = new ArrayList<>();
                    list.add(channelGroup);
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

    /**
     * Decrypts the reply and returns an ApiResult with the status for codes 1 and 1215. For 1215,
     * checkResult has already reset the local user data by then. Any other status becomes an error
     * result through parseErrorResponse.
     */
    public static ApiResult requestData(DbConnection connection, String inPara, Map<String, String> headerMap)
            throws IOException, JSONException {
        String decrypt = decryptResponse(headerMap, inPara);
        JSONObject object = toJsonObject(decrypt);
        int status = checkResult(object, connection);
        switch (status) {
            case 1:
                return new ApiResult(status);

            case 1215:
                return new ApiResult(status);

            default:
                return parseErrorResponse(object);
        }
    }

    /**
     * Builds one RebateItem per "rebateData" entry, with its item type normalized. A missing array
     * gives an empty list.
     */
    private static List<RebateItem> parseRebateList(JSONObject object) {
        List<RebateItem> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("rebateData");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObject = array.optJSONObject(i);
                int itemType = ItemTypes.normalizeType(itemObject.optInt("item_type"));
                list.add(new RebateItem(itemObject.optInt("item_id"),
                        itemObject.optString("item_identifier"), itemObject.optInt("item_company_id"),
                        itemObject.optString("item_company_identifier"), itemObject.optString("item_name"),
                        itemObject.optString("item_cover"), itemType, itemObject.optInt("item_book_type"),
                        itemObject.optLong("item_buy_time"), itemObject.optString("buyername"),
                        itemObject.optDouble("rebate_amount")));
            }
        }
        return list;
    }

    /**
     * Turns an encrypted reply into JSON text. RequestSigner builds a key from the X-NO, X-TS,
     * X-APPID and X-UID headers. The reply and that key go through DemoTool.socialEJinx, and the
     * result is Base64-decoded and inflated. A missing header reaches buildKey as null.
     */
    public static String decryptResponse(Map<String, String> headerMap, String response) throws IOException {
        // A reply containing "</div>" is rejected with an IOException as an HTML page, before any
        // decoding.
        if (response.contains("</div>")) {
            throw new IOException("service e");
        }
        String no = headerMap.get("X-NO");
        String uid = headerMap.get("X-UID");
        // The flag 0 is Base64.DEFAULT.
        return inflateToString(Base64.decode(DemoTool.socialEJinx(RequestSigner.buildKey(no, headerMap.get("X-TS"),
                headerMap.get("X-APPID"), uid), response), 0));
    }

    /**
     * Builds a ChannelGroup from a group object; the intro texts and channel cover default to null
     * rather than "". Items are parsed only when itemJsonObject is present, and they then replace
     * the stored items kept under p_companyId and p_companyIdentifier. Without it the group's item
     * list is null.
     */
    private static ChannelGroup parseGroup(JSONObject groupJsonObject, JSONObject itemJsonObject, int p_companyId, String p_companyIdentifier) {

        int id = groupJsonObject.optInt("group_id");
        String groupIdentify = groupJsonObject.optString("group_identify");
        int libraryId = groupJsonObject.optInt("library_id");
        String name = groupJsonObject.optString("group_name");
        String description = groupJsonObject.optString("group_description");

        int online = groupJsonObject.optInt("group_online");
        int deleted = groupJsonObject.optInt("group_deleted");

        long createTime = groupJsonObject.optLong("create_time");
        long updateTime = groupJsonObject.optLong("update_time");

        int filterType = groupJsonObject.optInt("group_filter_type");
        String param = groupJsonObject.optString("group_param");

        String cover = groupJsonObject.optString("group_cover_url");
        String coverPadX = groupJsonObject.optString("group_cover_pad_x_url");
        String coverPadY = groupJsonObject.optString("group_cover_pad_y_url");

        int companyId = groupJsonObject.optInt("company_id");
        int channelId = groupJsonObject.optInt("channel_id");
        int order = groupJsonObject.optInt("group_order");

        String intr1 = groupJsonObject.optString("group_intr1", null);
        String intr2 = groupJsonObject.optString("group_intr2", null);

        String channelCoverUrl = groupJsonObject.optString("channel_cover_url", null);

        List<GroupItem> groupItems = null;
        if (itemJsonObject != null) {
            groupItems = parseItemList(itemJsonObject.optJSONArray("item"), 0, p_companyId, p_companyIdentifier, true, null, 0);
        }

        return new ChannelGroup(id, groupIdentify, libraryId, name, description, online, deleted, createTime, updateTime, filterType, param, cover, coverPadX, coverPadY, companyId, channelId, order, channelCoverUrl, intr1, intr2, groupItems);
    }

    /** The groups of a channel, each with the items it carries under "group_items", in the server's order. */
    private static List<ChannelGroup> parseGroupList(JSONArray array, int p_companyId, String p_companyIdentifier) {
        // A missing or empty array gives an empty list.
        List<ChannelGroup> groups = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject groupJsonObject = array.optJSONObject(i);
                groups.add(parseGroup(groupJsonObject, groupJsonObject.optJSONObject("group_items"), p_companyId, p_companyIdentifier));
            }
        }
        return groups;
    }

    /**
     * Loads the content fields of one group item on an io thread. On success the fields, which are
     * null when the reply has none, and the current mark state are set on the GroupItem the caller
     * passed. An ItemContentEvent then carries that item. A failed status posts a failed event,
     * and an exception is only logged.
     */
    @SuppressLint("CheckResult")
    public static void loadItemContentsAsync(String p_response, GroupItem groupItem, int p_companyId, int p_libraryId, String p_companyIdentifier) {

        Completable.create(emitter -> {
            DbConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject object = toJsonObject(p_response);
                int status = checkResult(object, connection);
                if (status == 1) {

                    JSONArray body = object.optJSONArray("item_contents");
                    List<MicroEntry> list = parseExtendFields(groupItem.id, body);

                    ItemContentEvent res = new ItemContentEvent(true, status);
                    groupItem.extendFields = list;
                    res.item = groupItem;

                    // markState is 1 when ItemMarkDao reports the item as marked for this
                    // sub-library, company and library, and 0 otherwise.
                    groupItem.markState = ItemMarkDao.getInstance().isMarked(groupItem.sublibId, groupItem.id, p_companyId, p_libraryId, p_companyIdentifier) ? 1 : 0;
                    EventBus.getDefault().post(res);
                    // The return inside the try still runs the finally block, so the connection is
                    // closed on the success path too.
                    return;
                }

                ItemContentEvent res = new ItemContentEvent(false, status);
                EventBus.getDefault().post(res);
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, AppLogger::log);
    }

    /**
     * Fills the series' course cards from its comma-separated book ids. When bookAll is empty but
     * books were parsed, the ids are first rebuilt from the books, so any series with books gets a
     * lookup. With neither, courseCards is left untouched.
     */
    private static void fillCourseCards(Series series) {
        if (TextUtils.isEmpty(series.bookAll) && !series.books.isEmpty()) {
            series.bookAll = joinBookIds(series.books);
        }
        if (!TextUtils.isEmpty(series.bookAll)) {
            series.courseCards = CourseCardDao.getInstance().queryByIds(series.bookAll);
        }
    }

    /**
     * The non-quick variant of parseChannels: the channels are stored through
     * CourseCardRepository, and an empty quick-filter config goes into each channel theme.
     */
    private static ArrayList<CategoryChannel> parseChannelList(DbConnection connection, CourseDbConnection courseConnection,
                                                               JSONArray p_data,
                                                               int p_companyId, int p_libraryId,
                                                               int p_filterType,
                                                               String param,
                                                               int p_nullCompanyId)
            throws JSONException {
        return parseChannels(connection, courseConnection, p_data, p_companyId, p_libraryId, false, p_filterType, param, "", p_nullCompanyId);
    }

    /**
     * Builds the channels of a page or micro library. Each entry becomes a CategoryChannel with
     * its category filters, series, groups, components, theme and colours. Each channel then gets
     * labels and tags, and the whole list is saved through MicroChannelDao in quick mode or
     * CourseCardRepository otherwise. A null array returns null and saves nothing; an empty array
     * still runs the save step with an empty list.
     */
    private static ArrayList<CategoryChannel> parseChannels(DbConnection connection, CourseDbConnection courseConnection,
                                                            JSONArray p_data,
                                                            int p_companyId, int p_libraryId, boolean p_quickCategory,
                                                            int p_filterType,
                                                            String p_param,
                                                            String quickFilterConfig,
                                                            int p_nullCompanyId)
            throws JSONException {
        ArrayList<CategoryChannel> list = null;
        if (p_data != null) {
            int length = p_data.length();
            list = new ArrayList<>();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject object = p_data.optJSONObject(i);
                    if (object != null) {
                        int id = object.optInt("channel_id");
                        int companyId = object.optInt("company_id");
                        String uCompanyIdentifier = object.optString("company_identifier");
                        String uAppIdentifier = object.optString("app_identifier");
                        int typeId = object.optInt("channel_type_id");
                        String name = object.optString("channel_name");
                        int showType = object.optInt("channel_show_type");
                        int show = object.optInt("channel_show_in_client");
                        int order = object.optInt("channel_order");
                        String seriesCount = object.optString("series_all");
                        String url = object.optString("channel_identifier");

                        // A channel without channel_show_num shows one item per row.
                        int eachInRow = object.optInt("channel_show_num", 1);

                        int footTopSplit = object.optInt("phone_top_split");
                        int padFootTopSplit = object.optInt("s_pad_top_split");
                        int hookTopSplit = object.optInt("h_pad_top_split");
                        int footInsideSplit = object.optInt("phone_inside_split");
                        int padFootInsideSplit = object.optInt("s_pad_inside_split");
                        int hookInsideSplit = object.optInt("h_pad_inside_split");

                        String secondChannelName = object.optString("second_channel_name");

                        int viewCount = object.optInt("view_count");
                        int viewCountStatus = object.optInt("view_count_status");
                        int showStyle = object.optInt("show_style");

                        int picturePosition = object.optInt("picture_position");

                        String bgImg = object.optString("bgimg");
                        String logo = object.optString("logo");

                        List<CategoryGroup> filterList = parseCategories(object.optJSONObject("cat"), id, p_libraryId, uAppIdentifier, companyId, uCompanyIdentifier);
                        // Series here are parsed without storing their books (saveBook is false),
                        // and p_libraryId becomes each series' library id.
                        List<Series> categoryList = parseCategoryList(connection, courseConnection, object.optJSONArray("series"), p_libraryId);

                        int recommendType = object.optInt("channel_in_page");
                        int topSplit = object.optInt("top_split");

                        int modelPc = object.optInt("model_pc");
                        int modelPhone = object.optInt("model_phone");
                        String phoneHeadColor = object.optString("color_phone");
                        int phoneHeadColorInt = 0;
                        // Only strings that start with "#" are converted, so an empty or other
                        // value leaves the head colour at 0. A "#" string that Color.parseColor
                        // cannot read throws IllegalArgumentException, and that exception leaves
                        // this method.
                        if (phoneHeadColor.startsWith("#")) {
                            phoneHeadColorInt = Color.parseColor(phoneHeadColor);
                        }
                        String phoneLogoUrl = object.optString("logo_phone");
                        JSONObject bgPhoneObj = object.optJSONObject("background_color_phone");
                        String phoneBgColor = null;

                        int phoneNavColorType = -1;
                        int phoneBgColorType = -1;
                        String phoneHistoryColor = null;

                        // The navigation icon type and history colour are read from the channel
                        // object only when "background_color_phone" exists. Without it, both types
                        // stay -1 and both colour strings stay null.
                        if (bgPhoneObj != null) {
                            phoneNavColorType = object.optInt("nav_icon_color_phone");
                            phoneHistoryColor = object.optString("history_color_phone");
                            phoneBgColorType = bgPhoneObj.optInt("type");
                            phoneBgColor = bgPhoneObj.optString("color");
                        }
                        final ChannelTheme phoneTheme = new ChannelTheme(quickFilterConfig, phoneHeadColor, phoneLogoUrl, phoneNavColorType, phoneBgColorType, phoneBgColor, phoneHistoryColor, id, p_libraryId, p_companyId);

                        // The filter type and param are passed on as the key pair under which
                        // parseItemList stores each group's items.
                        List<ChannelGroup> channelGroups = parseGroupList(object.optJSONArray("group"), p_filterType, p_param);

                        // 组件
                        List<ComponentItem> comps = parseComponentList(object.optJSONArray("comp"));

                        // 视图样式
                        int viewStyle = object.optInt("view_style");

                        // 频道背景色，透明度换算为 #AARRGGBB
                        int channelBgColor = 0;
                        // For example, color "#3366ff" with opacity 20 gives alpha 0.8. Then 0.8 ×
                        // 255 + 0.5 = 204.5, truncated to 204, which is "cc", so the result is
                        // "#cc3366ff". Opacity 100 gives "0", padded to "00", a fully transparent
                        // colour.
                        String bgRGB = "#000000";
                        JSONObject channelBackground = object.optJSONObject("channel_background");

                        try {
                            if (channelBackground != null) {
                                String rgb = channelBackground.optString("color", "#000000");
                                // Opacity is a percentage of transparency: 0 gives alpha 1.0 and
                                // the hex "ff".
                                float alpha = (100 - channelBackground.optInt("opacity", 0)) / 100.0f;
                                int opacityI = (int) (alpha * 255.0f + 0.5f);
                                String opacityH = Integer.toHexString(opacityI);
                                if (opacityH.length() == 1) opacityH = "0" + opacityH;
                                // Everything after the first "#" of the colour is kept, so a value
                                // without "#" is used whole. Color.parseColor then decides whether
                                // the result is valid; if not, the catch below leaves the colour
                                // at 0.
                                bgRGB = "#" + opacityH + rgb.substring(rgb.indexOf("#") + 1);
                            }
                            // With no channel_background object this parses the default "#000000"
                            // (opaque black); a malformed color or opacity makes parseColor throw,
                            // the exception is logged and channelBgColor stays 0.
                            channelBgColor = Color.parseColor(bgRGB);
                        } catch (Exception e) {
                            AppLogger.log(e);
                        }

                        // 封面圆角
                        float coverRadiusF = object.optInt("cover_radius", 0);
                        int coverRadius = SizeUtils.dp2px(coverRadiusF / 2f);

                        int slideStyle = object.optInt("slide_style");

                        CategoryChannel cc = new CategoryChannel(id, companyId, uCompanyIdentifier, uAppIdentifier, typeId, name, showType, show, order, seriesCount, url, eachInRow, footTopSplit, padFootTopSplit, hookTopSplit, footInsideSplit, padFootInsideSplit, hookInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, categoryList, filterList, recommendType, topSplit, modelPc, modelPhone, phoneHeadColorInt, phoneLogoUrl, channelGroups, comps, p_libraryId, p_companyId, null, phoneTheme, picturePosition, p_nullCompanyId, bgImg, logo, viewStyle, channelBgColor, coverRadius, slideStyle, null);
                        list.add(cc);
                    }
                }
            }

            // 取每个频道下的 分类和系列的name和tag
            for (CategoryChannel channel : list) {
                List<String> nameList, tagList;
                nameList = new ArrayList<>();
                tagList = new ArrayList<>();
                // Quick mode labels each channel with its group names and null tags. Other modes
                // use series names and identifiers. Each step adds to both lists, so they stay
                // index-aligned.
                if (p_quickCategory) {
                    for (ChannelGroup group : channel.groups) {
                        nameList.add(group.name);
                        tagList.add(null);
                    }
                } else {
                    for (Series sts : channel.seriesList) {
                        nameList.add(sts.name);
                        tagList.add(sts.identifier);
                    }
                }
                channel.labels = nameList;
                channel.tags = tagList;
            }

            // Storage runs after the labels and tags are set, so the saved channels carry them.
            if (p_quickCategory) {
                //更新每个频道下的 分组信息
                MicroChannelDao.getInstance().saveChannels(p_filterType, p_param, list, p_companyId, p_libraryId);
            } else {
                // 更新每个频道下的 课程列表信息
                CourseCardRepository.getInstance().saveChannels(connection, courseConnection, list, p_companyId, p_libraryId, p_nullCompanyId);
            }
        }

        return list;
    }

    /**
     * Parses each item and highlights it when a non-empty keyword is given. The whole list is then
     * stored under companyId and companyIdentifier, replacing the stored items when p_replace is
     * true and appending otherwise. The store step runs even for a missing or empty array, so a
     * replace then receives an empty list.
     */
    private static List<GroupItem> parseItemList(JSONArray array, int bookpage_flag, int companyId, String companyIdentifier, boolean p_replace, String highlight, int hl
    ) {
        List<GroupItem> listItem = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemJsonObject = array.optJSONObject(i);
                GroupItem curItem = parseItem(bookpage_flag, itemJsonObject);
                listItem.add(curItem);
                // 搜索关键字高亮
                if (highlight != null && highlight.length() > 0) {
                    // hl is the highlight colour; the keyword itself is also kept on the item.
                    highlightKeyword(curItem, highlight, hl);
                    curItem.highlight = highlight;
                }
            }
        }
        GroupItemDao itemDao = GroupItemDao.getInstance();
        if (p_replace) {
            itemDao.replaceItems(companyId, companyIdentifier, listItem);
        } else {
            itemDao.appendItems(companyId, companyIdentifier, listItem);
        }
        return listItem;
    }

    /**
     * Returns true once the flag is already set or item is non-null. (false, banner) gives true,
     * (false, null) gives false, and (true, anything) stays true.
     */
    private static boolean isFlagOrSet(boolean flag, BannerItem item) {
        if (!flag) {
            if (item != null) {
                return true;
            } else {
                return false;
            }
        }
        return flag;
    }


    /**
     * Only type 2 marks the item as inner; other values leave it unchanged.
     */
    private static void applyTypeFlag(BannerItem bi, int type) {
        if (type == 2) {
            bi.setInner(true);
        }
    }

    /**
     * Makes the given user current and notifies listeners through UserSaver. When userInfo is
     * null, a default user is built instead, with id 0, empty strings and the current time in its
     * three time fields, so a current user is set either way.
     */
    private static void saveUserRecord(UserInfo userInfo) {
        //保存用户记录
        UserInfo t_userInfo = userInfo;
        if (t_userInfo == null) {
            long now = System.currentTimeMillis();
            t_userInfo = new UserInfo(0, 2, 1, now, 0, "", "", "", "", "", "", "", 1, 1, now, 0, "", 0, 0, 0, "", now);
        }
        BaseApplication.instance.setCurrentUser(t_userInfo);
        UserSaver.notifyUserChanged(true);
    }

    /**
     * Switches back to the stored visitor account. The visitor member is read and made current
     * before all visitors are logged out. The secondary status of web series is then cleared, and
     * the in-memory visitorUser is dropped last.
     */
    private static void clearLocalData(DbConnection connection) {
        UserInfo localUserInfo = LocalDataStore.getInstance().getVisitorMember(connection);
        saveUserRecord(localUserInfo);
        LocalDataStore.getInstance().logoutAllVisitors(connection);
        WebUrlSeriesDao.getInstance().clearSecondaryStatus(connection);
        BaseApplication.instance.visitorUser = null;
    }

    /**
     * Keeps the book-invalid check on; isAddtionCheckid decides whether 1215 triggers a local data
     * reset.
     */
    public static int checkStatus(DbConnection connection, JSONObject o, boolean isAddtionCheckid) {
        return handleStatusCode(connection, o, isAddtionCheckid, true);
    }


    /**
     * Reads "status", 0 when missing, and reacts before returning it. With isAdditionalCheckId,
     * 1215 resets local user data through refreshLocalData. Otherwise, with checkInvalidId, 4012
     * broadcasts "book_invalid". At most one of the two runs, and the caller still gets the raw
     * status.
     */
    public static int handleStatusCode(DbConnection connection, JSONObject object, boolean isAdditionalCheckId, boolean checkInvalidId) {
        int status = object.optInt("status");
        if (isAdditionalCheckId && status == 1215) {
            refreshLocalData(connection);
        } else if (checkInvalidId && status == 4012) {
            Intent intent = new Intent("book_invalid");
            BroadcastHelper.sendBroadcast(intent);
        }
        return status;
    }

    /**
     * The connection is used only by refreshLocalData, which this call never reaches because the
     * extra check is off. A 4012 status still sends the "book_invalid" broadcast.
     */
    private static int checkStatusQuietly(JSONObject o) {
        return checkStatus(null, o, false);
    }

    /**
     * Keeps only the categories with a non-zero open_book_count. Each kept one becomes a BookMeta
     * with its id, the given channelId, its text, its book count and child_order.
     */
    private static ArrayList<BookMeta> parseCategories(JSONArray categories, int channelId, int libraryId,
                                                       int companyId, String companyIdentifier,
                                                       int uCompanyId, String uCompanyIdentifier) {
        ArrayList<BookMeta> list = new ArrayList<>();
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.optJSONObject(i);
                if (object != null) {
                    int id = object.optInt("category_id");
                    String text = object.optString("category_text");
                    int groupCount = object.optInt("book_count");
                    int order = object.optInt("child_order");
                    int publishGroupCount = object.optInt("open_book_count");
                    if (publishGroupCount != 0) {
                        BookMeta category = new BookMeta(id, channelId, text, groupCount, order);
                        list.add(category);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Builds a GroupItem from one item object; numeric ids and flags default to -1 when missing,
     * and times default to 0. The three text lines are built in every case, empty when their
     * arrays are missing. Their styles are set only when "mix_conf" is present and stay null
     * otherwise.
     */
    private static GroupItem parseItem(int bookpage_flag, JSONObject itemJsonObject) {
        int item_id = itemJsonObject.optInt("item_id", -1);
        String item_identify = itemJsonObject.optString("item_identify");
        int item_number = itemJsonObject.optInt("item_number", -1);
        String item_name = itemJsonObject.optString("item_name");
        String item_description = itemJsonObject.optString("item_description");
        int library_id = itemJsonObject.optInt("library_id", -1);
        int sublib_id = itemJsonObject.optInt("sublib_id", -1);

        int item_online = itemJsonObject.optInt("item_online", -1);
        int item_deleted = itemJsonObject.optInt("item_deleted", -1);

        long create_time = itemJsonObject.optLong("create_time");
        long update_time = itemJsonObject.optLong("update_time");

        int company_id = itemJsonObject.optInt("company_id", -1);

        int group_id = itemJsonObject.optInt("group_id", -1);
        int rel_type = itemJsonObject.optInt("rel_type", -1);
        int rel_order = itemJsonObject.optInt("rel_order", -1);

        JSONArray intr = itemJsonObject.optJSONArray("item_intr");
        JSONArray mixWordHead = itemJsonObject.optJSONArray("mix_word_head");
        JSONArray mixHistory = itemJsonObject.optJSONArray("mix_history");
        JSONObject mixStyle = itemJsonObject.optJSONObject("mix_conf");
        MicroStyle intrJ = null;
        MicroStyle historyJ = null;
        MicroStyle wordJ = null;

        String signIdf = itemJsonObject.optString("sign_idf");


        if (mixStyle != null) {
            JSONObject intrJo = mixStyle.optJSONObject("intr");

            JSONObject historyO = mixStyle.optJSONObject("history");
            JSONObject wordO = mixStyle.optJSONObject("word_head");

            // Each style is tagged with its line number, 1 to 3. A missing style object gives type
            // 1 and style 1 through parseWidgetStyle.
            intrJ = parseWidgetStyle(intrJo, 1);
            wordJ = parseWidgetStyle(wordO, 2);
            historyJ = parseWidgetStyle(historyO, 3);
        }

        MicroList line_1 = parseStringList(intr, 1);
        MicroList line_2 = parseStringList(mixWordHead, 2);
        MicroList line_3 = parseStringList(mixHistory, 3);

        GroupItem gi = new GroupItem(item_id, item_identify, item_number, item_name, item_description, library_id, sublib_id, item_online, item_deleted, create_time, update_time, company_id, group_id, rel_type, rel_order, bookpage_flag, null, line_1, intrJ, line_2, wordJ, line_3, historyJ, signIdf);
        return gi;
    }

    /**
     * Parses the user's classes with their books and replaces the stored class data. Returns null
     * for a failed status. Otherwise it returns the classes with a grey flag that is true only
     * when none of the listed books has been read. A current user is required, because its id keys
     * the stored records.
     */
    public static Pair<List<ClassroomBook2>, Boolean> parseAndSaveGrades(Pair<String, Map<String, String>> responsePair) throws JSONException {

        JSONObject o = toJsonObject(responsePair.first);
        int status = checkStatusQuietly(o);

        if (status != 1) {
            return null;
        }

        // For example, three books with read counts 0, 0 and 2 give false, and a reply with no
        // books keeps true.
        boolean greyState = true;

        List<ClassroomBook2> gradeList = new ArrayList<>();
        List<ClassroomEntry> recordList = new ArrayList<>();
        List<ClassroomPageRecord> pageRecordList = new ArrayList<>();
        List<Integer> groupIdList = new ArrayList<>();

        JSONArray gradeArray = o.optJSONArray("gradeList");
        if (gradeArray != null) {
            int gradeLength = gradeArray.length();
            for (int i = 0; i < gradeLength; i++) {
                JSONObject gradeObject = gradeArray.optJSONObject(i);
                if (gradeObject != null) {
                    int groupId = gradeObject.optInt("group_id");
                    String groupName = gradeObject.optString("group_name");
                    String groupComment = gradeObject.optString("group_comment");

                    int periodStatus = gradeObject.optInt("group_period_status");
                    int groupPeriodDay = gradeObject.optInt("group_period_day");

                    long groupPeriodStart = gradeObject.optLong("group_period_start");
                    long groupPeriodEnd = gradeObject.optLong("group_period_end");
                    long joinTime = gradeObject.optLong("join_time");

                    int userCount = gradeObject.optInt("grade_user_cnt");

                    String teacherName = gradeObject.optString("teacher_name");

                    JSONArray bookArray = gradeObject.optJSONArray("books");

                    List<ClassroomBook> bookList = new ArrayList<>();

                    if (bookArray != null) {
                        int bookLength = bookArray.length();
                        for (int j = 0; j < bookLength; j++) {
                            JSONObject bookObject = bookArray.optJSONObject(j);
                            if (bookObject != null) {
                                int id = bookObject.optInt("book_id");
                                String identifier = bookObject.optString("book_identifier");
                                int companyId = bookObject.optInt("company_id");
                                String companyIdentifier = bookObject.optString("company_identifier");
                                String bookName = bookObject.optString("book_name");
                                String bookAuthor = bookObject.optString("book_author");
                                String picUrl = bookObject.optString("book_cover_url");
                                int bookType = bookObject.optInt("book_type");
                                int bookKind = bookObject.optInt("book_kind");

                                ClassroomBook book = new ClassroomBook(id, identifier, companyId, companyIdentifier, bookName, bookAuthor, picUrl, bookType, bookKind);

                                // The reading record comes from the local record for this class
                                // and book, not from the reply.
                                book.record = ReadingRecordUtils.getGroupRecord(groupId, id);

                                if (ReadingRecordUtils.getReadCount(id) > 0) {
                                    greyState = false;
                                }

                                bookList.add(book);
                                pageRecordList.add(new ClassroomPageRecord(groupId, id, companyId));
                            }
                        }
                    }

                    ClassroomBook2 book2 = new ClassroomBook2(groupId, groupName, groupComment, periodStatus, groupPeriodDay, groupPeriodStart, groupPeriodEnd, userCount, teacherName, joinTime);
                    book2.setBooks(bookList);

                    gradeList.add(book2);
                    recordList.add(new ClassroomEntry(BaseApplication.instance.getCurrentUser().id, book2.groupId));
                    groupIdList.add(book2.groupId);
                }
            }
        }

        ClassroomDatabase database = ClassroomDatabase.getInstance(BaseApplication.instance);
        ClassroomDataDao bookDao2 = database.classroomDataDao();
        ClassroomBookDao bookDao = database.gradeBookDao();
        PageDb recordDao = database.pageDao();
        PageRecordDao pageRecordDao = database.pageRecordDao();

        //持久化
        bookDao2.insertAll(gradeList);
        // The user's class records are deleted before the new ones go in, so a class missing from
        // this reply leaves no record for the user. Page records are replaced only for the class
        // ids listed here.
        recordDao.deleteByUser(BaseApplication.instance.getCurrentUser().id);
        recordDao.insertAll(recordList);
        pageRecordDao.deleteByGroupIds(groupIdList);
        pageRecordDao.insertAll(pageRecordList);
        // Books are inserted class by class, after the class rows.
        for (ClassroomBook2 book2 : gradeList) {
            bookDao.insertAll(book2.books);
        }

        return new Pair<>(gradeList, greyState);
    }

    /**
     * Builds the top-level kinds, each with a category tree whose nodes carry the kind id as
     * library id. A kind's position is its index in the array. getJSONObject throws for an entry
     * that is not an object.
     */
    private static List<MicroGroup> parseKindList(JSONArray kindArray) throws JSONException {
        List<MicroGroup> list = new ArrayList<>();
        if (kindArray != null) {
            int len = kindArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject kindObj = kindArray.getJSONObject(i);
                int kindId = kindObj.optInt("kinds_id");
                String kindCode = kindObj.optString("kinds_code");
                String kindName = kindObj.optString("kinds_name");
                long lastUpdate = kindObj.optLong("update_time");
                JSONArray childArray = kindObj.optJSONArray("child");
                List<CategoryNode> childList = parseCategoryTree(childArray, kindId);
                list.add(new MicroGroup(kindId, kindCode, kindName, lastUpdate, childList, i));
            }
        }
        return list;
    }

    /**
     * Does nothing when time is 0. Otherwise the time is stored in settings and in the
     * application, and a new offset row is saved.
     */
    private static void applyServerTimeOffset(ApiResponse response) {
        if (response.time != 0) {
            AppSettings.setServerTime(response.time);
            BaseApplication baseApplication = BaseApplication.instance;
            baseApplication.serverTime = response.time;
            saveServerTimeOffset(baseApplication.serverTime);
        }
    }

    /**
     * Turns the extra 1215 check on, so a 1215 status resets local user data through this
     * connection.
     */
    private static int checkResult(JSONObject response, DbConnection connRd) {
        return checkStatus(connRd, response, true);
    }

    /**
     * Returns null for an empty body or unreadable JSON. Otherwise it returns a GroupInfo with
     * status and isJoin filled, plus the group fields when an "info" object is present. The status
     * is not checked, so a failed reply still yields an object carrying its status.
     */
    public static GroupInfo parseGroupInfo(String responseStr) {
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        GroupInfo groupInfo = null;
        try {
            JSONObject response = toJsonObject(responseStr);
            int status = checkStatusQuietly(response);
            groupInfo = new GroupInfo();

            groupInfo.status = status;
            groupInfo.isJoin = response.optInt("isJoin");
            response.optInt("e");

            JSONObject info = response.optJSONObject("info");
            if (info != null) {
                groupInfo.groupId = info.optInt("group_id");
                int companyId = info.optInt("company_id");
                groupInfo.total = info.optInt("total");
                groupInfo.groupName = info.optString("group_name");
                String orgGroupComment = info.optString("group_comment");
                groupInfo.orgUserName = info.optString("org_user_name");
                groupInfo.type = info.optInt("type");
            }

        } catch (JSONException e) {
            AppLogger.log(e);
        }

        return groupInfo;
    }

    /**
     * Parses the page list of a micro library on an io thread. On success the pages are sorted by
     * MicroPage's natural order, saved under libraryId and entryCode, and posted in a
     * MicroPageListEvent. A failed status posts a failed event. An exception is logged, with no
     * event.
     */
    @SuppressLint("CheckResult")
    public static void fetchPageList(String responseStr, int libraryId, String entryCode, int entryType) {

        Completable.create(e -> {

            DbConnection connRd = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject response = toJsonObject(responseStr);
                int status = checkResult(response, connRd);
                if (status == 1) {
                    List<MicroPage> pageList = new ArrayList<>();
                    JSONArray pageArray = response.optJSONArray("pageInfo");
                    if (pageArray != null) {
                        int len = pageArray.length();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject pageObj = pageArray.optJSONObject(i);
                                int pageId = pageObj.optInt("page_id");
                                String pageName = pageObj.optString("page_name");
                                String pageNameEn = pageObj.optString("page_name_en");
                                int pageOrder = pageObj.optInt("page_order");
                                int pageDisplay = pageObj.optInt("page_display");
                                int pageType = pageObj.optInt("page_type");
                                int companyId = pageObj.optInt("company_id");
                                int libId = pageObj.optInt("library_id");
                                MicroPage page = new MicroPage(pageId, pageName, pageNameEn, pageOrder, pageDisplay, pageType, companyId, libId);
                                pageList.add(page);
                            }
                        }
                    }
                    // Sorting happens before saving, so the stored list and the posted list have
                    // the same order.
                    Collections.sort(pageList);

                    // 数据库操作 写数据
                    MicroPageDb.getInstance().savePages(libraryId, entryCode, pageList);

                    MicroPageListEvent event = new MicroPageListEvent(true, pageList);
                    EventBus.getDefault().post(event);

                } else {
                    EventBus.getDefault().post(new MicroPageListEvent(false));
                }
            } catch (Exception e1) {
                AppLogger.log(e1);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
            .subscribe(() -> {

            }, e -> {
                AppLogger.log(e);
            });
    }

    /**
     * Runs for every reply parsed through parseJsonObject; a missing or zero time changes nothing.
     * The offset row is written only when shouldSaveOffset is true, and initAppConfig turns it
     * off.
     */
    private static void applyServerTimeFromJson(JSONObject response, boolean shouldSaveOffset) {
        long time = response.optLong("time");
        if (time != 0) {
            AppSettings.setServerTime(time);
            BaseApplication.instance.serverTime = time;
            if (shouldSaveOffset) {
                saveServerTimeOffset(BaseApplication.instance.serverTime);
            }
        }
    }

    /**
     * Builds a WebItem from one web entry of a series; reply times are in seconds and are
     * multiplied by 1000. News entries (service type 6) use the create time as start, have no end
     * time, and pick their URL key by news type. Other services read "web_start" and "web_end" and
     * the access URL. The read flag comes from the local store, not from the reply.
     */
    private static WebItem parseNewsItem(DbConnection connRd, JSONObject serviceArrayJo) {
        int webId = serviceArrayJo.optInt("id");
        int seriesId = serviceArrayJo.optInt("series_id");
        int webOrder = serviceArrayJo.optInt("web_order");
        int serviceType = serviceArrayJo.optInt("web_service_type");
        int serviceId = serviceArrayJo.optInt("web_service_id");
        int webStyle = serviceArrayJo.optInt("web_style");
        int webExpandStatus = serviceArrayJo.optInt("web_expand_status");
        boolean isRead = CourseCardRepository.getInstance().isServiceRead(connRd, serviceId, serviceType);

        String title = serviceArrayJo.optString("cmn_title");
        String des = serviceArrayJo.optString("cmn_describe");
        String source = serviceArrayJo.optString("cmn_source");
        int coverWay = serviceArrayJo.optInt("cmn_cover_style");
        String cover = serviceArrayJo.optString("cmn_news_cover");
        String coverVertical = serviceArrayJo.optString("cmn_daily_cover");

        int isHidden = serviceArrayJo.optInt("cmn_title_show_in_client");
        long webEnrollTime;
        long webExpireTime;
        int webType;
        String webUrl;
        int likeEnabled = 0, commentEnabled = 0, shareEnabled = 0, likeCnt = 0, commentCnt = 0, forwardCnt = 0, readFlag = 0, spentTime = 0, resSource = 0;
        // For example, a web_create of 1500 becomes 1500000, and a missing value stays 0.
        long createTime = serviceArrayJo.optLong("web_create") * 1000;
        // service type 6 carries news
        if (serviceType == 6) {
            webEnrollTime = serviceArrayJo.optLong("web_create") * 1000;
            webType = serviceArrayJo.optInt("web_news_type", 1);
            String webUrlKey;
            // News types that pass WebItem.isNewsUrlType read "web_news_url"; the rest read
            // "web_access_url".
            if (WebItem.isNewsUrlType(webType)) {
                webUrlKey = "web_news_url";
            } else {
                webUrlKey = "web_access_url";
            }
            webUrl = serviceArrayJo.optString(webUrlKey);

            webExpireTime = 0;
        } else {
            webEnrollTime = serviceArrayJo.optLong("web_start") * 1000;
            webExpireTime = serviceArrayJo.optLong("web_end") * 1000;
            webType = serviceArrayJo.optInt("web_type", 1);
            webUrl = serviceArrayJo.optString("web_access_url");
        }

        String reserve_start = "", reserve_end = "";
        JSONObject funcObj = serviceArrayJo.optJSONObject("cmn_fun");
        // The counters and switches stay 0 when "cmn_fun" is missing.
        if (funcObj != null) {
            likeEnabled = funcObj.optInt("likes");
            commentEnabled = funcObj.optInt("comment");
            shareEnabled = funcObj.optInt("share");
            likeCnt = funcObj.optInt("likes_cnt");
            commentCnt = funcObj.optInt("comment_cnt");
            forwardCnt = funcObj.optInt("share_cnt");
            readFlag = funcObj.optInt("read");
            spentTime = funcObj.optInt("time");
            resSource = funcObj.optInt("source");
        }

        int readCnt = serviceArrayJo.optInt("read_cnt");

        String[] bgms = parseBgm(serviceArrayJo);


        return new WebItem(webId, seriesId, title, des, webOrder, serviceType, serviceId, webType, webStyle, webExpandStatus, webUrl, cover, isRead, source, likeCnt, webEnrollTime, reserve_start, webExpireTime, reserve_end, isHidden, likeEnabled, commentEnabled, shareEnabled, coverWay,
            commentCnt, forwardCnt, coverVertical, createTime, -1, bgms[0], bgms[1], bgms[2], readFlag, spentTime, resSource, readCnt);
    }

    /**
     * Turns each column entry into a MediaItem, taking the id from "id" or else "lesson_id". The
     * list is then sorted with folderId as MediaItem.sortItems' key. The sort number -1 makes
     * parseLesson use "order_num" as both sort number and group type. Unsupported lesson types are
     * left out, and a missing array gives an empty list.
     */
    private static List<MediaItem> parseMultimediaList(JSONArray folderArray, int courseId, int folderId) throws JSONException {
        ArrayList<MediaItem> multimediaList = new ArrayList<>();

        // One Calendar is shared by all entries; parseLesson resets it from each lesson's create
        // time.
        Calendar now = Calendar.getInstance();

        if (folderArray != null) {
            int len = folderArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject folderObject = folderArray.getJSONObject(i);
                buildLessonItem(courseId, multimediaList, folderObject, getIdOrLessonId(folderObject), now, -1, -1, -1);
            }
        }

        // 排序
        MediaItem.sortItems(multimediaList, folderId, false);

        return multimediaList;
    }

    /**
     * Parses a micro-library channel page on an io thread. On success it saves the request time,
     * reads the theme colour, parses and stores the channels in quick mode, saves the trial info
     * and posts a successful MicroStatusEvent. A failed status posts a failed event. Exceptions
     * are logged with no event, and both connections are closed in the finally block.
     */
    @SuppressLint("CheckResult")
    public static void fetchChannelData(String responseStr, int companyId, String sn, int libraryId, int groupOrder, int groupId) {

        Completable.create(e -> {
            DbConnection connRd = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseConn = CourseDbHolder.getInstance().openDatabase();
            try {
                JSONObject response = toJsonObject(responseStr);
                int status = checkResult(response, connRd);
                if (status == 1) {
                    MicroLib.getInstance().saveChannelRequestTime(groupOrder, groupId, companyId, sn, libraryId);

                    JSONObject baseInfoObj;
                    String themeColor = "";
                    JSONArray baseInfoArray = response.optJSONArray("baseInfo");
                    if (baseInfoArray != null) {
                        // The colour of the last non-null "baseInfo" entry wins, because each pass
                        // overwrites the previous one. With no entries it stays "".
                        for (int i = 0; i < baseInfoArray.length(); i++) {
                            baseInfoObj = baseInfoArray.optJSONObject(i);
                            if (baseInfoObj != null) {
                                themeColor = baseInfoObj.optString("theme_color");
                            }
                        }
                    }

                    JSONArray channelArray = response.optJSONArray("channel");
                    // Quick mode: groupOrder is passed as the company id, APP_ID as the library
                    // id, and companyId with sn as the filter key. The channels are therefore
                    // stored through MicroChannelDao. The theme colour becomes each channel
                    // theme's quick-filter config.
                    parseChannels(connRd, courseConn, channelArray, groupOrder, RequestParams.APP_ID, true, companyId, sn, themeColor, -1);

                    int bookKind = response.optInt("book_kind", -1);
                    parseBookTrial(response, libraryId, sn, bookKind);

                    MicroStatusEvent event = new MicroStatusEvent(true, status);
                    EventBus.getDefault().post(event);

                } else {
                    EventBus.getDefault().post(new MicroStatusEvent(false, status));
                }

            } catch (Exception exception) {
                AppLogger.log(exception);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, e -> {
            AppLogger.log(e);
        });
    }

    /**
     * Stores the pair of server time and device time as a ServerTimeOffset and keeps it in the
     * application. The server time comes in seconds and is multiplied by 1000, so both values use
     * the unit of System.currentTimeMillis; for example, 1000 s becomes 1000000 ms.
     */
    private static void saveServerTimeOffset(long serverTime) {
        ServerTimeDao serverTimeDao = DatabaseDictMain.getInstance(BaseApplication.instance).serverTimeDao();
        long currentTime = System.currentTimeMillis();
        ServerTimeOffset serverTimeOffset = new ServerTimeOffset(serverTime * 1000, currentTime);
        serverTimeDao.insert(serverTimeOffset);
        BaseApplication.instance.serverTimeOffset = serverTimeOffset;
    }

    /**
     * Handles the entry just added to parentEntries, which is why only the last element is read.
     * For state one or two, the code is collected; when the entry also has a banner and either
     * isAllowed is true or level is 1, its purchase is stored through putMapEntries. For state
     * twenty only the code is collected. An empty list does nothing.
     */
    private static void processComponentTree(DbConnection connRd, ArrayList<BookEntry> parentEntries, HashMap<String, String> contentMap, HashMap<String, String> forwardMap, HashMap<String, String> childMap, HashMap<String, String> arCodeMap, int level, boolean isAllowed, StringBuilder sb, HashMap<String, Integer> typeMap, boolean isAsc) {
        if (!parentEntries.isEmpty()) {
            int idx = parentEntries.size() - 1;
            BookEntry entry = parentEntries.get(idx);
            if (entry.isStatusOneOrTwo()) {
                appendItemKey(isAllowed, sb, typeMap, isAsc, idx, entry);
                if (entry.banner != null) {
                    if (isAllowed || level == 1) {
                        putMapEntries(connRd, contentMap, forwardMap, childMap, arCodeMap, entry);
                    }
                }
            } else if (entry.isStatusTwenty()) {
                appendItemKey(isAllowed, sb, typeMap, isAsc, idx, entry);
            }
        }
    }

    /**
     * Builds the component list. The name, description, content and tag stay "" when "name_conf"
     * is missing, and a missing or empty array gives an empty list.
     */
    private static List<ComponentItem> parseComponentList(JSONArray array) {
        List<ComponentItem> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int j = 0; j < length; j++) {
                    JSONObject jo = array.optJSONObject(j);
                    int componentId = jo.optInt("component_id");
                    String componentIdentify = jo.optString("component_identify");
                    String componentName = jo.optString("component_name");
                    String componentComment = jo.optString("component_comment");
                    String componentPlaceholder = jo.optString("component_placehoder");
                    int componentType = jo.optInt("component_type");
                    int searchType = jo.optInt("search_type");
                    String searchScope = jo.optString("search_scope");
                    String searchConfig = jo.optString("search_config");
                    long createTime = jo.optLong("create_time");
                    long updateTime = jo.optLong("update_time");

                    int libraryId = jo.optInt("library_id");
                    int companyId = jo.optInt("company_id");
                    int channelId = jo.optInt("channel_id");

                    int groupId = jo.optInt("group_id");
                    int groupOrder = jo.optInt("group_order");

                    String channelCoverUrl = jo.optString("channel_cover_url");

                    JSONObject nameConfJo = jo.optJSONObject("name_conf");
                    String name = "";
                    String desc = "";
                    String content = "";
                    String tag = "";
                    if (nameConfJo != null) {
                        name = nameConfJo.optString("name");
                        desc = nameConfJo.optString("desc");
                        content = nameConfJo.optString("content");
                        tag = nameConfJo.optString("tag");
                    }

                    list.add(new ComponentItem(componentId, componentIdentify, componentName, componentComment, componentPlaceholder, componentType,
                        searchType, searchScope, searchConfig, createTime, updateTime, libraryId, companyId, channelId, groupId, groupOrder, channelCoverUrl,
                        name, desc, content, tag));
                }
            }
        }
        return list;
    }

    /**
     * Runs a micro-library search reply on an io thread; the highlight colour is read before the
     * database is opened. On success the items are stored under libraryId and entryCode, replacing
     * earlier results, with every keyword match coloured. A MicroSearchEvent then carries them
     * with the total page count and imgUrl. A failed status, an exception inside the try, and an
     * error reaching the subscriber each post a failed event.
     */
    @SuppressLint("CheckResult")
    public static void searchContent(String responseStr, int libraryId, String keyword, String entryCode, String quote, String imgUrl) {
        Completable.create(e -> {

            final int highlightColor = BaseApplication.instance.getResources().getColor(R.color.search_list_highlight);

            DbConnection connRd = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject response = toJsonObject(responseStr);
                int status = checkResult(response, connRd);
                if (status == 1) {
                    JSONArray items = response.optJSONArray("searchResult");

                    int totalPage = response.optInt("totalPage");
                    List<GroupItem> list = parseItemList(items, 0, libraryId, entryCode, true, keyword, highlightColor);
                    MicroSearchEvent event = new MicroSearchEvent(true, status, quote, entryCode);
                    event.items = list;
                    event.totalPage = totalPage;

                    event.imgUrl = imgUrl;

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new MicroSearchEvent(false, status, quote, entryCode));
                }

            } catch (Exception exception) {
                AppLogger.log(exception);
                EventBus.getDefault().post(new MicroSearchEvent(false, 0, quote, entryCode));
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, e -> {
            AppLogger.log(e);
            EventBus.getDefault().post(new MicroSearchEvent(false, 0, quote, entryCode));
        });
    }

    /**
     * Loads the saved offset from the dictionary database into the application, replacing the
     * in-memory value with whatever the DAO returns.
     */
    public static void restoreServerTimeOffset() {
        ServerTimeDao serverTimeDao = DatabaseDictMain.getInstance(BaseApplication.instance).serverTimeDao();
        BaseApplication.instance.serverTimeOffset = serverTimeDao.get();
    }

    /**
     * Rewrites a book's stored lesson data only when isOpenOrOrder is true. The chapters are
     * deleted and inserted again when there are any, the lessons are saved, play progress for the
     * course is cleared, and the book detail row is saved. With false nothing is written.
     */
    private static void saveBookData(DbConnection connWr, CourseDbConnection courseConn, int courseId, boolean isOpenOrOrder, ArrayList<CourseMenuItem> chapterList, List<MediaItem> allItem, CourseInfo bookDetail) {

        if (isOpenOrOrder) {
            CourseMediaDao.getInstance().deleteChapters(courseConn, courseId);
            if (!chapterList.isEmpty()) {
                CourseMediaDao.getInstance().insertChapters(courseConn, chapterList);
            }

            BookPlay.saveLessons(courseConn, courseId, allItem, null);

            MediaProgressDao.getInstance().clearByCourse(courseConn, courseId);

            CourseMediaDao.getInstance().saveBookDetail(courseConn, bookDetail);
        }
    }

    /**
     * Reads a course card's display settings. The three collect and error switches stay 0 when
     * "func_model" is missing.
     */
    private static CourseCard parseCourseCard(JSONObject jsonObject) {
        int courseId = jsonObject.optInt("course_id");
        int cardDisplayType = jsonObject.optInt("course_card_display");
        String cardBackgroundColor = jsonObject.optString("course_card_background_color");

        int isCollect = 0;
        int isCollectedGroup = 0;
        int isErrorItem = 0;
        JSONObject jsonObjFuncModel = jsonObject.optJSONObject("func_model");
        if (jsonObjFuncModel != null) {
            isCollect = jsonObjFuncModel.optInt("collect_card_status");
            isCollectedGroup = jsonObjFuncModel.optInt("collect_item_status");
            isErrorItem = jsonObjFuncModel.optInt("error_item_status");
        }

        return new CourseCard(
            courseId,
            cardDisplayType,
            cardBackgroundColor,
            isCollect,
            isCollectedGroup,
            isErrorItem
        );
    }

    /**
     * Returns null rather than an empty list when the array is missing or empty, and
     * loadItemContentsAsync sets that null on the item. getJSONObject throws for an entry that is
     * not an object.
     */
    private static List<MicroEntry> parseExtendFields(int parentId, JSONArray fieldArray) throws JSONException {
        if (fieldArray == null || fieldArray.length() == 0) {
            return null;
        }

        List<MicroEntry> extFieldList = new ArrayList<>();
        int len = fieldArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jo = fieldArray.getJSONObject(i);
            int contentId = jo.optInt("content_id");
            int fieldId = jo.optInt("extend_field_id");
            int fieldType = jo.optInt("extend_field_type");
            String content = jo.optString("content_html");
            String fieldName = jo.optString("extend_field_name");
            MicroEntry libraryExtField = new MicroEntry(parentId, contentId, fieldId, fieldType, content, fieldName);
            extFieldList.add(libraryExtField);
        }

        return extFieldList;
    }

    /**
     * Modes outside BookEntry.isOneOrTwo are loaded in every case, while modes one and two need a
     * banner. For example, a book message whose book has book_charge 5 gets no banner from
     * parseContent and is skipped.
     */
    private static boolean isLoadable(int view, BannerItem banner) {
        return !BookEntry.isOneOrTwo(view) || banner != null;
    }

    /**
     * Updates the stored service record for services other than types -1 and 6, then saves the web
     * item in every case. parseCmnInfo passes the media id as month and the "signed" value as
     * year, so a missing "signed" (-1) also marks the application's data as changed.
     */
    private static void updateNewsRecord(DbConnection connWr, int month, int year, long lastRefresh, WebItem item) {
        boolean isExist = item.serviceType != -1 && item.serviceType != 6;
        if (isExist) {
            ContentValues cv = new ContentValues();
            CourseCardRepository.getInstance().updateService(connWr, month, cv, new ServiceItem(item.serviceId, month, item.title,
                lastRefresh, item.description, item.coverUrl, year, item.serviceType));

            if (year == -1) {
                BaseApplication.instance.dataChanged = true;
            }
        }
        CourseCardRepository.getInstance().saveWebItem(connWr, item);
    }

    /**
     * Loads a course's template list on an io thread and returns the subscription. On success, an
     * expand record with the current time is saved for the course and company, even when the list
     * is missing. With a list, the templates are inserted, the links of this course and company
     * are deleted and recreated, and a CourseTemplatesEvent carries the templates. Errors only
     * reach the log.
     */
    public static Disposable loadCourseTemplates(String responseStr, int courseId, int companyId) {
        return Completable.create(e -> {
            JSONObject response = toJsonObject(responseStr);
            int statusCode = checkStatusQuietly(response);
            if (statusCode == 1) {

                ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);

                // 保存课程展开记录
                long now = System.currentTimeMillis();
                CourseExpandRecord expandRecord = new CourseExpandRecord(courseId, companyId, now);
                db.courseExpandRecordDao().insert(expandRecord);

                JSONArray tempArray = response.optJSONArray("list");
                if (tempArray != null) {
                    int len = tempArray.length();
                    List<UserResourceInfo> tempList = new ArrayList<>();
                    List<CourseTempleLink> linkList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = tempArray.getJSONObject(i);
                        int entryCourseId = jo.optInt("course_id");
                        int templeId = jo.optInt("course_temple_id");
                        String templeName = jo.optString("course_temple_name");
                        int order = jo.optInt("course_temple_order");
                        int display = jo.optInt("course_temple_display");
                        int type = jo.optInt("course_temple_type");
                        String templeContent = jo.optString("course_temple_content");
                        String url = jo.optString("url");
                        UserResourceInfo template = new UserResourceInfo(entryCourseId, templeId, templeName, order, display, type, templeContent, url);
                        tempList.add(template);

                        CourseTempleLink link = new CourseTempleLink(courseId, companyId, templeId);
                        linkList.add(link);
                    }

                    // 保存模板列表
                    db.userResourceDao().insertAll(tempList);

                    // 保存模板列表和班级关系
                    CourseTemplateLinkDao linkDao = db.courseTemplateLinkDao();
                    linkDao.deleteByCourse(courseId, companyId);
                    linkDao.insert(linkList);

                    CourseTemplatesEvent event = new CourseTemplatesEvent(tempList);
                    EventBus.getDefault().post(event);
                }
            }
        }).subscribeOn(Schedulers.io())
            .subscribe(() -> {

            }, e -> {
                AppLogger.log(e);
            });
    }

    /**
     * Stores the "book" entries of a successful reply and sends the book-list broadcast only when
     * at least one book was kept.
     */
    public static void refreshBookList(DbConnection connWr, CourseDbConnection courseConn, String responseStr) throws JSONException {
        JSONObject response = toJsonObject(responseStr);
        int status = checkResult(response, connWr);
        if (status == 1) {
            JSONArray array = response.optJSONArray("book");
            List<BookItem> allBook = parseAndSaveBooks(connWr, courseConn, array);
            // 更新完毕后， 刷新书籍列表
            if (!allBook.isEmpty()) {
                BroadcastHelper.notifyBookListChanged();
            }
        }
    }

    /**
     * Sets extState's selected goods entry and purchase flag from the parsed purchases. The first
     * purchase whose access id equals ssIdForReg becomes the selection, if none is set yet. Goods
     * types count as purchased when itemProductId is 2. Package types count as purchased when
     * PayHelper reports an ordinary purchase among all access entries. Other types, no selection,
     * or a null extState leave everything unchanged.
     */
    private static void resolveSelectedItem(ExtState extState, ArrayList<PurchaseItem> purchaseList, int ssIdForReg, int itemProductId) {
        if (extState == null) {
            return;
        }
        List<AccessInfo> selectedItems = new ArrayList<>();
        for (PurchaseItem purchaseItem : purchaseList) {
            // Every access entry is collected, null ones included, because the package check below
            // looks at all of them.
            selectedItems.add(purchaseItem.accessInfo);

            if (extState.selectedAccess == null) {
                if (purchaseItem.accessInfo != null && purchaseItem.accessInfo.id == ssIdForReg) {
                    extState.selectedAccess = purchaseItem.accessInfo;
                }
            }
        }

        if (extState.selectedAccess != null) {
            boolean purchased;
            if (ItemTypes.isGoodsType(extState.itemType) &&
                itemProductId == 2) {
                purchased = true;
            } else if (ItemTypes.isPackageType(extState.itemType)) {
                purchased = PayHelper.collectGoodsState(selectedItems).first;
            } else {
                return;
            }

            extState.purchased = purchased;
        }
    }

    /**
     * Returns the status, or Integer.MIN_VALUE when the body is not valid JSON; that exception is
     * printed rather than thrown.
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
        // Parses a course's lessons, exam items and sidebar templates on an io thread and stores
        // them with saveCourseData. CourseDetailUpdatedEvent, and CourseEndTipEvent when
        // showEndTip is set, are posted after the finally block, so they go out even when the
        // status failed or parsing threw. A missing "sidebar" object throws inside the try and is
        // logged.
        return Completable.create(emitter -> {
            List<MediaItem> dataList;

            DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbConn = CourseDbHolder.getInstance().openDatabase();

            try {
                JSONObject json = toJsonObject(rsp);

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
                        List<List<MediaItem>> retListList = parseCourseLessons(courseDbConn, courseId, jsonLessons, jsonExamInfo, tempViewUrl, menuList);

                        // Element 0 holds the relation lessons and element 1 the exam items; both
                        // go to saveCourseData.
                        dataList = retListList.get(0);

                        Iterator<String> it = jsonSiderbar.keys();

                        List<ResourceInfo> templateInfoList = new ArrayList<>();

                        // Each sidebar value becomes one ResourceInfo and keeps its own
                        // course_temple_order.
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

            EventBus.getDefault().post(new CourseDetailUpdatedEvent());
            if (showEndTip) {
                EventBus.getDefault().post(new CourseEndTipEvent());
            }

        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, AppLogger::logError);
    }

    /**
     * Parses a list of series with their books and stores them; entries without a "series" object
     * are skipped. For each entry, the series is parsed and its own books stored, web items are
     * attached for subtype 11, the entry's "book" array is parsed and stored, and course cards are
     * filled. The series and their cards are then written in two separate transactions, followed
     * by insertSeriesCards over the whole list. The book-list broadcast goes out when at least one
     * series was kept.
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

                        if (seriesObj != null) {
                            series = parseSeries(dbConn, courseDbConn, seriesObj);
                            JSONArray bookArray = listObj.optJSONArray("book");
                            if (ItemTypes.isSubtype11(series.subType)) {
                                // The "web" array is looked up on the whole reply, not on the
                                // entry. Without it, the entry's "book" array is read as web
                                // items.
                                JSONArray webListArray = json.optJSONArray("web");
                                if (webListArray != null) {
                                    webList = parseWebList(dbConn, webListArray);
                                } else {
                                    webList = parseWebList(dbConn, bookArray);
                                }
                            }
                            // 网课列表信息
                            series.webItems = webList;

                            bookList = parseAndSaveBooks(dbConn, courseDbConn, bookArray);

                            series.books = bookList;

                            fillCourseCards(series);
                            seriesList.add(series);
                        }
                    }
                    // Each transaction covers one loop, so a failure in the card loop leaves the
                    // series rows already committed.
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

                    CourseCardRepository.getInstance().insertSeriesCards(dbConn, seriesList, false);
                    if (!seriesList.isEmpty()) {
                        // 发送广播
                        BroadcastHelper.notifyBookListChanged();
                    }
                }
            }
        }
    }

    /**
     * Inflates zlib data byte by byte into a buffer and decodes it with the platform's default
     * charset, which is UTF-8 on Android. Truncated or non-zlib input ends in an IOException from
     * the stream.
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
        return baos.toString();
    }

    /**
     * Hands the values to LocalDataStore.saveClientSetting without changing them.
     */
    private static void saveSiteInfo(DbConnection conn, int companyId, int oldCompanyId, String url, String metadata, String feedbackUrl, String resetPasswordUrl, String createUserUrl) {
        LocalDataStore.getInstance().saveClientSetting(conn, companyId, metadata, oldCompanyId, url, feedbackUrl, resetPasswordUrl, createUserUrl);
    }

    /**
     * Builds the book's custom field definitions from "book_custom_field"; parseBookDetail fills
     * their values later from "book_custom_field_value". A missing array gives an empty list.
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
     * Decrypts the reply and maps the "org" array to OrgBean objects with Gson. A failed status, a
     * missing array or any exception gives null.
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
        // speedOss2Url is written whether or not it is empty. The speed and share URLs are written
        // only when non-empty, so an empty value keeps what was stored before. Each value goes
        // both to the database and to the in-memory app info.
        LocalDataStore.getInstance().setSpeedOssUrl(dbConn, bean.configInfo.speedOss2Url);
        BaseApplication.instance.appInfo.setSpeedOssUrl(bean.configInfo.speedOss2Url);

        if (!TextUtils.isEmpty(bean.configInfo.speedUrl)) {
            LocalDataStore.getInstance().setSpeedUrl(dbConn, bean.configInfo.speedUrl);
            BaseApplication.instance.appInfo.setSpeedUrl(bean.configInfo.speedUrl);
        }

        if (!TextUtils.isEmpty(bean.configInfo.shareUrl)) {
            LocalDataStore.getInstance().setShareUrl(dbConn, bean.configInfo.shareUrl);
            BaseApplication.instance.appInfo.setShareUrl(bean.configInfo.shareUrl);
        }
    }

    // 解析平台信息相应内容
    private static void applyAppInfo(AppInfoRespBean bean) {
        // Stores the custom page names and derives two page flags: a learn page turns on
        // setting014 and a bookshelf page turns on setting015. A null or empty list changes
        // nothing. The new flags are saved each time, but the application fields are updated and
        // PageSettingChangedEvent posted only when a flag differs from its stored value. For
        // example, a reply without a learn page after one that had it turns setting014 off and
        // posts the event.
        boolean setting014 = false;
        boolean setting015 = false;

        if (bean.pageSettings != null && !bean.pageSettings.isEmpty()) {
            for (AppInfoRespBean.PageSetting pn : bean.pageSettings) {
                if (pn.isRecordPage()) {
                    AppSettings.setPageRecName(pn.name);
                } else if (pn.isDownloadPage()) {
                    AppSettings.setPageDisName(pn.name);
                } else if (pn.isBookshelfPage()) {
                    AppSettings.setPageBsName(pn.name);
                    BaseApplication.instance.bookshelfName = pn.name;
                    setting015 = true;
                } else if (pn.isRecommendPage()) {
                    AppSettings.setPagePerName(pn.name);
                } else if (pn.isLearnPage()) {
                    AppSettings.setPageLearnName(pn.name);
                    setting014 = true;
                }
            }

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
     * Reads the status of a plain, unencrypted reply without storing anything.
     */
    public static int parseCode(Pair<String, Map<String, String>> resp) throws JSONException {
        JSONObject json = toJsonObject(resp.first);
        return checkStatusQuietly(json);
    }

    /**
     * Same as parseChannelPageFull with isMicro false.
     */
    public static Pair<Integer, List<CategoryChannel>> parseChannelPage(DbConnection dbConn, CourseDbConnection courseDbConn, String rsp, int apiRequestTime, int companyId, int pageType, int categoryId, String categoryName, int showType) throws JSONException {
        return parseChannelPageFull(dbConn, courseDbConn, rsp, apiRequestTime, companyId, pageType, categoryId, categoryName, false, showType);
    }

    /**
     * Menus are deleted before inserting, so a course with no menus ends with none stored. Lessons
     * and exam items are saved together, then the templates.
     */
    private static void saveCourseData(CourseDbConnection courseDbConn, int courseId, ArrayList<CourseMenuItem> menuList, List<MediaItem> dataList, List<ResourceInfo> templateInfoList, List<MediaItem> examList) {
        CourseDao.getInstance().deleteCourseMenus(courseDbConn, courseId);
        if (!menuList.isEmpty()) {
            CourseDao.getInstance().insertCourseMenus(courseDbConn, menuList);
        }
        BookPlay.saveLessons(courseDbConn, courseId, dataList, examList);
        CourseTemplateDao.saveTemplates(courseDbConn, courseId, templateInfoList);
    }

    /**
     * On success, stores the BabyInfo the caller passed, not data from the reply; the status is
     * returned either way.
     */
    public static int parseBabyResult(DbConnection dbConn, String rsp, Map<String, String> br, BabyInfo baby) throws IOException, JSONException {
        int resultCode = checkStatusQuietly(toJsonObject(ResponseParser.decryptResponse(br, rsp)));
        if (resultCode == 1) {
            BabyInfoDao.getInstance().save(dbConn, baby);
        }
        return resultCode;
    }

    /**
     * Parses a channel page, stores its channels, and returns the status with the list, which is
     * null on failure. First it records when the page was fetched. apiRequestTime -1 records
     * nothing, and micro pages record only when categoryId is not -1. Otherwise -2 saves the
     * series channel time for companyId and pageType, and any other value is stored as a
     * request-time key. It also saves the ability and growth series settings and the page name.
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

            // For example, a pageType that is not a role hash code saves "rel_page_name", and a
            // role hash code saves "page_name".
            String finalPageName = !RoleChecker.isRoleHashCode(pageType) ? relPageName : pageName;
            PageNameMigrator.savePageName(companyId, pageType, finalPageName);

            // pageType is passed on as the library id, and categoryId and categoryName as the
            // filter type and param.
            ArrayList<CategoryChannel> list = parseChannelList(dbConn, courseDbConn, channelArray, companyId, pageType, categoryId, categoryName, showType);

            return new Pair<>(res, list);
        }
        return new Pair<>(res, null);
    }

    /**
     * On success, replaces the current user from the reply's "user" object when there is one and
     * posts a successful RechargeResultEvent. The status is returned either way.
     */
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
     * A null user is ignored, so this never clears the current user.
     */
    private static void setCurrentUser(UserInfo userInfo) {
        // 把user保存到单例中
        if (null != userInfo) {
            BaseApplication.instance.setCurrentUser(userInfo);
        }
    }

    /**
     * Fetches one report per entry of the reply's "book" array and returns them in order. A
     * RuntimeException for an entry is logged and that entry skipped, but an IOException or
     * JSONException from parseDictReport ends the whole call. A report whose reply is not a
     * success adds null to the list. Returns null when the status fails or the array is missing.
     */
    @SuppressLint("CheckResult")
    public static List<DictTimesData> parseDictReports(Pair<String, Map<String, String>> resp, String userId, String placardId) throws IOException, JSONException {
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(resp.second, resp.first));
        if (checkStatusQuietly(json) == 1) {
            JSONArray array = json.optJSONArray("book");
            if (array != null) {
                // getCurrentUser() must be non-null here, or this throws.
                int currentUserId = BaseApplication.instance.getCurrentUser().id;
                List<DictTimesData> results = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonItem = array.optJSONObject(i);
                    int bookId = jsonItem.optInt("web_service_id");
                    int resType = jsonItem.optInt("web_service_type");

                    // Each report is fetched and waited for in turn (the caller runs on a worker
                    // thread), so the list is complete when it is returned.
                    try {
                        Pair<String, Map<String, String>> resp1 = ApiRequests.getServiceInfo(currentUserId, bookId, resType).blockingGet();
                        DictTimesData result = parseDictReport(resp1, bookId, resType, userId, placardId);
                        results.add(result);
                    } catch (RuntimeException throwable) {
                        AppLogger.logError(throwable);
                    }
                }
                return results;
            }
        }
        return null;
    }

    /**
     * Builds one report from the "info" object; createdate is kept as sent, with no conversion to
     * milliseconds. Returns null when the status fails or "info" is missing.
     */
    private static DictTimesData parseDictReport(Pair<String, Map<String, String>> resp, int bookId, int resType, String userId, String placardId) throws IOException, JSONException {
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(resp.second, resp.first));
        DictTimesData result = null;
        if (checkStatusQuietly(json) == 1) {
            JSONObject jsonInfo = json.optJSONObject("info");
            if (jsonInfo != null) {
                String content = jsonInfo.optString("title");
                String newContent = jsonInfo.optString("contents");
                long time = jsonInfo.optLong("createdate");
                result = new DictTimesData(userId, placardId, bookId, resType, content, newContent, time);
            }
        }
        return result;
    }

    /**
     * Builds the OrderInfo for a payment reply, or returns null when no user is logged in or the
     * status is neither 1 nor 4005. The status check runs without the book-invalid broadcast
     * because checkInvalidId is false. The caller's descriptive fields are copied as given.
     * Prices, order number, payment method and signing parameters come from the reply, with -1 for
     * missing numbers.
     */
    public static OrderInfo parseOrder(DbConnection dbConn, String rsp, int ItemId, String bookName, int resType, int companyId, String bookIntro, int payMask, AccessInfo accessInfo, String bookCover, String bookAuthor, String provider, String categoryList, int bookSize, Map<String, String> br, String couponName, int quantity, boolean skipCoupon, String from) throws IOException, JSONException {
        if (BaseApplication.instance.getCurrentUser() == null) {
            return null;
        }
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(br, rsp));
        int resultCode = handleStatusCode(dbConn, json, true, false);
        if (resultCode == 1 || resultCode == 4005) {
            int itemId, itemType;
            // When either the item id or the type is -1, the item id, type and company id all come
            // from the reply. parseRechargeOrder relies on this by passing -1.
            if (ItemId == -1 || resType == -1) {
                itemId = json.optInt("itemId");
                itemType = json.optInt("itemType");
                companyId = json.optInt("companyId");
            } else {
                itemId = ItemId;
                itemType = resType;
            }

            int status = json.optInt("payed");
            // For example, "payed" 2 gives a paid order, stored as 2, and any other value gives 0.
            // Status 4005 counts as paid whatever "payed" says.
            boolean isPay = status == 2;

            if (resultCode == 4005) {
                isPay = true;
            }

            double price_total = json.optDouble("totalPrice", -1);
            double price = json.optDouble("price", -1);
            double payWallet = json.optDouble("payWallet", -1);

            String orderOutTradeNo = json.optString("orderNo");

            long pay_date;

            // A 4005 reply dates the payment by "buy_time" and a normal one by "timeStamp"; both
            // give -1 when missing.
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

    /**
     * Does nothing when the reply has no "user" object. Otherwise the user is parsed with the
     * current time as update time, made current, and saved through UserSession.
     */
    private static void saveUserInfo(JSONObject json) {
        JSONObject userObj = json.optJSONObject("user");
        if (userObj != null) {
            long currentTime = System.currentTimeMillis();
            UserInfo userInfo = parseUserInfo(userObj, currentTime);
            setCurrentUser(userInfo);
            UserSession.saveUser(userInfo);
        }
    }

    /**
     * On success, zeroes the amount, stores the promo for the current user and posts a successful
     * PromoResultEvent. Otherwise it posts a failed one. Decryption and JSON errors are thrown
     * before any event.
     */
    public static void handlePromoResult(DbConnection dbConn, String rsp, Map<String, String> br, PromoInfo bean) throws IOException, JSONException {
        JSONObject json = toJsonObject(ResponseParser.decryptResponse(br, rsp));
        int resultCode = checkStatusQuietly(json);
        if (resultCode == 1) {
            // The amount is zeroed before saving. A logged-in user is required, or getCurrentUser().id
            // throws.
            bean.amount = 0.0;
            PromoDao.getInstance().savePromo(dbConn, bean, BaseApplication.instance.getCurrentUser().id);
            EventBus.getDefault().post(new PromoResultEvent(true));
        } else {
            EventBus.getDefault().post(new PromoResultEvent(false));
        }
    }

    /**
     * The -1 item id makes parseOrder take the item id, item type and company id from the reply. A
     * current user is required; without one, the id read here throws before parseOrder runs its
     * own check.
     */
    public static OrderInfo parseRechargeOrder(DbConnection dbConn, String rsp, Map<String, String> br, RechargeProduct product) throws IOException, JSONException {
        BaseApplication app = BaseApplication.instance;
        AppInfo appInfo = app.appInfo;
        return parseOrder(dbConn, rsp, -1, product.name, 99, appInfo.companyId, appInfo.companyIdentifier, app.getCurrentUser().id, null, null, null, null, null, -1, br, "", 1, false, null);
    }

    /**
     * On success, maps the whole decrypted reply to DictBook with Gson. A failed status gives
     * null, and decryption or JSON errors are logged and give null.
     */
    public static DictBook parseDictBook(Pair<String, Map<String, String>> resp) {
        try {
            String json = ResponseParser.decryptResponse(resp.second, resp.first);
            if (checkStatusQuietly(toJsonObject(json)) == 1) {
                return GsonUtils.fromJson(json, DictBook.class);
            }
        } catch (IOException | JSONException e) {
            AppLogger.logError(e);
        }
        return null;
    }

    /**
     * Builds one AccessInfo per goods entry, with its sale-part settings, buy records and
     * team-buying settings; a null or empty array returns an empty list. Missing optional objects
     * leave fields at their defaults: 0 for the sale-part values, -1 for the team-buying numbers,
     * 2 for the team status and 1 for a buy record's whole/part status. Each entry is logged
     * through PayHelper before it is added.
     */
    private static ArrayList<AccessInfo> parseGoodsList(JSONArray jsonArray) {
        ArrayList<AccessInfo> accessItem = new ArrayList<>();
        if (jsonArray == null) return accessItem;
        int size = jsonArray.length();
        if (size == 0) return accessItem;
        for (int i = 0; i < size; i++) {
            JSONObject jo = jsonArray.optJSONObject(i);
            int target_id = jo.optInt("id");
            int item_id = jo.optInt("item_id");
            int type = ItemTypes.normalizeType(jo.optInt("item_type"));
            int is_active = jo.optInt("is_active");
            int use_period_status = jo.optInt("use_period_status");
            int use_period = jo.optInt("use_period");
            long pre_sale_start = jo.optLong("pre_sale_start");
            long pre_sale_end = jo.optLong("pre_sale_end");
            // Integer.MIN_VALUE marks a missing "payed", so it differs from a sent 0; the buy
            // times below default to -1 for the same purpose.
            int payed = jo.optInt("payed", Integer.MIN_VALUE);
            long buy_time = jo.optLong("buy_time", -1L);
            long buy_period_start = jo.optLong("buy_period_start", -1L);
            long buy_period = jo.optLong("buy_period", -1L);
            // For example, is_active 1 gives an entry that is not out of date, while 0, 2 or a
            // missing key all count as out of date.
            boolean is_out_of_date = is_active != 1;
            int discount_status = jo.optInt("discount_status");
            long discount_end = jo.optLong("discount_end");
            long discount_start = jo.optLong("discount_start");
            double discount_price = jo.optDouble("discount_price");
            double base_price = jo.optDouble("base_price");
            double real_price = jo.optDouble("real_price");
            int charge = jo.optInt("charge");
            double discount_rate = jo.optDouble("discont_rate");
            int item_source = jo.optInt("item_source");
            String itemMemo = jo.optString("item_memo");
            int item_trial = jo.optInt("item_trial");
            int sale_channel = jo.optInt("sale_channel");
            int sale_part_status = jo.optInt("sale_part_status");
            int sale_whole_status = jo.optInt("sale_whole_status");
            long update_time = jo.optLong("update_time");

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
                        int buyWholePartStatus = joBuy.optInt("buy_part_whole_status", 1);
                        String lessonId = "";
                        JSONObject jsonItemBuyPartParam = joBuy.optJSONObject("buy_part_param");
                        if (jsonItemBuyPartParam != null) {
                            lessonId = jsonItemBuyPartParam.optString("lesson_id");
                        }

                        int buyTeamBuyingStatus = joBuy.optInt("buy_team_buying_status", 0);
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

                        // Each buy record gets its own out-of-date flag from its buy time, period,
                        // team end time and both team states.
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
            PayHelper.logAccessInfo(accessInfo);
            accessItem.add(accessInfo);
        }
        return accessItem;
    }

    /**
     * The url argument holds the encrypted reply and params holds its headers; this is
     * decryptResponse with the arguments in its order.
     */
    public static String fetchBody(String url, Map<String, String> params) throws IOException {
        return decryptResponse(params, url);
    }

    /**
     * Builds a PurchaseItem from one purchase record. It returns null when checkSameCompanyId is
     * set and the record was bought for a company other than the app's. For types other than 20,
     * an AccessInfo is built and stored through BookDao, and the team-buying check fills
     * couldReadWithoutWifi. Type 20 records carry no access entry and keep that flag false.
     */
    private static PurchaseItem parseItemInfo(DbConnection db, JSONObject jsonObject, int source, boolean checkSameCompanyId) {
        // 商品是否属于当前公司
        int buyCompanyId = jsonObject.optInt("item_buy_company_id");

        // 要判断商品属于当前公司 但是不属于 直接返回null
        // 不需要判断属于哪个公司的情况下 即使不属于 也照常处理
        if (checkSameCompanyId && buyCompanyId != BaseApplication.instance.appInfo.companyId)
            return null;

        int type = ItemTypes.normalizeType(jsonObject.optInt("item_type"));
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
            accessInfo = new AccessInfo(expendOnId, bookId, type, accessUsePeriodStatus, accessUsePeriod, accessPeriodStart, accessPeriodEnd, accessIsActive, buyTime, catalogPeriodStart, catalogPeriod, -1.0);
            BookDao.getInstance().insertAccess(db, new ContentValues(), accessInfo);
            couldReadWithoutWifi = PayHelper.checkTeamBuyingOutOfDate(buyTime, catalogPeriodStart, catalogPeriod, purchaseTeamEndTime, purchaseTeamStatus, purchaseTeamBuyingStatus);
        }
        return new PurchaseItem(bookId, identifier, companyId, companyIdentifier, buyCompanyId, type, source, bookType, name, 0.0, cover, author, category, 0, null, buyTime, catalogPeriodStart, catalogPeriod, accessInfo, couldReadWithoutWifi, buyAppId, lessonId, bookBuyPartWholeStatus, bookPrice, purchaseTeamBuyingStatus, purchaseTeamStatus, purchaseTeamBuyingPrice, purchaseTeamBuyingTimes, purchaseTeamBuyingTotal, purchaseTeamEndTime, purchaseTeamCurrId, purchaseTeamCurrCnt, accessIsActive);
    }

    /**
     * Reads a lesson's collection counts and builds the card and wrong-answer URLs from one
     * template. For example, the template "a/{app_id}/{w or c}/{ios:1 a:2}" with APP_ID 7 gives
     * "a/7/c/2" for cards and "a/7/w/2" for wrong answers. A failed status, missing objects or a
     * JSON error give null.
     */
    public static CourseLocal parseCollectionCount(Pair<String, Map<String, String>> pair, int courseId, int lessonId) {
        try {
            JSONObject jsonObject = toJsonObject(pair.first);
            if (checkStatusQuietly(jsonObject) == 1) {
                JSONObject jsonCount = jsonObject.optJSONObject("collectionCntInfo");
                if (jsonCount != null) {
                    String url = jsonCount.optString("url", "").replace("{app_id}", String.valueOf(RequestParams.APP_ID))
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

    /**
     * Parses each record and adds it unless it is null or already equal to an entry in the list,
     * so duplicates across calls sharing the list are dropped too. The flag reaches parseItemInfo
     * negated: false here turns the company check on and true turns it off. getJSONObject throws
     * for an entry that is not an object.
     */
    private static void addItems(DbConnection db, ArrayList<PurchaseItem> accessItem, JSONArray jsonArray, int source, boolean checkSameCompanyId) throws JSONException {
        if (jsonArray == null) return;
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            PurchaseItem item = parseItemInfo(db, jo, source, !checkSameCompanyId);
            if (item != null && !accessItem.contains(item)) accessItem.add(item);
        }
    }

    /**
     * Decrypts and parses the app info and applies its server time and book-invalid state. On
     * success it checks that the reply is complete: an app type, a sub-type when the type needs
     * one, and a company identifier. A complete reply is applied in turn to settings, caches, the
     * app item, channel and module stores, and the in-memory app info. An incomplete one changes
     * nothing and gets status Integer.MIN_VALUE. The bean is returned in all cases.
     */
    public static AppInfoRespBean parseAppInfo(DbConnection db, String url, Map<String, String> headers) throws IOException, JSONException {
        AppInfoRespBean bean = parseAppInfo(decryptResponse(headers, url));
        applyServerTimeOffset(bean);
        checkBookValidity(bean);
        if (bean.isSuccess()) {
            // Stored in seconds.
            AppSettings.setGetAppInfoTime(System.currentTimeMillis() / 1000L);
            int appType = bean.appType;
            // 类型需要子类型时子类型必须有效 且公司标识不能为空
            if (appType != -1 && (!RoleChecker.isRole3(appType) || bean.appSubType != -1) && !TextUtils.isEmpty(bean.companyInfo.identifier)) {
                fillDefaultMessage(bean);
                applyAppInfo(bean);
                // The type is combined with the sub-type before anything is saved, so every store
                // below sees the adjusted type.
                bean.appType = AppInitializer.adjustStatusCode(bean.appType, bean.appSubType);
                saveAppSettings(db, bean);
                AppSettings.saveAppInfo(bean);
                AppInfoCache.update(bean);
                VersionSettings.saveVersion(getVersionCode(bean), bean.versionName);
                AppItemDao.getInstance().save(db, bean.appList);
                UrlSettings.saveResourceUrl(bean.urlInfo.resourceUrl);
                UrlSettings.saveBaseUrl(bean.urlInfo.baseUrl);
                UrlSettings.saveShareUrl(bean.urlInfo.shareUrl);
                BaseApplication.instance.appInfo.setAppInfo(bean.appList, bean.urlInfo);
                processAppItems(bean.appList);
                ChannelConfigDao.getInstance().save(db, bean.channelConfigs);
                BaseApplication.instance.appInfo.setChannelConfigs(bean.channelConfigs);
                ModuleConfigDao.getInstance().save(db, bean.moduleConfigs);
                BaseApplication.instance.appInfo.setModuleConfigs(bean.moduleConfigs);
                // the switches and addresses the "Me" page reads, as they were just stored
                BaseApplication.instance.appInfo.loadStoredSettings();
                AppConfig.loadPersonalSettings(BaseApplication.instance.appConfig);
                // the start-up ads are kept (app_ad) and, with the stored client settings, read into the app info
                AppAdInfoDao.getInstance().save(db, bean.ads);
                LocalDataStore.getInstance().loadClientSetting(db);
                AppSettings.enableApp();
            } else {
                // Marks an incomplete success, so the caller does not see status 1.
                bean.status = Integer.MIN_VALUE;
            }
        }
        return bean;
    }

    // 返回 [0] 用户 [1] 状态码
    public static Object[] parseUserResult(Map<String, String> headers, String url) throws IOException, JSONException {
        // Returns the user in slot 0 and the status in slot 1. The user is parsed only for status
        // 1 or 1216 and is null otherwise, and its account is copied to savedAccount. Nothing is
        // stored here.
        Object[] result = new Object[2];
        JSONObject jsonObject = toJsonObject(decryptResponse(headers, url));
        int status = checkStatusQuietly(jsonObject);
        UserInfo user;
        if (status != 1 && status != 1216) {
            user = null;
        } else {
            user = parseUserInfo(jsonObject.optJSONObject("user"), System.currentTimeMillis());
            user.savedAccount = user.account;
        }
        result[0] = user;
        result[1] = status;
        return result;
    }

    // the announced version name as a number: its digits in order ("1.2.3" is 123), 0 without any
    private static int getVersionCode(AppInfoRespBean bean) {
        String digits = bean.versionName == null ? "" : bean.versionName.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // fetches a listed app's icon into the image cache, so the app list shows it at once
    private static void processAppItem(AppInfoRespBean.AppItem item) {
        // An empty or null icon URL is skipped.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            ImageLoader.with(BaseApplication.instance).downloadOnly().load(item.iconUrl).submit();
        }
    }

    // the name of the app's coin, when the coin list sends it
    private static void saveCoinInfo(JSONObject json) {
        String coinName = json.optString("coin_name");
        if (!TextUtils.isEmpty(coinName)) {
            AppSettings.setCoinName(coinName);
            BaseApplication.instance.appInfo.coinName = coinName;
        }
    }

    // a course's "expand" object; null when the course has none
    private static CourseExpand parseCourseExpand(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CourseExpand(json.optInt("course_id"), json.optInt("teacher_qr_status"), json.optString("teacher_qr_url"));
    }

    /**
     * The first icon is fetched on the calling thread and the rest on the application executor.
     * The executor reads the list later, so the list must not change after this call. An empty
     * list does nothing.
     */
    private static void processAppItems(List<AppInfoRespBean.AppItem> list) {
        if (!list.isEmpty()) {
            // 第一个立即处理 其余放到后台线程
            processAppItem(list.get(0));
            BaseApplication.instance.executor.execute(() -> {
                for (int i = 1; i < list.size(); i++) {
                    processAppItem(list.get(i));
                }
            });
        }
    }

    /**
     * On success with an "info" object, parses the growth records and sorts them by BabyInfo2's
     * natural order. The first one becomes the latest record in the BabyInfo, and both the info
     * and all records are stored. Otherwise it returns null and stores nothing.
     */
    public static BabyInfo parseBabyInfo(DbConnection db, String url, Map<String, String> headers) throws IOException,
            JSONException {
        JSONObject jsonObject = toJsonObject(decryptResponse(headers, url));
        int status = checkStatusQuietly(jsonObject);
        BabyInfo2 latestRecord = null;
        BabyInfo babyInfo = null;
        if (status == 1) {
            JSONArray jsonRecords = jsonObject.optJSONArray("growth_record");
            JSONObject jsonInfo = jsonObject.optJSONObject("info");
            if (jsonInfo != null) {
                List<BabyInfo2> records = parseBabyItems(jsonRecords);
                if (!records.isEmpty()) {
                    Collections.sort(records);
                    latestRecord = records.get(0);
                }
                babyInfo = parseBabyInfo(jsonInfo, latestRecord);
                BabyInfoDao.getInstance().save(db, babyInfo);
                BabyDao.getInstance().saveGrowthRecords(db, records);
            }
        }
        return babyInfo;
    }

    /**
     * On success, records a request time with key 10 and stores the account totals, rebate list
     * and cash list for the current user. A ServerSyncEvent is posted after the check whatever the
     * status.
     */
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
            PromoAccountDao.getInstance().save(db, account, BaseApplication.instance.getCurrentUser().id);
            List<RebateItem> rebateList = parseRebateList(jsonObject);
            List<PromoItem> cashList = parseCashList(jsonObject);
            RebateRecordDao.getInstance().save(db, rebateList, BaseApplication.instance.getCurrentUser().id);
            CashRecordDao.getInstance().save(db, cashList, BaseApplication.instance.getCurrentUser().id);
        }
        EventBus.getDefault().post(new ServerSyncEvent());
    }

    /**
     * Collects a code only when needAppend is true and alreadyAdded is false. For example, code
     * "A12" at position 3 appends "A12," and maps "A12" to 3. A later message with the same code
     * overwrites the map entry with its own position.
     */
    private static void appendItemKey(boolean needAppend, StringBuilder builder, HashMap<String, Integer> map, boolean alreadyAdded, int position, BookEntry book) {
        if (needAppend && !alreadyAdded) {
            builder.append(book.url);
            builder.append(",");
            map.put(book.url, position);
        }
    }

    /**
     * For each series in "result", joins its "book_ids" into a comma list and counts the ids the
     * local copy of the series lacks. Both go to CourseCardRepository.updateSeriesBooks. Series
     * the repository reports as updated and that exist in seriesArray are collected and logged
     * through DetailLogger once at the end. A request time with key 7 is recorded on success.
     */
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
                            // getJSONArray throws JSONException when "book_ids" is missing, which
                            // ends the whole parse.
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
                                        // For example, local ids "1,2" and reply ids 1, 2 and 5
                                        // give newCount 1 and newBookIds [5]. When the series is
                                        // not in seriesArray, nothing counts as new.
                                        if (series != null && !series.bookIds.contains(bookId)) {
                                            newCount++;
                                            newBookIds.add(bookId);
                                        }
                                    }
                                }
                            }
                            String bookIds;
                            // The trailing comma is removed; no ids give "".
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                                bookIds = builder.toString();
                            } else {
                                bookIds = "";
                            }
                            CourseCardRepository repository = CourseCardRepository.getInstance();
                            Series item = series;
                            if (repository.updateSeriesBooks(db, seriesId, thumbnail, false, bookIds, newCount, newBookIds) && item != null) {
                                companyIds.put(String.valueOf(seriesId), String.valueOf(item.companyId));
                                companyIdentifiers.put(String.valueOf(seriesId), String.valueOf(item.companyIdentifier));
                            }
                        }
                    }
                    if (!companyIds.isEmpty() && !companyIdentifiers.isEmpty()) {
                        DetailLogger.logSeriesBooks(companyIds, companyIdentifiers);
                    }
                }
            }
        }
    }

    /**
     * On success, stores the coin name when one is sent and posts a CoinListEvent with the price
     * tiers. A failed status or any exception posts a failed event with null.
     */
    public static void parseCoinList(String body) {
        List<CoinTier> tiers = new ArrayList<>();
        try {
            JSONObject jsonObject = toJsonObject(body);
            if (checkStatusQuietly(jsonObject) == 1) {
                JSONArray jsonCoins = jsonObject.optJSONArray("coin");
                if (jsonCoins != null) {
                    for (int i = 0; i < jsonCoins.length(); i++) {
                        JSONObject jsonCoin = jsonCoins.optJSONObject(i);
                        String tierId = jsonCoin.optString("apple_price_tier_id");
                        String tierValue = jsonCoin.optString("apple_price_tier_value");
                        tiers.add(new CoinTier(tierId, tierValue));
                    }
                }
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

    /**
     * Resets to the visitor user. If that fails, the error is logged and a default user is made
     * current instead. The change broadcast is sent in both cases.
     */
    private static void refreshLocalData(DbConnection db) {
        try {
            clearLocalData(db);
        } catch (Exception e) {
            AppLogger.logError(e);
            saveUserRecord(null);
        }
        BroadcastHelper.notifyChanged();
    }

    /**
     * On success, returns a PhoneKeyResult with the "phonekey" text; otherwise the error result
     * from parseErrorResponse.
     */
    public static ApiResult parseLoginState(DbConnection db, String url, Map<String, String> headers) throws IOException, JSONException {
        String body = fetchBody(url, headers);
        JSONObject jsonObject = toJsonObject(body);
        int status = checkResult(jsonObject, db);
        ApiResult state;
        // 成功
        if (status == 1) {
            String phonekey = jsonObject.optString("phonekey");
            state = new PhoneKeyResult(status, phonekey);
        } else {
            state = parseErrorResponse(jsonObject);
        }
        return state;
    }

    /**
     * On success, rebuilds the application's BabyInfo from the reply while keeping the previous
     * growth record, and stores it with its own connection. Returns the status.
     */
    public static int syncBabyInfo(String response, Map<String, String> headers) throws IOException, JSONException {
        int status = 0;
        String body = decryptResponse(headers, response);
        JSONObject jsonObject = toJsonObject(body);
        status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            BaseApplication app = BaseApplication.instance;
            BabyInfo2 old = app.babyInfo == null ? null : app.babyInfo.baby;
            BaseApplication.instance.babyInfo = parseBabyInfo(jsonObject, old);
            // The connection is always closed through DatabaseManager, even when the save throws.
            DbConnection conn = DatabaseManager.getInstance().openDatabase();
            try {
                BabyInfoDao.getInstance().save(conn, BaseApplication.instance.babyInfo);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    /**
     * Loads the banner image, and for gif ads also the gif, into the image cache. get() waits for
     * each load, so they run one after the other on the calling thread. A failure is logged, and a
     * failed banner load skips the gif.
     */
    private static void preloadCoverImages(AppInfoRespBean.AppAdInfo adInfo) {
        String bannerUrl = ImageLoader2.buildUrl(adInfo);
        String beImgUrl = ImageLoader2.resolveUrl(bannerUrl);
        try {
            ImageLoader.with(BaseApplication.instance)
                    .load(beImgUrl)
                    .submit()
                    .get();
            if (adInfo.isGif()) {
                String beGifUrl = ImageLoader2.resolveUrl(adInfo.gifUrl);
                ImageLoader.with(BaseApplication.instance)
                        .load(beGifUrl)
                        .submit()
                        .get();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * On success, records the company time for the app's company id and returns the company name,
     * logo URL, helpdesk phone and mail, in that order; otherwise null.
     */
    public static String[] getCompanyInfo(DbConnection conn, String response, Map<String, String> headers) throws IOException, JSONException {
        int status;
        String body = decryptResponse(headers, response);
        JSONObject jsonObject = toJsonObject(body);
        status = checkResult(jsonObject, conn);
        if (status == 1) {
            AppSettings.setCompanyTime(BaseApplication.instance.appInfo.companyId);
            JSONObject info = jsonObject.optJSONObject("info");
            return new String[]{
                    info.optString("company_name"),
                    info.optString("company_logo_url"),
                    info.optString("helpdesk_tel"),
                    info.optString("helpdesk_mail")
            };
        }
        return null;
    }

    /**
     * Turns each key of the reply's "body" object into a CourseEntry whose entry id is that key's
     * integer value. All entries share the reply time, the device, the route type and the course
     * and group ids. A failed status gives an empty list.
     */
    public static List<CourseEntry> parseCourseEntries(Pair<String, Map<String, String>> pair, CourseInfo course, com.bravano.vvportal.course.datasource.local.GroupInfo group, int device, int routeType) throws JSONException {
        List<CourseEntry> list = new ArrayList<>();
        String body = pair.first;
        JSONObject jsonObject = toJsonObject(body);
        int status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            long netTime = jsonObject.optLong("time");
            JSONObject entries = jsonObject.optJSONObject("body");
            Iterator<String> keys = entries.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int entryId = entries.optInt(key);
                list.add(new CourseEntry(device, course.courseId, group.id, course.type, entryId, routeType, netTime));
            }
        }
        return list;
    }

    /**
     * Uses the app's default message string when the reply sent none.
     */
    private static void fillDefaultMessage(AppInfoRespBean bean) {
        if (TextUtils.isEmpty(bean.message)) {
            bean.message = BaseApplication.instance.getString(R.string.sts_19008);
        }
    }

    /**
     * Returns a course group built from the decrypted reply, or null when the status fails or
     * "card_info" is missing. The zip names come from "card_info", with the detail zips joined by
     * commas. All other group fields are read from the top level of the reply.
     */
    public static com.bravano.vvportal.course.datasource.local.GroupInfo parseGroupInfo(Pair<String, Map<String, String>> pair) throws IOException, JSONException {
        String response = pair.first;
        Map<String, String> headers = pair.second;
        String body = decryptResponse(headers, response);
        JSONObject jsonObject = toJsonObject(body);
        if (checkStatusQuietly(jsonObject) == 1) {
            JSONObject groupCardInfo = jsonObject.optJSONObject("card_info");
            if (groupCardInfo != null) {
                String indexZip = groupCardInfo.optString("index_zip");
                String footerZip = groupCardInfo.optString("footer");
                String headerZip = groupCardInfo.optString("header");
                JSONArray detailZips = groupCardInfo.optJSONArray("detail_zip");
                StringBuilder stringBuilder = new StringBuilder();
                if (detailZips != null) {
                    for (int i = 0; i < detailZips.length(); i++) {
                        stringBuilder.append(detailZips.optString(i)).append(",");
                    }
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                String detailZip = stringBuilder.toString();
                return new com.bravano.vvportal.course.datasource.local.GroupInfo(
                        jsonObject.optInt("group_id"),
                        jsonObject.optString("group_identify"),
                        jsonObject.optInt("library_id"),
                        jsonObject.optString("group_name"),
                        jsonObject.optString("group_description"),
                        jsonObject.optInt("group_online"),
                        jsonObject.optInt("group_deleted"),
                        jsonObject.optLong("create_time"),
                        jsonObject.optLong("update_time"),
                        jsonObject.optInt("group_filter_type"),
                        jsonObject.optString("group_cover_url"),
                        jsonObject.optString("group_cover_pad_x_url"),
                        jsonObject.optString("group_cover_pad_y_url"),
                        jsonObject.optInt("company_id"),
                        jsonObject.optString("group_intr1"),
                        jsonObject.optString("group_intr2"),
                        jsonObject.optString("sign_idf"),
                        indexZip,
                        detailZip,
                        headerZip,
                        footerZip,
                        jsonObject.optString("oss2"),
                        jsonObject.optInt("encrypt_type"));
            }
        }
        return null;
    }

    /**
     * iv holds the encrypted reply and response its headers. On success, the baby from the reply
     * either replaces all stored ones (clearPreviousRecords) or is added, and the full stored list
     * is returned; otherwise null.
     */
    public static List<BabyInfo2> saveBabyList(DbConnection conn, String iv, Map<String, String> response, boolean clearPreviousRecords) throws IOException, JSONException {
        int status = 0;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            BabyInfo2 entity = parseBaby(jsonObject);
            BabyDao babyDao = BabyDao.getInstance();
            if (clearPreviousRecords) {
                babyDao.replaceAll(conn, entity);
            } else {
                babyDao.insert(conn, entity);
            }
            return BabyDao.getInstance().queryAll(conn);
        } else {
            return null;
        }
    }

    /**
     * Sends the "book_invalid" broadcast when the response reports it. The reset of local user
     * data never runs here because fromCurrentUser is false.
     */
    private static void checkBookValidity(ApiResponse apiResponse) {
        handleBookStatus(apiResponse, false, null);
    }

    /**
     * iv holds the reply and response its headers. On success the "user" object is parsed with the
     * stored server time as update time and written through LocalDataStore.updateMember. A failed
     * status or a missing user object gives null.
     */
    public static UserInfo parseUserInfo(DbConnection conn, String iv, Map<String, String> response) throws IOException, JSONException {
        int status;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        status = checkResult(jsonObject, conn);
        // Read after toJsonObject, so a reply that carries "time" has already updated this value.
        long server_time = AppSettings.getServerTime();
        if (status == 1) {
            JSONObject user = jsonObject.optJSONObject("user");
            if (user != null) {
                UserInfo userInfo = parseUserInfo(user, server_time);
                LocalDataStore.getInstance().updateMember(conn, userInfo);
                return userInfo;
            }
        }
        return null;
    }

    /**
     * A failed status returns the parsed error. Success makes the reply's user current, saves it,
     * notifies listeners, and returns the status. A success without "user" changes nothing.
     */
    public static ApiResult syncUserInfo(DbConnection conn, String iv, Map<String, String> response) throws IOException, JSONException {
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        int status = checkResult(jsonObject, conn);
        if (status != 1) {
            return parseErrorResponse(jsonObject);
        }
        JSONObject user = jsonObject.optJSONObject("user");
        if (user != null) {
            UserInfo userInfo = parseUserInfo(user, System.currentTimeMillis());
            setCurrentUser(userInfo);
            UserSession.saveUser(userInfo);
            UserEvents.notifyUserChanged();
        }
        return new ApiResult(status);
    }

    /**
     * With fromCurrentUser set and a kicked response, local user data is reset. Otherwise a
     * book-invalid response sends the broadcast. At most one of the two runs.
     */
    private static void handleBookStatus(ApiResponse apiResponse, boolean fromCurrentUser, DbConnection conn) {
        if (fromCurrentUser && apiResponse.beenKick()) {
            refreshLocalData(conn);
        } else if (apiResponse.bookInvalid()) {
            BroadcastHelper.sendBroadcast(new Intent("book_invalid"));
        }
    }

    /**
     * Parses and stores the search keywords off the main thread, then broadcasts them as
     * "search_keyword_success" plus the tag (the list under KEY_WORKER_DATA, the flag under
     * KEY_WORKER_FLAG), or "search_keyword_fail" plus the tag when the body can't be parsed.
     */
    public static void parseKeywordResponse(int flag, String response, String tag) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection conn = DatabaseManager.getInstance().openDatabase();
            Intent intent;
            try {
                ArrayList<String> keywords = parseSearchKeywords(conn, response);
                intent = new Intent("search_keyword_success" + tag);
                intent.putExtra("KEY_WORKER_DATA", keywords);
            } catch (Exception e) {
                AppLogger.logError(e);
                intent = new Intent("search_keyword_fail" + tag);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
            // The flag is added after the try, so both the success intent and the failure intent
            // carry it.
            intent.putExtra("KEY_WORKER_FLAG", flag);
            BroadcastHelper.sendBroadcast(intent);
        });
    }

    /**
     * Parses and stores the books a keyword search found off the main thread, then broadcasts them
     * as "search_search_success" plus the tag (the list under KEY_WORKER_DATA, the flag under
     * KEY_WORKER_FLAG); a status other than 1 or an unparseable body gives "search_search_fail".
     */
    public static void parseSearchResponse(int flag, String response, String tag) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection conn = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection cConn = CourseDbHolder.getInstance().openDatabase();
            Intent intent;
            try {
                JSONObject json = toJsonObject(response);
                // parseAndSaveBooks stores the books before the list is put into the intent.
                if (checkResult(json, conn) == 1) {
                    intent = new Intent("search_search_success" + tag);
                    intent.putExtra("KEY_WORKER_DATA", parseAndSaveBooks(conn, cConn, json.optJSONArray("book")));
                } else {
                    intent = new Intent("search_search_fail" + tag);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                intent = new Intent("search_search_fail" + tag);
            } finally {
                // The connections are closed in the reverse of the order they were opened.
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
            intent.putExtra("KEY_WORKER_FLAG", flag);
            BroadcastHelper.sendBroadcast(intent);
        });
    }

    /**
     * On success, records a request time with key 6 and reads each "keyword_text".
     * LocalStore.saveSearchKeywords is called whatever the status, with an empty list when it
     * failed. getJSONObject throws for an entry that is not an object.
     */
    public static ArrayList<String> parseSearchKeywords(DbConnection conn, String body) throws JSONException {
        int status = 0;
        JSONObject jsonObject = toJsonObject(body);
        status = checkResult(jsonObject, conn);
        ArrayList<String> keywords = new ArrayList<>();
        if (status == 1) {
            LocalDataStore.getInstance().updateApiRequestTime(conn, 6);
            JSONArray array = jsonObject.optJSONArray("keyword");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    keywords.add(array.getJSONObject(i).optString("keyword_text"));
                }
            }
        }
        LocalStore.saveSearchKeywords(keywords);
        return keywords;
    }

    /**
     * On success, stores the items with itemType and keyword as parseItemList's key pair,
     * replacing earlier ones, without highlighting. It returns them with the total page count;
     * otherwise an empty failed result.
     */
    public static SearchResult parseSearchResult(String body, int itemType, String keyword) throws JSONException {
        JSONObject jsonObject = toJsonObject(body);
        SearchResult result;
        if (checkStatusQuietly(jsonObject) == 1) {
            JSONArray searchResultArray = jsonObject.optJSONArray("searchResult");
            int totalPage = jsonObject.optInt("totalPage");
            List<GroupItem> list = parseItemList(searchResultArray, 0, itemType, keyword, true, null, 0);
            result = new SearchResult(true, list, totalPage);
        } else {
            result = new SearchResult(false, null, 0);
        }
        return result;
    }

    /**
     * For example, 3 stays 3, and any other value, such as 1, goes through
     * ItemTypes.normalizeType.
     */
    private static int resolveMode(int courseType) {
        return courseType != 3 ? ItemTypes.normalizeType(courseType) : courseType;
    }

    /**
     * Merges the server's study records with the local ones and returns the status with both
     * record lists read back from the database; the variable serverTime holds the status. Course
     * records ("materialRecordList") and group records ("previousMaterialList") are merged one at
     * a time. A local record wins when its save time, plus 15 if it is not synced yet, is at least
     * the server's. A list is null when its array is missing, and a JSON error is logged and
     * returns what was built.
     */
    public static Pair<Integer, Pair<List<MaterialRecord>, List<PreviousMaterialRecord>>> parseRecords(Pair<String, Map<String, String>> pair, List<Integer> courseIds, int userId, PreviousMaterialRecord group, MaterialRecord course) {
        int serverTime = 0;
        List<MaterialRecord> courseRecords = null;
        List<PreviousMaterialRecord> groupRecords = null;
        try {
            JSONObject jsonObject = toJsonObject(pair.first);
            serverTime = checkStatusQuietly(jsonObject);
            if (serverTime == 1) {
                RecordDatabase database = RecordDatabase.getInstance(BaseApplication.instance);
                MaterialRecordDao courseDao = database.materialRecordDao();
                JSONArray materialRecords = jsonObject.optJSONArray("materialRecordList");
                if (materialRecords != null) {
                    courseRecords = new ArrayList<>();
                    for (int i = 0, l = materialRecords.length(); i < l; i++) {
                        JSONObject recordObject = materialRecords.getJSONObject(i);
                        MaterialRecord record = new MaterialRecord(
                                recordObject.optInt("ui"),
                                recordObject.optInt("bi"),
                                recordObject.optInt("bci"),
                                recordObject.optInt("bt"),
                                recordObject.optInt("bst"),
                                recordObject.optInt("lid"),
                                recordObject.optInt("li"),
                                recordObject.optInt("lt"),
                                recordObject.optDouble("mp"),
                                recordObject.optDouble("msp"),
                                recordObject.optDouble("md"),
                                recordObject.optInt("fs"),
                                1,
                                recordObject.optLong("st")
                        );
                        courseRecords.add(record);
                    }

                    // Keep the local record when it is at least as recent as the server's copy
                    List<MaterialRecord> combinedRecords = new ArrayList<>();
                    for (MaterialRecord serverRecord : courseRecords) {
                        MaterialRecord localRecord = null;
                        // The caller's record is used when it matches user, book and lesson;
                        // otherwise the stored one is looked up.
                        if (course != null && (course.userId == serverRecord.userId && course.bookId == serverRecord.bookId && course.lessonId == serverRecord.lessonId)) {
                            localRecord = course;
                        } else {
                            localRecord = courseDao.find(serverRecord.userId, serverRecord.bookId, serverRecord.lessonId);
                        }
                        if (course == null && TypeUtil.isResetRequired(userId) && localRecord != null) {
                            localRecord.saveTime = 0;
                        }
                        // For example, an unsynced local save time of 100 against a server time of
                        // 110 gives 100 + 15 = 115 ≥ 110, so the local record is kept. If it is
                        // synced the allowance is 0, and 100 < 110 keeps the server record. With
                        // no caller record (course null), the server record is taken.
                        int delay = course == null || (localRecord != null && localRecord.isSynced()) ? 0 : 15;
                        if (course != null && localRecord != null && localRecord.saveTime + delay >= serverRecord.saveTime) {
                            combinedRecords.add(localRecord);
                            continue;
                        }
                        combinedRecords.add(serverRecord);
                    }
                    courseDao.insertAll(combinedRecords);
                    // Read back for the current user and courseIds, so the returned list is the
                    // stored state, including records not in this reply.
                    courseRecords = courseDao.query(BaseApplication.instance.getCurrentUser().id, courseIds);
                }

                JSONArray groupRecordArray = jsonObject.optJSONArray("previousMaterialList");
                PreviousMaterialRecordDao groupDao = database.previousMaterialRecordDao();
                if (groupRecordArray != null) {
                    groupRecords = new ArrayList<>();
                    for (int i = 0, l = groupRecordArray.length(); i < l; i++) {
                        JSONObject recordObject = groupRecordArray.getJSONObject(i);
                        PreviousMaterialRecord record = new PreviousMaterialRecord(
                                recordObject.optInt("ui"),
                                recordObject.optInt("bi"),
                                recordObject.optInt("bci"),
                                recordObject.optInt("bt"),
                                recordObject.optInt("bst"),
                                recordObject.optInt("cui"),
                                recordObject.optInt("cpi"),
                                recordObject.optInt("mid"),
                                recordObject.optInt("mi"),
                                recordObject.optInt("tm"),
                                1,
                                recordObject.optLong("st")
                        );
                        groupRecords.add(record);
                    }
                    boolean sync = false;
                    List<PreviousMaterialRecord> combinedRecords = new ArrayList<>();
                    for (PreviousMaterialRecord serverRecord : groupRecords) {
                        PreviousMaterialRecord localRecord = null;
                        // Once a record matches the caller's group, sync stays true for all later
                        // records in this loop.
                        if (group != null && group.userId == serverRecord.userId && group.bookId == serverRecord.bookId) {
                            localRecord = group;
                            sync = true;
                        } else {
                            localRecord = groupDao.find(serverRecord.userId, serverRecord.bookId);
                        }

                        int delay = group == null || (localRecord != null && localRecord.isSynced()) ? 0 : 15;
                        // The local record replaces the server one only when it is at least as
                        // recent and its materialId is not -1. When sync is set it is also marked
                        // synced (syncStatus 1). Unlike the course records, a null group does not
                        // force the server copy.
                        if (localRecord != null && localRecord.saveTime + delay >= serverRecord.saveTime) {
                            if (sync) {
                                localRecord.syncStatus = 1;
                            }
                            if (localRecord.materialId != -1) {
                                serverRecord = localRecord;
                            }
                        }
                        combinedRecords.add(serverRecord);
                    }
                    groupDao.insertAll(combinedRecords);
                    groupRecords = groupDao.query(BaseApplication.instance.getCurrentUser().id, courseIds);
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        Pair<List<MaterialRecord>, List<PreviousMaterialRecord>> records = new Pair<>(courseRecords, groupRecords);
        return new Pair<>(serverTime, records);
    }

    /**
     * On success, stores the books and sends the book-list broadcast, even for an empty list. A
     * failed status returns an empty list without the broadcast.
     */
    public static ArrayList<BookItem> parseBookList(DbConnection conn, CourseDbConnection courseConn, String body) throws JSONException {
        JSONObject json = toJsonObject(body);
        ArrayList<BookItem> books =
                checkResult(json, conn) == 1 ? parseAndSaveBooks(conn, courseConn, json.optJSONArray("book")) : null;
        if (books == null) {
            books = new ArrayList<>();
        } else {
            BroadcastHelper.notifyBookListChanged();
        }
        return books;
    }

    /**
     * Every reply parsed here also updates the server time, and saves a new offset, when it
     * carries a non-zero "time".
     */
    static JSONObject toJsonObject(String body) throws JSONException {
        return parseJsonObject(body, true);
    }

    /**
     * Marks a collected message as purchased after activation. It acts only for status 1 or 4005,
     * a code found in map at a valid position, and an entry with both a course and a record. The
     * record's status becomes 2. Then a free type with freeStatus 2 marks the course free, or a
     * type that needs syncing has its record synced through CourseManager. For example, code "A12"
     * mapped to 3 in a five-entry list updates entry 3.
     */
    private static void updateRecordState(int status, String courseIdentifier, ArrayList<BookEntry> itemList, HashMap<String, Integer> map, int freeStatus) {
        if (itemList != null && map != null && (status == 1 || status == 4005)) {
            Integer position = map.get(courseIdentifier);
            if (position != null && position >= 0 && position < itemList.size()) {
                BookEntry item = itemList.get(position);
                Course course = item.course;
                if (course != null) {
                    ItemRecord record = item.record;
                    if (record != null) {
                        record.status = 2;
                        if (TypeUtil.isFreeType(course.type) && freeStatus == 2) {
                            item.course.setFree(true);
                        } else if (TypeUtil.needsRecordSync(item.course.type)) {
                            CourseManager.syncRecord(item.course, item.record);
                        }
                    }
                }
            }
        }
    }

    private static String normalizeJson(String raw) {
        return raw;
    }

    /**
     * Parses the text and applies its "time" to the server clock; isSync decides whether an offset
     * row is saved too.
     */
    private static JSONObject parseJsonObject(String raw, boolean isSync) throws JSONException {
        String value = normalizeJson(raw);
        JSONObject json = new JSONObject(value);
        applyServerTimeFromJson(json, isSync);
        return json;
    }

    /**
     * Stores a purchase from the entry's banner for the current user, with series banners as type
     * 1 and the rest as type 2. Only when UserSession.savePurchase returns -66666 are the banner's
     * id, cover and expiry added to the maps: series to the last two, books to the first two. A
     * current user is required.
     */
    private static void putMapEntries(DbConnection db, HashMap<String, String> bookCoverMaps, HashMap<String, String> bookIdExpireTime, HashMap<String, String> seriesCoverMaps, HashMap<String, String> seriesIdExpireTimeMaps, BookEntry book) {
        int type;
        if (book.banner.isSeries()) {
            type = 1;
        } else {
            type = 2;
        }

        int uid = BaseApplication.instance.getCurrentUser().id;
        BannerItem banner = book.banner;
        long subTime = UserSession.savePurchase(db, uid, banner.id, type, banner.periodId, banner.expireTime, banner.coverUrl, null, false);

        // -66666 marks a record that was newly stored
        if (subTime == -66666L) {
            if (ItemTypes.isType1(type)) {
                seriesCoverMaps.put(String.valueOf(book.banner.id), String.valueOf(book.banner.coverUrl));
                seriesIdExpireTimeMaps.put(String.valueOf(book.banner.id), String.valueOf(book.banner.expireTime));
            } else if (ItemTypes.isType2(type)) {
                bookCoverMaps.put(String.valueOf(book.banner.id), String.valueOf(book.banner.coverUrl));
                bookIdExpireTime.put(String.valueOf(book.banner.id), String.valueOf(book.banner.expireTime));
            }
        }
    }

    /**
     * Prefers "id" and falls back to "lesson_id"; an id of -1 sent by the server also falls back.
     * For example, {"lesson_id":5} gives 5, and an object with neither key gives 0.
     */
    private static int getIdOrLessonId(JSONObject json) {
        int id = json.optInt("id", -1);
        if (id == -1) {
            id = json.optInt("lesson_id");
        }
        return id;
    }

    /**
     * Parses a series detail reply, stores the series with its books and web items, and returns
     * it; isDownload turns on the extra 1215 check and the book-list broadcast. A failed status
     * returns a result with no series and the status. Status 1 without a "series" object returns
     * null. An exception during parsing or storing is printed, and any result built before it is
     * still returned.
     */
    public static SeriesDetailData parseSeriesResult(DbConnection db, CourseDbConnection courseDbConnection, String result, boolean isDownload) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        int status = checkStatus(db, jsonObject, isDownload);
        SeriesDetailData response = null;
        if (status == 1) {
            JSONObject jSeries = jsonObject.optJSONObject("series");
            if (jSeries != null) {
                DatabaseManager.getInstance().openDatabase();
                try {
                    Series series = parseSeries(db, courseDbConnection, jSeries);
                    JSONArray jBooks = jsonObject.optJSONArray("book");
                    ArrayList<WebItem> webList;
                    if (ItemTypes.isSubtype11(series.subType)) {
                        JSONArray jWeb = jsonObject.optJSONArray("web");
                        webList = jWeb != null ? parseWebList(db, jWeb) : parseWebList(db, jBooks);
                    } else {
                        webList = new ArrayList<>();
                    }
                    series.webItems = webList;
                    series.books = parseAndSaveBooks(db, courseDbConnection, jBooks);
                    fillCourseCards(series);
                    response = new SeriesDetailData(series, 0, series.extraInfo, status);
                    if (isDownload) {
                        BroadcastHelper.notifyBookListChanged();
                    }
                    BookDao.getInstance().saveSeriesBook(db, series.id, series);
                    CourseCardRepository.getInstance().saveSeries(db, series, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        } else {
            response = new SeriesDetailData(null, 0, null, status);
        }
        return response;
    }

    /**
     * On success, stores the books and sends the book-list broadcast, even for an empty list. A
     * failed status gives an empty list without it.
     */
    public static ArrayList<BookItem> parseBooks(DbConnection db, CourseDbConnection courseDbConnection, String result) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);

        int status = checkResult(jsonObject, db);
        ArrayList<BookItem> bookList = null;
        if (status == 1) {
            JSONArray jArray = jsonObject.optJSONArray("book");
            bookList = parseAndSaveBooks(db, courseDbConnection, jArray);
        }

        if (bookList == null) {
            bookList = new ArrayList<>();
        } else {
            BroadcastHelper.notifyBookListChanged();
        }

        return bookList;
    }

    /**
     * Decrypts and parses a series reply and refreshes the stored series when one was parsed. Any
     * exception is logged and gives null. That includes a status-1 reply without a "series"
     * object, for which parseSeriesResult returns null. Both connections are closed in every case.
     */
    public static SeriesDetailData fetchSeriesFromPair(Pair<String, Map<String, String>> result) {
        CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        SeriesDetailData response = null;
        try {
            String jsonStr = decryptResponse(result.second, result.first);
            response = ResponseParser.parseSeriesResult(db, courseDb, jsonStr, false);
            if (response.series != null) {
                CourseCardRepository.getInstance().updateSeries(db, response.series, false, true);
            }
        } catch (Exception e) {
            AppLogger.log(e);
            return null;
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
        return response;
    }

    /**
     * Applies an activation or purchase-check reply. Each "ret" entry's "buyRecords" are parsed
     * with the reply's userId as source. In provide mode extState is updated and the entry's
     * status returned. Otherwise the message list is updated, and -11111 is returned when any
     * entry has status 1 or 4005. Without "ret" the result is Integer.MIN_VALUE.
     */
    public static int handleSyncResult(DbConnection db, String result, ExtState extState, boolean isProvide, ArrayList<BookEntry> list, HashMap<String, Integer> systemTimeMap, Map<String, String> header) throws IOException, JSONException {
        String desStr = decryptResponse(header, result);
        JSONObject jsonObject = toJsonObject(desStr);
        // The status this returns is not kept, but the 1215 and 4012 reactions still take place.
        checkResult(jsonObject, db);
        int code = Integer.MIN_VALUE;
        int user = jsonObject.optInt("userId");
        JSONArray array = jsonObject.optJSONArray("ret");
        if (array != null) {
            int length = array.length();
            // pList is shared by all entries, so later entries see the purchases of earlier ones.
            ArrayList<PurchaseItem> pList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.optInt("itemPeriodId");
                String tag = obj.optString("code");
                int status = obj.optInt("status");
                int isExistBuySeries = obj.optInt("is_exist_buy_series");
                addItems(db, pList, obj.optJSONArray("buyRecords"), user, true);
                if (isProvide) {
                    resolveSelectedItem(extState, pList, id, isExistBuySeries);
                    code = status;
                } else {
                    updateRecordState(status, tag, list, systemTimeMap, isExistBuySeries);
                    // -11111 tells the caller that the order info has to be synced again
                    if (status == 1 || status == 4005) {
                        code = -11111;
                    }
                }

                // Provide mode handles only the first entry.
                if (i == 0 && isProvide) {
                    break;
                }
            }
        }

        return code;
    }

    public static int parseResultCode(String result) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        return checkStatusQuietly(jsonObject);
    }

    /**
     * Reports the collected series and books, each map pair only when both of its maps are
     * non-empty, and broadcasts a purchase change when isProvide is set. It then sends one
     * activation request for the comma list in modeIds. The reply goes through handleSyncResult on
     * a fresh connection, and -11111 triggers an order sync for the current user. onError does
     * nothing.
     */
    private static void flushPendingRequests(ArrayList<BookEntry> bookList, boolean isProvide, StringBuilder modeIds, HashMap<String, Integer> systemTimeMap, HashMap<String, String> bookCoverMaps, HashMap<String, String> bookIdExpireTime, HashMap<String, String> seriesCoverMaps, HashMap<String, String> seriesIdExpireTimeMap) throws JSONException {
        if (!seriesCoverMaps.isEmpty() && !seriesIdExpireTimeMap.isEmpty()) {
            DetailLogger.reportSeries(seriesCoverMaps, seriesIdExpireTimeMap);
        }
        if (!bookCoverMaps.isEmpty() && !bookIdExpireTime.isEmpty()) {
            DetailLogger.reportBooks(bookCoverMaps, bookIdExpireTime);
        }

        if (isProvide) {
            BroadcastHelper.notifyPurchaseChanged();
        }
        if (modeIds.length() > 0) {
            // drop the trailing separator
            modeIds.deleteCharAt(modeIds.length() - 1);
            try {
                ApiRequests.activate(modeIds.toString(), new ApiCallback() {
                    @Override
                    public void onSuccess(String rawResponse, Map<String, String> header) {
                        DbConnection db = DatabaseManager.getInstance().openDatabase();
                        try {
                            int resultCode = handleSyncResult(db, rawResponse, null, false, bookList, systemTimeMap, header);
                            if (resultCode == -11111) {
                                int uid = BaseApplication.instance.getCurrentUser().id;
                                PayHelper.syncOrderInfo(uid);
                            }
                        } catch (Exception e) {
                            AppLogger.log(e);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (UnsupportedEncodingException e) {
                AppLogger.log(e);
            }
        }
    }

    /**
     * On success, records a request time with key 9 and saves the listed services for
     * serviceClassifyId, each shown on the main page by default. An empty or missing list stores
     * nothing. Returns the status.
     */
    public static int saveServiceList(DbConnection db, String result, int serviceClassifyId) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        int status = checkResult(jsonObject, db);
        if (status == 1) {
            LocalDataStore.getInstance().updateApiRequestTime(db, 9);

            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                int length = array.length();
                if (length != 0) {
                    ArrayList<ServiceItem> items = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            int serviceId = obj.optInt("service_id");
                            long time = obj.optLong("signed_time");
                            String title = obj.optString("cmn_title");
                            String describe = obj.optString("cmn_describe");
                            String source = obj.optString("url");
                            int serviceType = obj.optInt("service_type");
                            int defaultShowInMain = 1;
                            ServiceItem item = new ServiceItem(serviceId, serviceClassifyId, title, time, describe, source, defaultShowInMain, serviceType);
                            items.add(item);
                        }
                    }
                    CourseCardRepository.getInstance().saveServices(db, items, serviceClassifyId);
                }
            }
        }

        return status;
    }

    /**
     * Builds a WebItem from a service detail reply and stores it through updateNewsRecord; returns
     * null when the status fails. A "signed_time" of 0 becomes the current time in seconds. News
     * (service type 6) takes its URL by news type and has no end date. Other services read start
     * and end dates; both are converted from seconds to milliseconds.
     */
    public static WebItem parseCmnInfo(DbConnection db, String result, int mediaId) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        WebItem webItem = null;
        int checkStatus = checkResult(jsonObject, db);
        if (checkStatus == 1) {
            int serviceType = jsonObject.optInt("service_type");
            int serviceId = jsonObject.optInt("service_id");
            JSONObject info = jsonObject.optJSONObject("info");
            int signed = info.optInt("signed", -1);
            long signedTime = info.optLong("signed_time");
            if (signedTime == 0) {
                signedTime = System.currentTimeMillis() / 1000L;
            }
            boolean service = CourseCardRepository.getInstance().hasService(db, serviceId, serviceType);
            String title = info.optString("cmn_title");
            String des = info.optString("cmn_describe");
            String org = info.optString("cmn_source");
            int style = info.optInt("cmn_cover_style");
            String cover = info.optString("cmn_news_cover");
            String dailyCover = info.optString("cmn_daily_cover");
            int titleHidden = info.optInt("cmn_title_show_in_client");
            long createTime = info.optLong("create_time", -1L);

            long createDate;
            long endDate;
            String itemUrl;
            int newsType = 1;

            if (serviceType == 6) {
                createDate = info.optLong("createdate") * 1000L;
                endDate = 0L;
                newsType = info.optInt("news_type", 1);
                itemUrl = WebItem.isNewsUrlType(newsType) ? info.optString("news_url") : info.optString("url");
            } else {
                createDate = info.optLong("startdate") * 1000L;
                endDate = info.optLong("enddate") * 1000L;
                itemUrl = info.optString("url");
            }

            int likeEnabled = 0;
            int commentEnabled = 0;
            int shareEnabled = 0;
            int likeCount = 0;
            int commentCnt = 0;
            int shareCount = 0;
            int readFlag = 0;
            int spentTime = 0;
            int source = 0;

            JSONObject fun = info.optJSONObject("cmn_fun");
            if (fun != null) {
                likeEnabled = fun.optInt("likes");
                commentEnabled = fun.optInt("comment");
                shareEnabled = fun.optInt("share");
                likeCount = fun.optInt("likes_cnt");
                commentCnt = fun.optInt("comment_cnt");
                shareCount = fun.optInt("share_cnt");
                readFlag = fun.optInt("read");
                spentTime = fun.optInt("time");
                source = fun.optInt("source");
            }
            int readCnt = info.optInt("read_cnt");

            String[] bgm = parseBgm(info);

            int storeTime = -10086;
            int mCreateTime = -10086;

            int queId = -10086;

            int topic = -10086;
            int QueId = -10086;

            webItem = new WebItem(storeTime, mCreateTime, title, des, queId, serviceType, serviceId, newsType, topic, QueId,
                    itemUrl, cover, service, org, likeCount, createDate, "", endDate, "",
                    titleHidden, likeEnabled, commentEnabled, shareEnabled, style, commentCnt, shareCount, dailyCover, createTime,
                    -1, bgm[0], bgm[1], bgm[2], readFlag, spentTime,
                    source, readCnt);

            updateNewsRecord(db, mediaId, signed, signedTime, webItem);
        }
        return webItem;
    }

    /**
     * Returns "share_url" on success ("" when missing), otherwise null.
     */
    public static String getShareUrl(DbConnection db, String result) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        String url = null;
        int checkStatus = checkResult(jsonObject, db);
        if (checkStatus == 1) {
            url = jsonObject.optString("share_url");
        }
        return url;
    }

    /**
     * Builds one item per entry, highlighted when keyword is non-empty; unlike parseItemList,
     * nothing is stored.
     */
    private static List<GroupItem> parseMicroLibItems(JSONArray array, int type, String keyword) {
        List<GroupItem> items = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    items.add(parseMicroLibItem(array.optJSONObject(i), null, type, keyword));
                }
            }
        }
        return items;
    }

    // one micro-library item; with a keyword its name and description get the search highlight
    private static GroupItem parseMicroLibItem(JSONObject json, GroupItem previous, int type, String keyword) {
        GroupItem item = parseItem(type, json);
        if (!TextUtils.isEmpty(keyword)) {
            highlightKeyword(item, keyword, BaseApplication.instance.getResources().getColor(R.color.search_list_highlight));
            item.highlight = keyword;
        }
        return item;
    }

    // returns the background music as {audio url, name, play time}
    private static String[] parseBgm(JSONObject json) {
        JSONObject jBgm = json.optJSONObject("bgm");
        String audioUrl = null;
        String name;
        String playTime;
        // With a "bgm" object that has no "url" inside, the audio URL stays null, while name and
        // play time become "" when missing.
        if (jBgm != null) {
            JSONObject jUrl = jBgm.optJSONObject("url");
            name = jBgm.optString("name");
            playTime = jBgm.optString("play_time");
            if (jUrl != null) {
                audioUrl = jUrl.optString("audio_file_url");
            }
        } else {
            playTime = null;
            name = null;
        }
        return new String[]{audioUrl, name, playTime};
    }

    /**
     * Builds and stores a book's lesson data and returns it as read back from CourseDao. Media
     * types reuse the local lessons or parse "column". Course types parse the "course" object and
     * turn currentLesson from a level into a lesson id. Other types parse the lesson tree. Data is
     * written only when strategicDownload is true, but the result is queried from the store either
     * way.
     */
    static CourseInfo buildBookItem(DbConnection db, CourseDbConnection courseDbConnection, int id, int type, boolean strategicDownload, JSONObject json,
                                    long time, int currentLesson, String baseUrl, List<MediaItem> lessons, int position)
            throws JSONException {
        String author = json.optString("book_author");
        String coverUrl = json.optString("book_cover_url");
        // For example, base "b" and cover "c/12" give "b/c/12/t1.jpg", and an empty cover stays
        // "".
        String cover = !TextUtils.isEmpty(coverUrl) ? baseUrl + "/" + json.optString("book_cover_url") + "/t1.jpg" : coverUrl;
        String name = json.optString("book_name");
        ArrayList<CourseMenuItem> menus = new ArrayList<>();
        List<MediaItem> lessonList = null;
        boolean isCourse = ItemTypes.isCourse(type);
        if (ItemTypes.isMedia(type)) {
            lessonList = ensureColumnList(id, type, json, lessons);
        } else if (isCourse) {
            JSONObject course = json.optJSONObject("course");
            if (course != null) {
                String viewUrl = course.optString("view_url");
                lessonList = parseCourseLessons(courseDbConnection, id, course, course.optJSONArray("exam_info"), viewUrl, menus).get(0);
                // findItemIdByLevel gives -1 when no lesson fits the level.
                currentLesson = findItemIdByLevel(currentLesson, lessonList);
            }
        } else {
            lessonList = parseLessonList(id, type, json, menus);
        }
        CourseInfo bookItem = new CourseInfo(id, type, name, author, cover, "", time, currentLesson,
                lessonList == null ? 0 : lessonList.size(), 0L, null, null, 0, 0, null, null);
        saveBookData(db, courseDbConnection, id, strategicDownload, menus, lessonList, bookItem);
        return CourseDao.getInstance().queryBook(courseDbConnection, id, type, !isCourse, false, position);
    }

    private static List<BabyInfo2> parseBabyItems(JSONArray array) throws JSONException {
        List<BabyInfo2> items = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                items.add(parseBaby(array.getJSONObject(i)));
            }
        }
        return items;
    }

    /**
     * Series parsed here do not store their books. classifyType becomes each series' library id,
     * and each series gets its course cards filled.
     */
    private static List<Series> parseCategoryList(DbConnection db, CourseDbConnection courseDbConnection, JSONArray array, int classifyType) throws JSONException {
        List<Series> seriesList = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jSeriesItem = array.optJSONObject(i);
                    if (jSeriesItem != null) {
                        Series series = parseSeriesDetail(db, courseDbConnection, jSeriesItem, false, classifyType);
                        fillCourseCards(series);
                        seriesList.add(series);
                    }
                }
            }
        }
        return seriesList;
    }

    // colors every match of the space separated keywords in title and content; "*" colors all of it
    private static void highlightKeyword(GroupItem item, String keyword, int color) {
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(item.name);
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(item.description);
        boolean matchAll = keyword.equals("*");
        int index = 0;
        if (matchAll) {
            int titleLength = item.name.length();
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not
            // take on the colour.
            titleBuilder.setSpan(new ForegroundColorSpan(color), 0, titleLength, 33);
            int contentLength = item.description.length();
            contentBuilder.setSpan(new ForegroundColorSpan(color), 0, contentLength, 33);
        } else {
            // Words are split on single spaces, and each word's matches are coloured,
            // case-insensitively, in both the title and the content.
            String[] words = keyword.split(" ");
            int length = words.length;
            for (; index < length; index++) {
                String regex = KeywordUtil.escape(words[index]);
                // Any * or ? still in the escaped word is widened. If the word still reads d?g,
                // the pattern d.?g matches dg, dog and dig.
                if (regex.contains("*")) {
                    regex = regex.replace("*", ".*");
                }
                if (regex.contains("?")) {
                    regex = regex.replace("?", ".?");
                }
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher titleMatcher = pattern.matcher(item.name);
                Matcher contentMatcher = pattern.matcher(item.description);
                while (titleMatcher.find()) {
                    int start = titleMatcher.start();
                    int end = titleMatcher.end();
                    titleBuilder.setSpan(new ForegroundColorSpan(color), start, end, 33);
                }
                while (contentMatcher.find()) {
                    int start = contentMatcher.start();
                    int end = contentMatcher.end();
                    contentBuilder.setSpan(new ForegroundColorSpan(color), start, end, 33);
                }
            }
        }
        item.titleSpan = titleBuilder;
        item.contentSpan = contentBuilder;
    }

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
        // Ads are parsed further down, and entries without an "image_url" object are dropped
        // there.
        JSONArray advertisementArray = jsonObject.optJSONArray("advertisement");
        // 作业列表URL
        String assignmentUrl = jsonObject.optString("assignment_url");
        // 作业列表入口状态
        int assignmentStatus = jsonObject.optInt("assignment_status");
        // parseAssignments drops assignments that lack any of their three limit objects.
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
            // Entries that are not objects are skipped.
            int menuListLen = menuArray.length();
            for (int i = 0; i < menuListLen; i++) {
                JSONObject menuObject = menuArray.optJSONObject(i);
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
            // The reply's order is kept.
            int adsArrayLen = advertisementArray.length();
            for (int i1 = 0; i1 < adsArrayLen; i1++) {
                JSONObject adObject = advertisementArray.optJSONObject(i1);
                if (adObject != null) {
                    // 获取图片链接
                    JSONObject imageUrlJson = adObject.optJSONObject("image_url");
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
        // Same alpha conversion as the channel background: opacity 20 on "#112233" gives
        // "#cc112233". Any failure, such as an unreadable colour, falls back to 0 and is logged.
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
            AppLogger.logException(e);
        }
        // 圆角
        int libraryCoverCorners = jsonObject.optInt("book_cover_radius", 0);
        libraryCoverCorners = SizeUtils.dp2px(libraryCoverCorners / 2f);
        int libraryBgCorners = jsonObject.optInt("card_radius", 0);
        libraryBgCorners = SizeUtils.dp2px(libraryBgCorners / 2f);
        // 标题字体颜色和大小
        int titleColor;
        int titleSize;
        JSONObject titleFontObject = jsonObject.optJSONObject("title_font");
        if (titleFontObject != null) {
            // 获取 color 字段，默认值为 #000000
            String title_color = titleFontObject.optString("color", "#000000");
            // 获取 int 类型的颜色值
            titleColor = Color.parseColor(title_color);
            // For example, size 24 gives 12 + 0.5 = 12.5, rounded to 13, and size 10 gives 6.
            // Without a "title_font" object the size is 10 as is.
            int title_size = titleFontObject.optInt("size", 10);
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
            // Same rule as the title: size 20 gives 10.5, rounded to 11.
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
        // On failure, or without the object, the int colour is opaque white, the string is
        // "#c1c1c1" and the opacity is 1.0.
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
                statusBarOpacity = alpha;
            } catch (Exception e) {
                e.printStackTrace();
                statusBgColor = Color.parseColor("#FFFFFFFF"); // 默认颜色值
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
        // Falls back to opaque white when the object is missing or its colour cannot be read.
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
        AppInfoRespBean bean = new AppInfoRespBean(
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
        // Fills the fields the constructor does not take.
        prepareAppInfo(bean, jsonObject);
        return bean;
    }

    // the app info's parts the bean's constructor does not take: sub-type, company, version, URLs,
    // listed apps, channel and module configs, theme colour (each empty when the server sends none)
    private static void prepareAppInfo(AppInfoRespBean bean, JSONObject json) {
        // -1 when missing; parseAppInfo(db, ...) rejects a role-3 app type that has this value.
        bean.appSubType = json.optInt("app_sub_type_id", -1);
        bean.companyInfo = new AppInfoRespBean.CompanyInfo();
        bean.companyInfo.identifier = json.optString("company_identifier");
        bean.versionName = json.optString("app_version");
        bean.themeColor = json.optString("theme_color");
        bean.urlInfo = new AppInfoRespBean.UrlInfo();
        bean.urlInfo.resourceUrl = json.optString("resource_url");
        bean.urlInfo.baseUrl = json.optString("base_url");
        bean.urlInfo.shareUrl = json.optString("share_url");
        bean.appList = new ArrayList<>();
        JSONArray apps = json.optJSONArray("app_list");
        // The null check sits in the loop condition, so a missing array leaves an empty list. The
        // two config loops below work the same way.
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject appJo = apps.optJSONObject(i);
            AppInfoRespBean.AppItem item = new AppInfoRespBean.AppItem();
            item.appId = appJo.optInt("app_id");
            item.name = appJo.optString("app_name");
            item.iconUrl = appJo.optString("app_icon_url");
            bean.appList.add(item);
        }
        bean.channelConfigs = new ArrayList<>();
        JSONArray channels = json.optJSONArray("channel_config");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            bean.channelConfigs.add(new ChannelConfig(c.optString("start_color"), c.optString("end_color"), c.optString("name"),
                    c.optInt("type"), c.optInt("mode"), c.optString("border_color"), c.optString("text_color"),
                    c.optInt("width"), c.optInt("height"), c.optInt("radius")));
        }
        bean.moduleConfigs = new ArrayList<>();
        JSONArray modules = json.optJSONArray("module_config");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject m = modules.optJSONObject(i);
            AppInfoRespBean.ModuleConfig config = new AppInfoRespBean.ModuleConfig();
            config.type = m.optInt("module_type");
            config.status = m.optInt("module_status");
            config.name = m.optString("module_name");
            bean.moduleConfigs.add(config);
        }
        // the "Me" page: its buttons by type (entries that are not objects are skipped), the VIP
        // switch, the study points page and the teaching classes switch
        JSONArray buttons = json.optJSONArray("personal_button");
        // Without "personal_button" the field is left as the bean had it, not set to an empty
        // list.
        if (buttons != null) {
            bean.personalButtons = new ArrayList<>();
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject b = buttons.optJSONObject(i);
                if (b == null) continue;
                AppInfoRespBean.PersonalBtnBean button = new AppInfoRespBean.PersonalBtnBean();
                button.type = b.optInt("type");
                bean.personalButtons.add(button);
            }
        }
        bean.vipStatus = json.optInt("vip_status");
        bean.studyPointUrl = json.optString("study_point_url");
        bean.teachClassStatus = json.optInt("teach_class_status");
    }

    /**
     * 解析课程列表数据
     */
    public static List<CourseLesson> parseLessonList(Pair<String, Map<String, String>> pair) {
        // Returns null for a failed status, a missing "list" or any exception, which is logged.
        // Otherwise it returns the list mapped by Gson.
        List<CourseLesson> list = null;
        try {
            JSONObject jsonObject = toJsonObject(pair.first);
            int status = checkStatusQuietly(jsonObject);
            if (status != 1) {
                return null;
            }
            // <------------- 处理list数组 ------------->
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                String json = jsonArray.toString();
                Type listType = GsonUtils.getListType(CourseLesson.class);
                list = GsonUtils.fromJson(json, listType);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return list;
    }

    /**
     * 解析站点信息并保存
     */
    public static int initAppConfig(DbConnection connection, Map<String, String> formBody, String deviceId, String tokenId, String tokenName, String tokenValue) throws IOException, JSONException {
        // formBody holds the headers and deviceId the encrypted reply. The reply is parsed with
        // isSync false, so its time is applied without saving an offset row.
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
                return Integer.MIN_VALUE;
            }
            // 站点信息入库
            saveSiteInfo(connection, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);
            // 登录信息入库
            AppSettings.saveTokenInfo(tokenId, tokenName, tokenDate);
            // token不存在时
            if (tokenIsExist == -1) {
                // Runs only for token_is_exist -1; the token info has already been saved in every
                // success case.
                StatisticManager.handleTokenNotExist();
            }
            // 设置分享url和speedurl到内存
            BaseApplication.instance.appInfo.setShareUrl(shareUrl);
            BaseApplication.instance.appInfo.setSpeedUrl(speedUrl);
            BaseApplication.instance.appInfo.setClientInfo(companyId, companyIdentifier, appIdentifier, coinName);
            // The stored page type is derived from both the app type and pageShowType.
            AppSettings.savePageType(AppTypeHelper.getPageType(appType, pageType));
        }
        return status;
    }

    private static String getLessonName(JSONObject jsonObject) {
        // 优先使用 lesson_name，为空时使用 name
        String lessonName = jsonObject.optString("lesson_name");
        return TextUtils.isEmpty(lessonName) ? jsonObject.optString("name") : lessonName;
    }

    /**
     * 请求成功后清除本地用户标签记录
     */
    public static int refreshLocalCache(Pair<String, Map<String, String>> pair) throws IOException, JSONException {
        // Decrypts the reply and, on success, clears the stored user tags on its own connection. A
        // failure while clearing is printed, and the status is still returned.
        String decryptData = ResponseParser.decryptResponse(pair.second, pair.first);
        JSONObject jsonObject = toJsonObject(decryptData);
        int status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            // 清除本地用户标签记录
            DbConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                SendUserTagDao.getInstance().clearUserTags(connection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    /**
     * Appends the exam lessons to container. Each entry's "lesson_id" is its id and its "id" the
     * plantActId, its index serves as both sort number and group type, and productIdentifier fills
     * the URL template. The null calendar is never read, because isBaby is true and that skips the
     * date step in parseLesson. Kept items get sortValue 9999.
     */
    private static void appendLessonItems(int productType, JSONArray array, List<MediaItem> container, String productIdentifier) throws JSONException {
        if (array != null) {
            int len = array.length();
            if (len > 0) {
                // 遍历节列表
                JSONObject lJson;
                for (int j = 0; j < len; j++) {
                    lJson = array.getJSONObject(j);
                    MediaItem item = parseLesson(productType, container, lJson, lJson.optInt("lesson_id", -1), null, j, j, true, true, productIdentifier, lJson.optInt("id", -1), "");
                    if (item != null) {
                        item.sortValue = 9999;
                    }
                }
            }
        }
    }

    /**
     * A non-empty local list is reused with its flags updated instead of parsing "column" again.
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
     * Finds the menu id for a level, scanning in order. The first item at the target level with an
     * id above -1 wins. If an item at a higher level comes first, and is not at index 0, the id of
     * the item before it is taken. For example, levels 1 (id 4) and 3 (id 8) with target 2 give 4;
     * no match gives -1.
     */
    private static int findItemIdByLevel(int targetLevel, List<MediaItem> items) {
        // -1表示没有找到
        int resultId = -1;
        for (int i = 0, N = items.size(); i < N; i++) {
            MediaItem item = items.get(i);
            if (item.menuItem.level == targetLevel) {
                if (item.menuItem.id > -1) {
                    resultId = item.menuItem.id;
                    break;
                }
            } else if (item.menuItem.level > targetLevel && i > 0) {
                // 超过目标层级时取前一项
                resultId = items.get(i - 1).menuItem.id;
                break;
            }
        }
        return resultId;
    }

    /**
     * Saves the ability and growth series settings; a missing object gives id -1 and "".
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
        FunctionSettings.saveSeriesConfig(abilitySeriesId, abilitySeriesIdentifier, achievementSeriesId, achievementSeriesIdentifier);
    }

    /**
     * Builds a course's menu rows and lesson items from its categories. Category type 2 lists
     * lesson files by key in "lesson_files", and each file is looked up in lessonFileJson and
     * parsed. Positions count up across all rows: chapterPosition for every row, lessonPosition
     * for files and categoryPosition for type-2 categories. Other category types add only a row.
     */
    private static void parseCategories(int createOrUpdateFlag, ArrayList<CourseMenuItem> ids, JSONArray categoryJsonArray, JSONObject lessonFileJson, List<MediaItem> list, String productIdentifier) throws JSONException {
        if (categoryJsonArray == null) {
            return;
        }
        final int cJLength = categoryJsonArray.length();
        if (cJLength <= 0) {
            return;
        }
        int chapterPosition = 0;
        int lessonPosition = 0;
        int categoryPosition = 0;
        JSONObject cJson;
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
            int nameDisplay = 1;
            int showStatus = 1;
            long startTime = 0;
            if (extJsonObject != null) {
                nameDisplay = extJsonObject.optInt("name_display");
                showStatus = extJsonObject.optInt("show_status");
                startTime = extJsonObject.optLong("start_time");
            }
            if (categoryType == 2) {
                categoryPosition++;
                // 添加章节 （第一级）
                ids.add(new CourseMenuItem(createOrUpdateFlag, pid, cId, cName, levelNum, chapterPosition, 1, -1, -1, null, false,categoryType, categoryCover, nameDisplay, showStatus,startTime));

                String lKey = cJson.optString("lesson_files");
                // Keys are comma-separated, and positions advance before each lookup. Only a
                // failed parse rolls them back, so a key missing from lessonFileJson still uses up
                // a position.
                String[] lKeyArray = lKey.split(",");
                // 遍历节列表
                for (String s : lKeyArray) {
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
                    if (item == null) {
                        // 依附于目录的文件解析失败了 还原
                        chapterPosition--;
                        lessonPosition--;
                        continue;
                    }
                    int itemCId;
                    int itemLevel;
                    int itemCParentId;
                    // For a file that opens directly, the last menu row is removed, which for the
                    // first file is the category row, and the file row takes the category's id,
                    // parent and level. Otherwise the file sits one level below the category, with
                    // the category as parent: under category 5 at level 1, a file gets parent 5
                    // and level 2.
                    if (item.isDirectOpen() && !ids.isEmpty()) {
                        // 直接打开文件的情况，移除最后一个目录项
                        ids.remove(ids.size() - 1);
                        itemCId = cId;
                        itemCParentId = pid;
                        itemLevel = levelNum;
                    } else {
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
     * On success, stores the statistics endpoints with id -1 and the current time in seconds, and
     * keeps the record in the application; otherwise it returns without change.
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
        // Built with new JSONObject rather than toJsonObject, so the reply's time is not applied
        // here.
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
     * level becomes the sort number, order the group type and productType the plantActId; no URL
     * template and no alias are used.
     */
    private static MediaItem buildLessonItem(int companyId, List<MediaItem> localList, JSONObject lJson, int lId, Calendar createTime, int level, int order, int productType) {
        return parseLesson(companyId, localList, lJson, lId, createTime, level, order, false, false, null, productType, "");
    }

    /**
     * 解析 学习记录 上报记录 配置
     */
    public static void saveRecordConfig(Pair<String, Map<String, String>> pair) {
        // Requires both the "send" and "pull" objects. The stored config is cleared before the new
        // one is inserted, so one row remains. JSON errors are logged.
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

            RecordConfig config = new RecordConfig(sendStatus, sendType, sendBound, pullStatus, pullType, pullBound);

            RecordConfigDao dao = RecordDatabase.getInstance(BaseApplication.instance).recordConfigDao();
            dao.clear();
            dao.insert(config);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the content a message carries: mode 1 parses and stores its book, mode 2 its series,
     * and other modes give null. A book rejected by parseBook gives null, and nothing is stored. A
     * series the repository reports as changed is added to the two maps by id, with its identifier
     * and page id.
     */
    private static BannerItem parseContent(DbConnection conn, CourseDbConnection courseConn, JSONObject contentObj, int contentType,
                                     HashMap<String, String> seriesBeIdMap, HashMap<String, String> seriesParentIdMap) throws JSONException {

        BannerItem contentItem = null;

        if (contentType == 1) {
            JSONObject jsonBook = contentObj.optJSONObject("book");

            if (jsonBook != null) {
                BookItem bookItem = parseBook(conn, jsonBook);
                if (bookItem == null) {
                    return null;
                }
                // The trial comes from the locally saved relation, not from the reply.
                bookItem.trial = MicroLibRelation.getInstance().getTrial(bookItem.id);
                BookDao.getInstance().save(conn, bookItem.type, bookItem);
                applySeriesBuyFlag(jsonBook, bookItem);

                CourseCardRepository.getInstance().saveBook(conn, courseConn, bookItem);

                contentItem = bookItem;
            }
        } else if (contentType == 2) {
            JSONObject jsonSeries = contentObj.optJSONObject("series");

            if (jsonSeries != null) {
                Series series = parseSeries(conn, courseConn, jsonSeries);

                contentItem = series;
                BookDao.getInstance().save(conn, contentItem.type, contentItem);

                CourseCardRepository.getInstance().saveSeries(conn, series, false);
                fillCourseCards(series);
                if (CourseCardRepository.getInstance().isSeriesChanged(conn, series, false)) {
                    seriesBeIdMap.put(String.valueOf(contentItem.id), String.valueOf(series.identifier));
                    seriesParentIdMap.put(String.valueOf(contentItem.id), String.valueOf(series.pageId));
                }
            }
        }
        return contentItem;
    }

    /**
     * Accepts status 1 or 1216; any other status returns the error result. The reply's user is
     * parsed, its account copied to savedAccount, and the user saved through UserSaver.
     */
    public static ApiResult requestLogin(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {

        String result = decryptResponse(paramsMap, url);
        JSONObject resultObj = toJsonObject(result);
        int errorCode = checkStatusQuietly(resultObj);

        if (errorCode != 1 && errorCode != 1216) {
            return parseErrorResponse(resultObj);
        }

        UserInfo user = parseUserInfo(resultObj.optJSONObject("user"), System.currentTimeMillis());
        user.savedAccount = user.account;

        UserSaver.save(conn, user);

        return new ApiResult(errorCode);
    }

    /**
     * Builds one MediaItem from a lesson object and appends it to lessonItemList; unsupported
     * lesson types return null without adding anything. Web fields come from the nested "web"
     * object or from flat keys, and a baby lesson with a template gets its access URL built from
     * that template. Media and subtitle URLs come from "lesson_file_url" by lesson type. Non-baby
     * lessons get year and month from their create time.
     */
    private static MediaItem parseLesson(int parentId, List<MediaItem> lessonItemList, JSONObject jsonLesson, int strId, Calendar calendar,
                                       int sortNum, int groupType, boolean isBaby, boolean isRare, String expandBaby, int plantActId, String voucher) {
        String lessonTitle = TextUtil.normalize(getLessonName(jsonLesson));

        String lessonAlias = isRare ? jsonLesson.optString("name"): "";

        int subBookId = jsonLesson.optInt("sub_book_id", -1);
        String bookAId = jsonLesson.optString("book_identifier");
        String aroId = jsonLesson.optString("aro_id");
        int isDisplaySubtitle = jsonLesson.optInt("has_subtitle", -1);
        long playSize = jsonLesson.optLong("lesson_size", -1);
        // Seconds to milliseconds: 90 becomes 90000, and a missing value becomes -1000.
        int playTime = jsonLesson.optInt("lesson_play_time", -1) * 1000;
        int height = jsonLesson.optInt("lesson_height", -1);
        int width = jsonLesson.optInt("lesson_width", -1);
        int isAudioType = jsonLesson.optInt("lesson_type", -1);
        long inDate = jsonLesson.optLong("create_time", -1);
        int isShowText = jsonLesson.optInt("is_show_text");
        String lessonIcon = jsonLesson.optString("lesson_icon");

        JSONObject jsonLessonExt = jsonLesson.optJSONObject("ext_json");
        String extJson = "";
        if (MediaItem.isTextShown(isShowText) && jsonLessonExt != null) {
            extJson = jsonLessonExt.optString("name");
        }

        if (MediaItem.isUnsupported(isAudioType)) {
            return null;
        }

        // For example, sortNum -1 with order_num 4 sets both sortNum and groupType to 4.
        if (sortNum == -1){
            sortNum = jsonLesson.optInt("order_num");
            groupType = sortNum;
        }

        JSONObject jsonLessonWeb = jsonLesson.optJSONObject("web");
        int htmlProdId, htmlServiceId, htmlType;
        String htmlTitle, actUrl;

        // 不包含web对象，尝试取lesson对象中直接提供的web相关属性
        if (jsonLessonWeb == null) {
            // The flat keys default to -1, and the title falls back to "web_title" or else the
            // lesson title.
            htmlProdId = jsonLesson.optInt("web_id", -1);
            htmlServiceId = jsonLesson.optInt("web_service_id", -1);
            htmlType = jsonLesson.optInt("web_service_type", -1);
            actUrl = jsonLesson.optString("web_access_url");
            htmlTitle = getWebTitle(jsonLesson, lessonTitle);
        }
        // 包含web对象
        else {
            htmlProdId = jsonLessonWeb.optInt("id", -1);
            htmlServiceId = jsonLessonWeb.optInt("web_service_id");
            htmlType = jsonLessonWeb.optInt("web_service_type");
            htmlTitle = jsonLessonWeb.optString("cmn_title");
            actUrl = jsonLessonWeb.optString("web_access_url");
        }

        String stageId = String.valueOf(strId);
        //课程加密类型
        int isEncrpt = jsonLesson.optInt("encrypt_type");

        // 按模板拼接访问地址
        if (isBaby && !TextUtils.isEmpty(expandBaby)) {
            // For example, parentId 12 and strId 34 encode the text "12_34" for the
            // b64-course_id_lesson_id placeholder.
            String b64SubBook = new String(Base64.encode(String.valueOf(subBookId).getBytes(), Base64.DEFAULT));
            String b64Ids = new String(Base64.encode((parentId + "_" + strId).getBytes(), Base64.DEFAULT));
            actUrl = expandBaby.replace("{app_id}", String.valueOf(RequestParams.APP_ID))
                    .replace("{b64-sub_book_id}", b64SubBook)
                    .replace("{web_service_id}", String.valueOf(htmlServiceId))
                    .replace("{b64-course_id_lesson_id}", b64Ids)
                    .replace("{ios:1 a:2}", "2");
        }
        String mediaUrl = "";
        String subtitleUrl="";
        String imageUrl="";
        int isCache = 0;

        JSONObject jsonLi = jsonLesson.optJSONObject("lesson_file_url");

        // The file URLs can also arrive as a JSON string. An unreadable one leaves the URLs as "".
        if (jsonLi == null) {
            try {
                jsonLi = new JSONObject(jsonLesson.optString("lesson_file_url"));
            } catch (Exception ignored) {}
        }

        if (jsonLi != null) {

            // Zip-encrypted lessons use the ts zip URL and size, replacing lesson_size. Other
            // lessons take the audio URL for type 2 and the video URL for the rest.
            if (MediaItem.isZipEncrypted(isEncrpt)) {
                mediaUrl = jsonLi.optString("ts_zip_url");
                playSize = jsonLi.optLong("ts_zip_size", -1);
            } else {
                mediaUrl = jsonLi.optString(isAudioType == 2 ? "audio_file_url" : "vidio_file_url");
            }

            // Subtitles are read only when has_subtitle is 1. Audio lessons get cache flag 4, and
            // video lessons (type 3) get an image URL.
            if (isAudioType == 2) {
                subtitleUrl = isDisplaySubtitle == 1 ? jsonLi.optString("audio_subtitle_url") : "";
                isCache = 4;
            } else if (isAudioType == 3) {
                imageUrl = jsonLi.optString("vidio_image_url");
                subtitleUrl = isDisplaySubtitle == 1 ? jsonLi.optString("vidia_subtitle_url") : "";
            }
        }

        int lessonYear = 0;
        int lessonMonth = 0;

        // calendar must be non-null here. Calendar.MONTH is zero-based, so a January date gives 0.
        if (!isBaby) {
            Date date = new Date(inDate * 1000);
            calendar.setTime(date);
            lessonYear = calendar.get(Calendar.YEAR);
            lessonMonth = calendar.get(Calendar.MONTH);
        }

        MediaItem mediaItem = new MediaItem(strId, parentId, isAudioType, sortNum, lessonTitle,
                mediaUrl, subtitleUrl, isDisplaySubtitle, playTime, playSize, 0, isCache, 0, 0,
                width, height, isEncrpt, stageId, imageUrl, inDate, htmlProdId, htmlServiceId, htmlType, htmlTitle,
                actUrl, lessonYear, lessonMonth, subBookId, bookAId, groupType, lessonAlias, plantActId, lessonIcon, voucher,
                aroId, isShowText, extJson);

        lessonItemList.add(mediaItem);
        return mediaItem;
    }

    /**
     * Maps "list" to TeachClassBean objects with Gson. A failed status, a missing array or any
     * exception, which is logged, gives null.
     */
    public static List<TeachClassBean> parseTeachClassList(Pair<String, Map<String, String>> parameter) {
        List<TeachClassBean> list = null;
        try {
            JSONObject jsonObject = toJsonObject(parameter.first);
            int errorCode = checkStatusQuietly(jsonObject);
            if (errorCode == 1) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    list = GsonUtils.fromJson(jsonArray.toString(), GsonUtils.getListType(TeachClassBean.class));
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
        return list;
    }

    /**
     * Keeps only assignments that carry all three of "assignment_limit_time",
     * "assignment_finished_bp" and "assignment_limit_bp"; entries that are not objects are
     * skipped.
     */
    private static List<AppInfoRespBean.AssignmentBean> parseAssignments(JSONArray jsonAssignment) {
        List<AppInfoRespBean.AssignmentBean> list = new ArrayList<>();
        if (jsonAssignment != null) {
            int len = jsonAssignment.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = jsonAssignment.optJSONObject(i);
                if (jo != null) {

                    int id = jo.optInt("assignment_id");
                    String name = jo.optString("assignment_name");
                    int assignment_action = jo.optInt("assignment_action");
                    int assignment_type = jo.optInt("assignment_type");
                    int cycle = jo.optInt("assignment_cycle");

                    JSONObject aLimitTime = jo.optJSONObject("assignment_limit_time");
                    JSONObject aFinished = jo.optJSONObject("assignment_finished_bp");
                    JSONObject aLimitBp = jo.optJSONObject("assignment_limit_bp");
                    String aDesc = jo.optString("assignment_desc");

                    if (aLimitTime != null && aFinished != null && aLimitBp != null) {
                        AppInfoRespBean.AssignmentBean.AssignmentLimitTime limitTime = new AppInfoRespBean.AssignmentBean.AssignmentLimitTime(
                                aLimitTime.optInt("status"),
                                aLimitTime.optLong("start"),
                                aLimitTime.optLong("end")
                        );

                        AppInfoRespBean.AssignmentBean.AssignmentFinishedBp finished = new AppInfoRespBean.AssignmentBean.AssignmentFinishedBp(
                                aFinished.optInt("bp"), aFinished.optInt("freq")
                        );

                        AppInfoRespBean.AssignmentBean.AssignmentLimitBp limitBp = new AppInfoRespBean.AssignmentBean.AssignmentLimitBp(
                                aLimitBp.optInt("status"), aLimitBp.optInt("upper_limit")
                        );

                        AppInfoRespBean.AssignmentBean assignmentBean = new AppInfoRespBean.AssignmentBean(
                                id, name, assignment_action, assignment_type, cycle, limitTime, finished, limitBp, aDesc
                        );

                        list.add(assignmentBean);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Stores the ads of one book and company; nothing is written unless both "advertisement" and
     * "advertisement_tactics" are present. The ad items are inserted, the ad records of (bid, cid)
     * are deleted and recreated, and the skip setting is stored as the tactics. An ad without
     * "image_url" gets an empty URL.
     */
    public static void saveAdvertisements(JSONObject jsonBookExt, int bid, int cid) {
        List<AdItem> itemList = new ArrayList<>();
        List<AdRecord> recordList = new ArrayList<>();
        JSONArray jsonArray = jsonBookExt.optJSONArray("advertisement");
        JSONObject jsonTactics = jsonBookExt.optJSONObject("advertisement_tactics");

        if (jsonTactics == null || jsonArray == null)
            return;

        int skipStatusAd = jsonTactics.optInt("skip_status");

        int adCount = jsonArray.length();
        for (int i = 0; i < adCount; i++) {
            JSONObject jsonAd = jsonArray.optJSONObject(i);
            int adId = jsonAd.optInt("id");
            long adDuration = jsonAd.optLong("duration");
            JSONObject jsonUrls = jsonAd.optJSONObject("image_url");
            String url1 = "";
            if (jsonUrls != null)
                url1 = jsonUrls.optString("url1");

            AdItem adItem = new AdItem(adId, url1, adDuration);
            itemList.add(adItem);

            AdRecord adRecord = new AdRecord(adId, bid, cid);
            recordList.add(adRecord);
        }

        ADDatabase adDB = ADDatabase.getInstance(BaseApplication.instance);
        adDB.adItemDao().insertAll(itemList);
        AdDb adDao = adDB.adRecordDao();
        adDao.delete(bid, cid);
        adDao.insertAll(recordList);
        AdTactics adTactics = new AdTactics(skipStatusAd, bid, cid);
        adDB.adTacticsDao().insert(adTactics);
    }

    /**
     * 解析课程星级列表并保存到本地
     */
    public static List<LessonStar> parseLessonStars(Pair<String, Map<String, String>> parameter, int courseId, int categoryId) throws JSONException {
        // On success the stars are inserted even when the list is empty, and entries that are not
        // objects are skipped. A failed status returns an empty list and stores nothing.
        JSONObject jsonObject = toJsonObject(parameter.first);
        int errorCode = checkStatusQuietly(jsonObject);
        List<LessonStar> starList = new ArrayList<>();
        if (errorCode == 1) {
            // 获取星级列表
            JSONArray jsonStarList = jsonObject.optJSONArray("lessonStarList");
            if (jsonStarList != null) {
                int starCount = jsonStarList.length();

                for (int i = 0; i < starCount; i++) {
                    JSONObject jsonStar = jsonStarList.optJSONObject(i);
                    if (jsonStar == null)
                        continue;

                    int lessonId = jsonStar.optInt("lesson_id");
                    int groupId = jsonStar.optInt("group_id");
                    int correctStar = jsonStar.optInt("correct_star");
                    int questionBankId = jsonStar.optInt("question_bank_id");

                    LessonStar star = new LessonStar(courseId, categoryId, groupId, questionBankId, lessonId, correctStar);
                    starList.add(star);
                }
            }

            CourseCardDatabase.getInstance(BaseApplication.instance).lessonStarDao().insertAll(starList);
        }

        return starList;
    }

    /**
     * A book's download info (getBookInfo with the flag set): where its files go ("resource") and
     * the files to fetch ("files"), stored for the download queue; returns the files' total size.
     */
    public static long parseDownloadInfo(CourseDbConnection db, int bookId, String result, Map<String, String> headers) throws IOException, JSONException {
        JSONObject jsonObject = toJsonObject(decryptResponse(headers, result));
        // A failed status becomes an IOException carrying the book id, so nothing is stored.
        if (checkStatusQuietly(jsonObject) != 1) {
            throw new IOException("download info err " + bookId);
        }
        ContentValues resource = new ContentValues();
        JSONObject jsonResource = jsonObject.optJSONObject("resource");
        for (String key : new String[]{"folder_name", "data_path", "auth_path", "page_path", "text_path", "key_folder_path",
                "key_file_name", "pkey_file_name"}) {
            // Only the keys present in "resource" are copied.
            if (jsonResource != null && jsonResource.has(key)) resource.put(key, jsonResource.optString(key));
        }
        ArrayList<ContentValues> items = new ArrayList<>();
        long total = 0;
        JSONArray files = jsonObject.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            ContentValues cv = new ContentValues();
            for (String key : new String[]{"file_type", "file_id", "lesson_id", "unit_id", "module_id", "group_id", "page_no"}) {
                cv.put(key, file.optInt(key));
            }
            for (String key : new String[]{"media_id", "file_name", "url", "format"}) {
                cv.put(key, file.optString(key));
            }
            cv.put("file_size", file.optLong("file_size"));
            // item_index keeps the order of the "files" array.
            cv.put("item_index", i);
            // For example, file sizes 100 and 250 give 350; a missing size counts as 0.
            total += file.optLong("file_size");
            items.add(cv);
        }
        CourseDao.getInstance().saveDownloadList(db, bookId, resource, items);
        return total;
    }

    /**
     * On success, maps the whole reply to BookInfoResp with Gson; otherwise, or on error, null.
     */
    public static BookInfoResp parseBookInfo(Pair<String, Map<String, String>> parameter) {
        BookInfoResp data = null;
        try {
            JSONObject jsonObject = toJsonObject(parameter.first);
            int errorCode = checkStatusQuietly(jsonObject);
            if (errorCode == 1) {
                data = GsonUtils.fromJson(parameter.first, BookInfoResp.class);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
        return data;
    }

    /**
     * Due date and birthday are converted from seconds to milliseconds, and babyInfo2 is attached
     * as the latest record.
     */
    private static BabyInfo parseBabyInfo(JSONObject jsonBaby, BabyInfo2 babyInfo2) {

        BabyInfo babyInfo = new BabyInfo(jsonBaby.optInt("user_id"), jsonBaby.optInt("user_stage"),
                jsonBaby.optLong("user_due_date") * 1000, jsonBaby.optInt("user_gestational_weeks"),
                jsonBaby.optInt("baby_sex"),
                jsonBaby.optLong("baby_birthday") * 1000,
                jsonBaby.optString("baby_name"),
                jsonBaby.optString("baby_blood_type"),
                null,
                babyInfo2
        );
        babyInfo.setRareDisease(jsonBaby.optString("baby_rare_disease"));

        return babyInfo;
    }

    /**
     * Parses a book detail reply and stores the book with its kind info, trial, ads, extension and
     * lessons, returning a BookDetail. requestFromRemote turns on the extra 1215 check and the
     * detail-updated broadcast. Without success, a "book" object or a parseable book, an empty
     * BookDetail carrying only the status is returned.
     */
    public static BookDetail parseBookDetail(DbConnection conn, CourseDbConnection courseConn, String result, boolean requestFromRemote) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        int errorCode = checkStatus(conn, jsonObject, requestFromRemote);

        BookItem bookItem;
        BookDetail bookItemDetail = null;
        if (errorCode == 1) {
            JSONObject jsonBook = jsonObject.optJSONObject("book");
            if (jsonBook != null) {
                bookItem = parseBook(conn, jsonBook);

                if (bookItem != null) {
                    // The book row is saved before the detail fields are parsed.
                    BookDao.getInstance().save(conn, bookItem.type, bookItem);
                    JSONArray businessBuySettingArray = jsonBook.optJSONArray("book_business_buy_setting");
                    List<BuyChannel> channels = null;
                    if (businessBuySettingArray != null) {
                        channels = GsonUtils.fromJson(businessBuySettingArray.toString(), GsonUtils.getListType(BuyChannel.class));
                    }
                    String bookISBN = jsonBook.optString("book_isbn");
                    String tag = jsonBook.optString("book_label");
                    long openTime = jsonBook.optLong("book_open_time");
                    int contentCategory = jsonBook.optInt("category_id");
                    String fileSize = jsonBook.optString("book_size");
                    int exchangedCount = jsonBook.optInt("saled");
                    int readingCount = jsonBook.optInt("visited");
                    int wordCount = jsonBook.optInt("book_word_count");
                    String contentCategoryText = jsonBook.optString("category_text");

                    String bookIntro2 = "";
                    String bookIntro3 = "";
                    String bookIntro4 = "";
                    String bookIntro5 = "";
                    String bookIntro6 = "";

                    JSONArray jsonArrayRelevant = jsonObject.optJSONArray("relevant");

                    // The related books are stored as well.
                    List<BookItem> relevantBooks = parseAndSaveBooks(conn, courseConn, jsonArrayRelevant);

                    int bookBuyType = jsonBook.optInt("is_exist_buy_series");
                    // is_exist_buy_series 2 marks the book as inner through applyTypeFlag.
                    applyTypeFlag(bookItem, bookBuyType);

                    List<CustomField> fieldList = parseBookCustomFields(jsonBook);
                    JSONObject jsonBookKindInfo = jsonBook.optJSONObject("book_extend_field");

                    int discussStatus = 0;
                    int approveStatus = 2;
                    String bookDisplayBackgroundUrl = "";
                    String discussUrl = "";
                    if (jsonBookKindInfo != null) {
                        discussStatus = jsonBookKindInfo.optInt("discuss_status");
                        approveStatus = jsonBookKindInfo.optInt("discuss_approve_status");
                        discussUrl = jsonBookKindInfo.optString("discuss_url");

                        bookIntro2 = jsonBookKindInfo.optString("book_intr2");
                        bookIntro3 = jsonBookKindInfo.optString("book_intr3");
                        bookIntro4 = jsonBookKindInfo.optString("book_intr4");
                        bookIntro5 = jsonBookKindInfo.optString("book_intr5");
                        bookIntro6 = jsonBookKindInfo.optString("book_intr6");

                        bookDisplayBackgroundUrl = jsonBookKindInfo.optString("display_backgroud_url");

                        int bookKind = jsonBookKindInfo.optInt("book_kind", -1);

                        BookTrial bookTrial = parseBookTrial(jsonBookKindInfo, bookItem.id, null, bookKind);

                        bookItem.trial = bookTrial;

                        int playRuleType = jsonBookKindInfo.optInt("play_rule_type");

                        BookKindInfo bookKindInfo = new BookKindInfo(bookKind, bookItem.id, playRuleType);
                        bookItem.kindInfo = bookKindInfo;
                        BookKindDao.getInstance().save(courseConn, bookKindInfo);

                        String customValue = jsonBookKindInfo.optString("book_custom_field_value");
                        // The string "null" is treated like an empty value. Otherwise its keys
                        // fill the custom fields, key by key.
                        if (!TextUtils.isEmpty(customValue) && !customValue.equals("null")) {
                            JSONObject jsonCustomValue = new JSONObject(customValue);
                            for (CustomField field : fieldList) {
                                field.value = jsonCustomValue.optString(field.key);
                            }
                        }

                        // Ads are stored only when "book_extend_field" exists.
                        saveAdvertisements(jsonBookKindInfo, bookItem.id, bookItem.companyId);
                    }
                    CourseInfo courseInfo = parseCourseLesson(conn, courseConn, bookItem, jsonBook);

                    // The page size comes from the local store, not from the reply.
                    if (ItemTypes.hasPageSize(bookItem.type)) {
                        // 记录页面宽高
                        PageSize pageSize = BookLauncher.getInstance().getPageSize(courseConn, bookItem.id);
                        bookItem.pageWidth = pageSize.width;
                        bookItem.pageHeight = pageSize.height;
                    }
                    int profile = bookItem.profile;
                    bookItem.readRecord = ReadingRecordUtils.getReadRecord(bookItem);

                    bookItemDetail = new BookDetail(bookItem, bookISBN, tag, openTime, fileSize, contentCategory, contentCategoryText, exchangedCount, readingCount, relevantBooks, 0, errorCode, wordCount, courseInfo, profile, bookDisplayBackgroundUrl, bookIntro2, fieldList, bookIntro3, bookIntro4, bookIntro5, bookIntro6, discussStatus, approveStatus, discussUrl, channels);

                    JSONObject jsonC = jsonBook.optJSONObject("course");
                    if (jsonC != null) {
                        JSONObject expand = jsonC.optJSONObject("expand");
                        if (expand != null) {
                            bookItemDetail.teacherFlag = expand.optInt("teacher_qr_status");
                            bookItemDetail.teacherQrUrl = expand.optString("teacher_qr_url");
                        }
                    }
                    // 保存书籍扩展信息
                    BookExtendDao.getInstance().save(conn, bookItem.id, bookItem.identifier, bookIntro2);

                    // 更新书籍阅读同步记录
                    bookItem.syncRecord = ReadingRecordUtils.getSyncRecord(bookItem.id);

                    if (requestFromRemote) {
                        BroadcastHelper.sendDetailUpdated();
                    }
                }
            }
        }

        // The empty detail still keeps errorCode.
        if (bookItemDetail == null) {
            bookItemDetail = new BookDetail(null, null, null, 0, null, 0, null, 0, 0, null,
                    0, errorCode, 0, null, 0, null, null, null,null, null, null , null, 0, 0, "", null);
        }
        return bookItemDetail;
    }

    /**
     * Status 1 with a "user" object saves the user and returns 1, and status 1 without one returns
     * 1110. 1216 and 1150 are returned as they are, and other codes go through parseErrorResponse.
     */
    public static ApiResult requestUserUpdate(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {

        String result = decryptResponse(paramsMap, url);
        JSONObject jsonObject = toJsonObject(result);
        int errorCode = checkResult(jsonObject, conn);

        if (errorCode == 1) {
            JSONObject jsonObj = jsonObject.optJSONObject("user");
            if (jsonObj != null) {
                UserInfo user = parseUserInfo(jsonObj, System.currentTimeMillis());

                UserSaver.save(conn, user);
            } else {
                return new ApiResult(1110);
            }
        } else if (errorCode == 1216 || errorCode == 1150) {
            return new ApiResult(errorCode);
        } else {
            return parseErrorResponse(jsonObject);
        }

        return new ApiResult(errorCode);
    }

    /**
     * Parsed with parseStatusResponse, so the reply's time is not applied. On success the stored
     * point records are cleared.
     */
    public static ApiResponse requestBookSync(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {

        String decryptRsp = decryptResponse(paramsMap, url);
        ApiResponse apiResponse = parseStatusResponse(decryptRsp);

        if (apiResponse.isSuccess()) {
            PointRecordDao.getInstance().clearPointRecords(conn);
        }

        return apiResponse;
    }

    /**
     * An empty or unreadable themeColor gives white.
     */
    private static int parseColor(AppInfoRespBean templateBean) {
        int color;
        try {
            color = Color.parseColor(templateBean.themeColor);
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.WHITE;
        }

        return color;
    }

    /**
     * Only course types get lesson data. A course counts as updated when it has no stored update
     * time or the book's time is newer; its lesson cache is then cleared and buildBookItem writes
     * the new data. For example, stored 150 with book time 200 updates, while 200 with 200 does
     * not.
     */
    private static CourseInfo parseCourseLesson(DbConnection conn, CourseDbConnection courseConn, BookItem bookItem, JSONObject jsonBook) throws JSONException {
        if (ItemTypes.isCourseType(bookItem.type)) {
            long lastReadTimestamp = CourseDao.getInstance().getUpdateTime(courseConn, bookItem.id);

            boolean needUpdate = lastReadTimestamp <= 0 || bookItem.time > lastReadTimestamp;

            // 有更新，清除该课程的缓存
            if (needUpdate) {
                LessonCacheManager.getInstance().clear(courseConn, bookItem.id);
            }
            return buildBookItem(conn, courseConn, bookItem.id, bookItem.type, needUpdate, jsonBook, -1, bookItem.lastRecordIndex, "", bookItem.mediaList, bookItem.companyId);
        }
        return null;
    }

    /**
     * Status 1 switches to the visitor account. 1215 is returned as it is, with its reset already
     * done by checkResult. Other codes return the error result.
     */
    public static ApiResult requestLogout(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {
        String result = decryptResponse(paramsMap, url);
        JSONObject jsonObject = toJsonObject(result);
        int status = checkResult(jsonObject, conn);
        if (status == 1) {
            clearLocalData(conn);
        } else if (status == 1215) {
            return new ApiResult(status);
        } else {
            return parseErrorResponse(jsonObject);
        }
        return new ApiResult(status);
    }

    /**
     * Returns the first book's id, or -1 when the status fails or the list is empty; getInt throws
     * when that book has no "book_id".
     */
    static int requestFirstBookId(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {
        String result = decryptResponse(paramsMap, url);

        JSONObject jsonData = toJsonObject(result);
        int status = checkResult(jsonData, conn);
        int bookId = -1;

        if (status == 1) {
            JSONArray jsonBookList = jsonData.optJSONArray("book");

            if (jsonBookList != null && jsonBookList.length() > 0) {
                JSONObject jsonBook = jsonBookList.optJSONObject(0);
                if (jsonBook != null) {
                    bookId = jsonBook.getInt("book_id");
                }
            }
        }
        return bookId;
    }

    public static BookDetail loadAndCacheResult(Pair<String, Map<String, String>> pair) {
        return loadAndCacheResult(pair, true);
    }

    /** requestFromRemote: the parser's remote flag (status checks, the detail-updated broadcast). */
    public static BookDetail loadAndCacheResult(Pair<String, Map<String, String>> pair, boolean requestFromRemote) {
        // Parses and stores a book detail with its own connections. A parse error gives null, and
        // a resumeState other than 1 gives null. An error while caching after that is logged, and
        // the parsed detail is still returned.
        CourseDbConnection cConn = CourseDbHolder.getInstance().openDatabase();
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            BookDetail detail2;
            try {
                detail2 = parseBookDetail(conn, cConn, decryptResponse(pair.second, pair.first), requestFromRemote);
            } catch (Exception e) {
                AppLogger.logError(e);
                return null;
            }
            try {
                if (detail2.resumeState != 1) {
                    return null;
                }
                CourseCardRepository.getInstance().saveBook(conn, cConn, detail2.book);
                BookItem book = detail2.book;
                // The series-bought flag is set when the stored series status is 2.
                if (book != null && book.series != null
                        && BookDao.getInstance().getSeriesStatus(conn, detail2.book.series.id) == 2) {
                    detail2.book.setSeriesBought(true);
                }
                return detail2;
            } catch (Exception e) {
                AppLogger.logError(e);
                return detail2;
            }
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the status on success, otherwise the parsed error.
     */
    public static ApiResult fetchResult(DbConnection dbConnection, String encryptData, Map<String, String> header) throws IOException, JSONException {
        String decryptedBody = decryptResponse(header, encryptData);
        JSONObject response = toJsonObject(decryptedBody);
        int result = checkResult(response, dbConnection);
        if (result != 1) {
            return parseErrorResponse(response);
        }
        return new ApiResult(result);
    }

    /**
     * On success, records a request time with key 3 and replaces the current user with the
     * reply's.
     */
    public static void fetchAndProcessUserInfo(DbConnection conn, String encryptData, Map<String, String> header) throws IOException, JSONException {
        String decryptedBody = decryptResponse(header, encryptData);
        JSONObject json = toJsonObject(decryptedBody);
        if (checkResult(json, conn) == 1) {
            LocalDataStore.getInstance().updateApiRequestTime(conn, 3);
            saveUserInfo(json);
        }
    }

    /**
     * Builds one PromoItem per "cashData" entry, with its time and amount.
     */
    private static List<PromoItem> parseCashList(JSONObject json) {
        List<PromoItem> list = new ArrayList<>();
        JSONArray cashArray = json.optJSONArray("cashData");
        if (cashArray != null) {
            int length = cashArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = cashArray.optJSONObject(i);
                list.add(new PromoItem(object.optLong("cash_time"), object.optDouble("cash_amount")));
            }
        }
        return list;
    }

    /**
     * Parses the messages, saves them for userID and returns them.
     */
    public static ArrayList<BookEntry> parseAndSaveRecords(DbConnection conn, CourseDbConnection courseConnection, String body, boolean isAdditionalCheckId, int userID, int mGetDataUserStatus) throws JSONException {
        ArrayList<BookEntry> messageList = parseMessageList(conn, courseConnection, body, isAdditionalCheckId, userID, mGetDataUserStatus);
        CourseCardRepository.getInstance().saveRecords(conn, messageList, userID);
        return messageList;
    }

    public static void saveRecordsList(DbConnection conn, CourseDbConnection courseConnection, String body, boolean isAdditionalCheckId, int userID, int mGetDataUserStatus) throws JSONException {
        ArrayList<BookEntry> messageList = parseMessageList(conn, courseConnection, body, isAdditionalCheckId, userID, mGetDataUserStatus);
        CourseCardRepository.getInstance().saveRecords(conn, messageList, userID);
    }

    /**
     * Maps "userLearnList" with Gson. A failed status, a missing array or an error, which is
     * logged, gives null.
     */
    public static List<UserGradeBeanResp> fetchUserGradeList(Pair<String, Map<String, String>> requestData) {
        try {
            String decryptedBody = decryptResponse(requestData.second, requestData.first);
            JSONObject response = toJsonObject(decryptedBody);
            if (checkStatusQuietly(response) == 1) {
                JSONArray learnArray = response.optJSONArray("userLearnList");
                if (learnArray != null) {
                    return GsonUtils.fromJson(learnArray.toString(), GsonUtils.getListType(UserGradeBeanResp.class));
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /**
     * Returns true when the status is 1, after switching to the visitor account. The status is
     * known before the clearing starts, so an error while clearing is logged and the call still
     * returns true.
     */
    public static boolean checkAndSyncData(Pair<String, Map<String, String>> requestData) {
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        int status = Integer.MIN_VALUE;
        try {
            try {
                JSONObject jObj = toJsonObject(requestData.first);
                status = checkStatusQuietly(jObj);
                if (status == 1) {
                    clearLocalData(conn);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
            if (status == 1) {
                return true;
            }
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * On success, sets the version-219 setting to 2 when it is not already 2, records a request
     * time with key 5, and rebuilds the bookshelf from "record".
     */
    public static int syncRecords(DbConnection dbConnection, String body, int userId) throws JSONException {
        JSONObject response = toJsonObject(body);
        int result = checkResult(response, dbConnection);
        if (result == 1) {
            if (AppSettings.getVersion219Stuff() != 2) {
                AppSettings.setVersion219Stuff(2);
            }
            LocalDataStore.getInstance().updateApiRequestTime(dbConnection, 5);
            JSONArray jsonArray = response.optJSONArray("record");
            if (jsonArray != null) {
                saveBookshelf(dbConnection, jsonArray, userId);
            }
        }
        return result;
    }

    /**
     * Builds an error result; the first key of "errorMessage" other than "msg" gives the error
     * code. For example, {"msg":"x","code":1108} gives code 1108 with message "x". With status
     * 1160 and any other error code, the status is kept. Otherwise the error code is used, and it
     * is -1 when there is no "errorMessage".
     */
    private static ApiResult parseErrorResponse(JSONObject jsonObject) {
        JSONObject errorMessage = jsonObject.optJSONObject("errorMessage");
        int errorCode = -1;
        int code = jsonObject.optInt("status", -1);
        if (errorMessage != null) {
            // the first key other than "msg" holds the error code
            Iterator<String> it = errorMessage.keys();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String next = it.next();
                if (!next.equals("msg")) {
                    errorCode = errorMessage.optInt(next);
                    break;
                }
            }
        }
        String message = null;
        if (errorCode == 1108) {
            message = errorMessage.optString("msg");
            code = errorCode;
        } else if (code != 1160) {
            code = errorCode;
        }
        return new ApiResult(code, message);
    }

    /**
     * Parses a course. The "expand" object is stored (null when absent), the "relation" categories
     * with their "details" become menus and lessons, and the exam info becomes extra items.
     * Returns a two-element list: relation lessons first, then exam items.
     */
    private static List<List<MediaItem>> parseCourseLessons(CourseDbConnection cConn, int bookId, JSONObject json,
            JSONArray extraArray, String baseUrl, ArrayList<CourseMenuItem> menuItems) throws JSONException {
        List<List<MediaItem>> result = new ArrayList<>();
        JSONArray relation = json.optJSONArray("relation");
        JSONObject details = json.optJSONObject("details");
        CourseExpand expand = parseCourseExpand(json.optJSONObject("expand"));
        BookPlayCache.getInstance().insert(cConn, expand);
        ArrayList<MediaItem> relationItems = new ArrayList<>();
        parseCategories(bookId, menuItems, relation, details, relationItems, baseUrl);
        ArrayList<MediaItem> extraItems = new ArrayList<>();
        appendLessonItems(bookId, extraArray, extraItems, baseUrl);
        result.add(relationItems);
        result.add(extraItems);
        return result;
    }

    private static ArrayList<BookItem> parseAndSaveBooks(DbConnection conn, CourseDbConnection cConn, JSONArray array) throws JSONException {
        return parseBooks(conn, cConn, array, true);
    }

    /**
     * Builds a lesson list from "lesson", sets up its playlist by setupType, and links the parent
     * rows in menuItems.
     */
    private static List<MediaItem> parseLessonList(int bookId, int setupType, JSONObject json,
            ArrayList<CourseMenuItem> menuItems) {
        List<MediaItem> items = parseLessonTree(json.optJSONArray("lesson"), bookId, menuItems);
        MediaItem.setupPlaylist(items, setupType, false);
        PlaylistTreeUtils.linkParents(menuItems);
        return items;
    }

    /**
     * create_time goes from seconds to milliseconds, and the measurements are 0.0 when missing.
     */
    private static BabyInfo2 parseBaby(JSONObject json) {
        return new BabyInfo2(json.optInt("id"), json.optInt("user_id"),
                json.optDouble("baby_weight", 0.0), json.optDouble("baby_height", 0.0),
                json.optDouble("baby_head_circumference", 0.0), 1000L * json.optLong("create_time"));
    }

    /**
     * Parses the books and drops rejected ones. With save set and a non-empty array, they are
     * saved through CourseCardRepository and then updated in BookDao in one transaction, which
     * rolls back if any update throws. A null or empty array gives an empty list.
     */
    private static ArrayList<BookItem> parseBooks(DbConnection conn, CourseDbConnection cConn, JSONArray array, boolean save)
            throws JSONException {
        ArrayList<BookItem> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        BookItem item = parseBook(conn, jsonObject);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
                if (save) {
                    CourseCardRepository.getInstance().saveBooks(conn, cConn, list);
                    // store every book in one transaction
                    conn.beginTransaction();
                    try {
                        Iterator<BookItem> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            BookItem book = iterator.next();
                            BookDao.getInstance().updateBook(conn, book.id, book);
                        }
                        conn.setTransactionSuccessful();
                    } finally {
                        conn.endTransaction();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Builds menu rows and lessons from a flat tree array. Folders use their own id and name as
     * group, while files use their parent as group and their lesson id as file type. A file that
     * fails to parse is skipped with no menu row and does not count. Entries whose is_type is
     * neither "folder" nor "file" get a row with no lesson.
     */
    private static List<MediaItem> parseLessonTree(JSONArray array, int bookId,
            ArrayList<CourseMenuItem> menuItems) {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                Calendar calendar = Calendar.getInstance();
                int position = 0;
                int fileIndex = 0;
                for (int index = 0; index < length; index++) {
                    JSONObject object = array.optJSONObject(index);
                    if (object != null) {
                        // position counts every object entry, including files that are skipped
                        // later.
                        position++;
                        int parentId = object.optInt("parent_id", 0);
                        int level = object.optInt("level_num", 0);
                        String type = object.optString("is_type");
                        int groupId;
                        String name;
                        int nodeType;
                        int fileType;
                        // folders carry their own id, files are grouped under their parent
                        if (type.equals("folder")) {
                            groupId = object.optInt("id");
                            name = object.optString("name");
                            nodeType = 1;
                            fileType = -1;
                        } else {
                            fileType = getIdOrLessonId(object);
                            name = "";
                            groupId = parentId;
                            nodeType = 2;
                        }
                        MediaItem mediaItem = null;
                        if (type.equals("file")) {
                            fileIndex++;
                            mediaItem = buildLessonItem(bookId, items, object, fileType, calendar, fileIndex, fileIndex, groupId);
                            if (mediaItem == null) {
                                fileIndex--;
                                continue;
                            }
                        }
                        CourseMenuItem menuItem = new CourseMenuItem(bookId,
                                parentId, groupId, name, level, position, nodeType, fileType, fileIndex, mediaItem, "", 1, 1, 0L);
                        if (mediaItem != null) {
                            mediaItem.menuItem = menuItem;
                        }
                        menuItems.add(menuItem);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Birthday and register time are converted from seconds to milliseconds, while the VIP start
     * and end times are kept as sent. isCanvasser is stored as 1 or 0, and the four contact
     * strings are normalized through TextUtil.
     */
    private static UserInfo parseUserInfo(JSONObject json, long updateTime) {
        int userId = json.optInt("user_id");
        int userType = json.optInt("user_type");
        int userSex = json.optInt("user_sex");
        long birthday = json.optLong("user_birthday") * 1000L;
        double balance = json.optDouble("balance", 0.0);
        int isCanvasser = json.optBoolean("isCanvasser", false) ? 1 : 0;
        String identifier = json.optString("user_identifier");
        String loginToken = json.optString("user_login_token");
        String nickname = json.optString("user_nickname");
        String account = TextUtil.normalize(json.optString("user_account"));
        String phoneNumber = TextUtil.normalize(json.optString("user_pn"));
        String mail = TextUtil.normalize(json.optString("user_mail"));
        String logoUrl = TextUtil.normalize(json.optString("user_logo_url"));
        String realName = json.optString("user_real_name");
        int provinceId = json.optInt("user_province_id");
        String studentNumber = json.optString("user_student_number");
        int vipType = json.optInt("vip_type");
        long vipStartTime = json.optLong("vip_start_time");
        long vipEndTime = json.optLong("vip_end_time");
        long registerTime = json.optLong("user_register_time") * 1000L;
        return new UserInfo(userId, userType, userSex, birthday, balance, identifier, loginToken, nickname, account,
                phoneNumber, mail, logoUrl, provinceId, 1, updateTime, isCanvasser, studentNumber, vipType, vipStartTime,
                vipEndTime, realName, registerTime);
    }

    /**
     * Without the object the result is type 1 and style 1; with it, missing keys give 0.
     */
    private static MicroStyle parseWidgetStyle(JSONObject json, int index) {
        int type = 1;
        int style;
        if (json != null) {
            type = json.optInt("type");
            style = json.optInt("style");
        } else {
            style = 1;
        }
        return new MicroStyle(type, style, index);
    }

    /**
     * The url argument holds the encrypted reply and header holds its headers.
     */
    public static String getResponseBody(String url, Map<String, String> header) throws IOException {
        return decryptResponse(header, url);
    }

    /**
     * Entries that are not strings are converted by optString, and a missing array gives an empty
     * list.
     */
    private static MicroList parseStringList(JSONArray array, int index) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                list.add(array.optString(i));
            }
        }
        return new MicroList(index, list);
    }

}
