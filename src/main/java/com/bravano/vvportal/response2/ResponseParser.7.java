package com.bravano.vvportal.response2;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.bean.BabyRecord;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.SeriesDetailData;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.database.connection.CourseDbConnection;
import com.bravano.vvportal.database.connection.CourseDbHolder;
import com.bravano.vvportal.database.connection.DatabaseManager;
import com.bravano.vvportal.database.connection.DbConnection;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.purchase.UserSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroLibSearchItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.KeywordUtil;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    private static String normalizeJson(String raw) {
        String value = raw;
        return value;
    }

    private static JSONObject parseJsonObject(String raw, boolean isSync) throws JSONException {
        String value = normalizeJson(raw);
        JSONObject json = new JSONObject(value);
        applyServerTimeFromJson(json, isSync);
        return json;
    }

    /**
     * Saves the purchase of one entry for the current user. Only when the save reports a new
     * record (-66666) are the cover and expire time collected, keyed by id, for reporting: series
     * go to the series maps and books to the book maps. The type is 1 for a series and 2
     * otherwise.
     */
    private static void putMapEntries(DbConnection db, HashMap<String, String> bookCoverMaps, HashMap<String, String> bookIdExpireTime, HashMap<String, String> seriesCoverMaps, HashMap<String, String> seriesIdExpireTimeMaps, BookEntry book) {
        int type;
        if (book.isSeries()) {
            type = 1;
        } else {
            type = 2;
        }

        int uid = BaseApplication.instance.getUser().id;
        BannerItem banner = book.banner;
        long subTime = UserSession.savePurchase(db, uid, banner.id, type, banner.periodId, banner.expireTime, banner.cover, null, false);

        // -66666 marks a record that was newly stored
        if (subTime == -66666L) {
            if (ItemTypes.isTypeOne(type)) {
                seriesCoverMaps.put(String.valueOf(book.banner.id), String.valueOf(book.banner.cover));
                seriesIdExpireTimeMaps.put(String.valueOf(book.banner.id), String.valueOf(book.banner.expireTime));
            } else if (ItemTypes.isType2(type)) {
                bookCoverMaps.put(String.valueOf(book.banner.id), String.valueOf(book.banner.cover));
                bookIdExpireTime.put(String.valueOf(book.banner.id), String.valueOf(book.banner.expireTime));
            }
        }
    }

    /**
     * Falls back to "lesson_id" when "id" is missing, or when "id" is literally -1. If both are
     * missing, the result is 0, not -1.
     */
    private static int getIdOrLessonId(JSONObject json) {
        int id = json.optInt("id", -1);
        if (id == -1) {
            id = json.optInt("lesson_id");
        }
        return id;
    }

    /**
     * Returns null when the status is 1 but "series" is missing, or when parsing throws. Any
     * exception inside the block is swallowed after the database session is opened, and the
     * session is always closed in finally. For any other status, a result carrying only that
     * status is returned.
     */
    public static SeriesDetailData parseSeriesResult(DbConnection db, CourseDbConnection courseDbConnection, String result, boolean isDownload) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        int status = checkStatus(db, jsonObject, isDownload);
        SeriesDetailData response = null;
        if (status == 1) {
            JSONObject jSeries = jsonObject.optJSONObject("series");
            if (jSeries != null) {
                DatabaseManager.getInstance().open();
                try {
                    Series series = parseSeries(db, courseDbConnection, jSeries);
                    JSONArray jBooks = jsonObject.optJSONArray("book");
                    ArrayList<WebItem> webList;
                    // Web items are parsed only for subtype eleven, preferring the "web" array and
                    // falling back to the "book" array. Other modes get an empty list rather than
                    // null.
                    if (ItemTypes.isSubtypeEleven(series.mode)) {
                        JSONArray jWeb = jsonObject.optJSONArray("web");
                        webList = jWeb != null ? parseWebList(db, jWeb) : parseWebList(db, jBooks);
                    } else {
                        webList = new ArrayList<>();
                    }
                    series.webList = webList;
                    series.books = parseAndSaveItems(db, courseDbConnection, jBooks);
                    // The books must be parsed and attached before resolveBookInfo and the save
                    // calls, which read series.books.
                    resolveBookInfo(series);
                    response = new SeriesDetailData(series, 0, series.extraInfo, status);
                    if (isDownload) {
                        BroadcastHelper.notifyBooksChanged();
                    }
                    BookDao.getInstance().saveSeriesBook(db, series.bookId, series);
                    CourseCardRepository.getInstance().saveSeries(db, series, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseManager.getInstance().close();
                }
            }
        } else {
            response = new SeriesDetailData(null, 0, null, status);
        }
        return response;
    }

    public static ArrayList<BookItem> parseBooks(DbConnection db, CourseDbConnection courseDbConnection, String result) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);

        int status = checkResult(jsonObject, db);
        ArrayList<BookItem> bookList = null;
        if (status == 1) {
            JSONArray jArray = jsonObject.optJSONArray("book");
            bookList = parseAndSaveItems(db, courseDbConnection, jArray);
        }

        // A null list means the status was not 1, so listeners are notified only after a
        // successful parse. That includes an empty "book" array, provided parseAndSaveItems
        // returns a list.
        if (bookList == null) {
            bookList = new ArrayList<>();
        } else {
            BroadcastHelper.notifyBooksChanged();
        }

        return bookList;
    }

    /**
     * Returns null on any failure, including a null result from parseSeriesResult, which makes
     * response.series throw. The course and main sessions are opened before the try and are always
     * closed.
     */
    public static SeriesDetailData fetchSeriesFromPair(Pair<String, Map<String, String>> result) {
        CourseDbConnection courseDb = CourseDbHolder.getInstance().open();
        DbConnection db = DatabaseManager.getInstance().open();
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
            CourseDbHolder.getInstance().close();
            DatabaseManager.getInstance().close();
        }
        return response;
    }

    public static int handleSyncResult(DbConnection db, String result, ExtState extState, boolean isProvide, ArrayList<BookEntry> list, HashMap<String, Integer> systemTimeMap, Map<String, String> header) throws IOException, JSONException {
        String desStr = decryptResponse(header, result);
        JSONObject jsonObject = toJsonObject(desStr);
        checkResult(jsonObject, db);
        // Integer.MIN_VALUE is returned when "ret" is absent, or when nothing in it set a code.
        // Callers compare the result against -11111 and against status values, and MIN_VALUE
        // matches none of them.
        int code = Integer.MIN_VALUE;
        int user = jsonObject.optInt("userId");
        JSONArray array = jsonObject.optJSONArray("ret");
        if (array != null) {
            int length = array.length();
            ArrayList<PurchaseItem> pList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.optInt("itemPeriodId");
                String tag = obj.optString("code");
                int status = obj.optInt("status");
                int isExistBuySeries = obj.optInt("is_exist_buy_series");
                // Purchase records are collected for each element before the branch, so they are
                // gathered even when the provide path breaks out after the first element.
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

                // When providing, only the first element of "ret" is looked at, and the code
                // returned is its status. When syncing, every element updates the records, and any
                // status of 1 or 4005 turns the result into -11111.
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

    private static void flushPendingRequests(ArrayList<BookEntry> bookList, boolean isProvide, StringBuilder modeIds, HashMap<String, Integer> systemTimeMap, HashMap<String, String> bookCoverMaps, HashMap<String, String> bookIdExpireTime, HashMap<String, String> seriesCoverMaps, HashMap<String, String> seriesIdExpireTimeMap) throws JSONException {
        // A map pair is reported only when both of its maps are non-empty. putMapEntries fills
        // cover and expire time together for the same id, so the two maps of a pair stay the same
        // size.
        if (!seriesCoverMaps.isEmpty() && !seriesIdExpireTimeMap.isEmpty()) {
            DetailLogger.reportSeries(seriesCoverMaps, seriesIdExpireTimeMap);
        }
        if (!bookCoverMaps.isEmpty() && !bookIdExpireTime.isEmpty()) {
            DetailLogger.reportBooks(bookCoverMaps, bookIdExpireTime);
        }

        if (isProvide) {
            BroadcastHelper.notifyPurchaseChanged();
        }
        // modeIds is built with a separator after each id, so the last character is removed before
        // sending. For example "3,7," becomes "3,7".
        if (modeIds.length() > 0) {
            // drop the trailing separator
            modeIds.deleteCharAt(modeIds.length() - 1);
            try {
                ApiRequests.requestBookAuth(modeIds.toString(), new ApiCallback() {
                    @Override
                    public void onSuccess(String rawResponse, Map<String, String> header) {
                        DbConnection db = DatabaseManager.getInstance().open();
                        try {
                            // The sync result is handled on the callback with its own database
                            // session, opened and closed here, because the session of the caller
                            // may already be closed by the time the response arrives.
                            int resultCode = handleSyncResult(db, rawResponse, null, false, bookList, systemTimeMap, header);
                            if (resultCode == -11111) {
                                int uid = BaseApplication.instance.getUser().id;
                                PayHelper.syncOrderInfo(uid);
                            }
                        } catch (Exception e) {
                            AppLogger.log(e);
                        } finally {
                            DatabaseManager.getInstance().close();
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

    public static int saveServiceList(DbConnection db, String result, int serviceClassifyId) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        int status = checkResult(jsonObject, db);
        if (status == 1) {
            // The request time is recorded on any successful status, even when the list is missing
            // or empty and nothing is saved.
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
                            // Every service parsed here is marked to show in the main view,
                            // whatever the server sends.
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

    public static WebItem parseCmnInfo(DbConnection db, String result, int mediaId) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        WebItem webItem = null;
        int checkStatus = checkResult(jsonObject, db);
        if (checkStatus == 1) {
            int serviceType = jsonObject.optInt("service_type");
            int serviceId = jsonObject.optInt("service_id");
            JSONObject info = jsonObject.optJSONObject("info");
            // info is read without a null check, so a successful response without "info" throws a
            // NullPointerException.
            int signed = info.optInt("signed", -1);
            long signedTime = info.optLong("signed_time");
            // A missing or zero signed time falls back to the current time in seconds, matching
            // the seconds unit of the server timestamps.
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
            int robbed = info.optInt("cmn_title_show_in_client");
            long createTime = info.optLong("create_time", -1L);

            long createDate;
            long endDate;
            String itemUrl;
            int newsType = 1;

            // Server dates are in seconds and are converted to milliseconds. For example
            // 1700000000 becomes 1700000000000. Type 6 has no end date and picks its URL by news
            // type.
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

            int likeCnt = 0;
            int commentsCnt = 0;
            int shareCnt = 0;
            int likesCnt = 0;
            int commentCnt = 0;
            int shareCntV2 = 0;
            int read = 0;
            int sortTime = 0;
            int source = 0;

            JSONObject fun = info.optJSONObject("cmn_fun");
            if (fun != null) {
                likeCnt = fun.optInt("likes");
                commentsCnt = fun.optInt("comment");
                shareCnt = fun.optInt("share");
                likesCnt = fun.optInt("likes_cnt");
                commentCnt = fun.optInt("comment_cnt");
                shareCntV2 = fun.optInt("share_cnt");
                read = fun.optInt("read");
                sortTime = fun.optInt("time");
                source = fun.optInt("source");
            }
            int readCnt = info.optInt("read_cnt");

            String[] bgm = parseBgm(info);

            // -10086 fills fields that this response does not carry.
            int storeTime = -10086;
            int mCreateTime = -10086;

            int queId = -10086;

            int topic = -10086;
            int QueId = -10086;

            webItem = new WebItem(storeTime, mCreateTime, title, des, queId, serviceType, serviceId, newsType, topic, QueId,
                    itemUrl, cover, service, org, likesCnt, createDate, "", endDate, "",
                    robbed, likeCnt, commentsCnt, shareCnt, style, commentCnt, shareCntV2, dailyCover, createTime,
                    -1, bgm[0], bgm[1], bgm[2], read, sortTime,
                    source, readCnt);

            updateNewsRecord(db, mediaId, signed, signedTime, webItem);
        }
        return webItem;
    }

    public static String getShareUrl(DbConnection db, String result) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        String url = null;
        int checkStatus = checkResult(jsonObject, db);
        if (checkStatus == 1) {
            url = jsonObject.optString("share_url");
        }
        return url;
    }

    private static List<MicroLibItem> parseMicroLibItems(JSONArray array, int type, String keyword) {
        List<MicroLibItem> items = new ArrayList<>();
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

    // returns the background music as {audio url, name, play time}
    private static String[] parseBgm(JSONObject json) {
        JSONObject jBgm = json.optJSONObject("bgm");
        String audioUrl = null;
        String name;
        String playTime;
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

    static CourseInfo buildBookItem(DbConnection db, CourseDbConnection courseDbConnection, int id, int type, boolean strategicDownload, JSONObject json,
                                    long time, int currentLesson, String baseUrl, List<MediaItem> lessons, int position)
            throws JSONException {
        String author = json.optString("book_author");
        String coverUrl = json.optString("book_cover_url");
        // The cover URL is built as baseUrl/<cover path>/t1.jpg only when a path is present. An
        // empty path stays empty instead of becoming a partial URL.
        String cover = !TextUtils.isEmpty(coverUrl) ? baseUrl + "/" + json.optString("book_cover_url") + "/t1.jpg" : coverUrl;
        String name = json.optString("book_name");
        ArrayList<CourseMenuItem> menus = new ArrayList<>();
        List<MediaItem> lessonList = null;
        boolean isCourse = ItemTypes.isCourse(type);
        if (ItemTypes.isMedia(type)) {
            lessonList = parseMediaLessons(id, type, json, lessons);
        } else if (isCourse) {
            JSONObject course = json.optJSONObject("course");
            if (course != null) {
                String viewUrl = course.optString("view_url");
                lessonList = (List) parseCourseLessons(courseDbConnection, id, course, course.optJSONArray("exam_info"), viewUrl, menus).get(0);
                // For courses, the current lesson passed in is remapped through the parsed lesson
                // list before the book record is built.
                currentLesson = findItemIdByLevel(currentLesson, lessonList);
            }
        } else {
            lessonList = parseBookLessons(id, type, json, menus);
        }
        CourseInfo bookItem = new CourseInfo(id, type, name, author, cover, "", time, currentLesson,
                lessonList == null ? 0 : lessonList.size(), 0L, null, null, 0, 0, null, null);
        saveBookData(db, courseDbConnection, id, strategicDownload, menus, lessonList, bookItem);
        // What is returned is read back from the course database after saving, not the object
        // built here.
        return CourseDao.getInstance().queryBook(courseDbConnection, id, type, !isCourse, false, position);
    }

    private static List<BabyRecord> parseBabyItems(JSONArray array) throws JSONException {
        List<BabyRecord> items = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                items.add(parseBabyItem(array.getJSONObject(i)));
            }
        }
        return items;
    }

    private static List<Series> parseCategoryList(DbConnection db, CourseDbConnection courseDbConnection, JSONArray array, int classifyType) throws JSONException {
        List<Series> seriesList = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jSeriesItem = array.optJSONObject(i);
                    if (jSeriesItem != null) {
                        Series series = parseSeriesDetail(db, courseDbConnection, jSeriesItem, false, classifyType);
                        resolveBookInfo(series);
                        seriesList.add(series);
                    }
                }
            }
        }
        return seriesList;
    }

    // colors every match of the space separated keywords in title and content; "*" colors all of it
    private static void highlightKeyword(MicroLibSearchItem item, String keyword, int color) {
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(item.title);
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(item.content);
        // A keyword of exactly "*" skips pattern matching and colors both texts in full. A "*"
        // inside a longer keyword goes through the wildcard path below instead.
        boolean matchAll = keyword.equals("*");
        int index = 0;
        if (matchAll) {
            int titleLength = item.title.length();
            // The flag 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text typed at the end of a
            // colored run would take the color too; here the builders are not edited afterwards,
            // so it only sets the range.
            titleBuilder.setSpan(new ForegroundColorSpan(color), 0, titleLength, 33);
            int contentLength = item.content.length();
            contentBuilder.setSpan(new ForegroundColorSpan(color), 0, contentLength, 33);
        } else {
            // Splitting on a single space means two spaces in a row produce an empty word. Its
            // pattern matches the empty string at every position, which gives zero-length spans
            // and colors nothing.
            String[] words = keyword.split(" ");
            int length = words.length;
            for (; index < length; index++) {
                // Each word is escaped first, so only the "*" and "?" that survive escaping act as
                // wildcards: "*" becomes ".*" (any run, greedy) and "?" becomes ".?" (at most one
                // character). For example "ab*" colors from the first "ab" to the end of the line.
                String regex = KeywordUtil.escape(words[index]);
                if (regex.contains("*")) {
                    regex = regex.replace("*", ".*");
                }
                if (regex.contains("?")) {
                    regex = regex.replace("?", ".?");
                }
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher titleMatcher = pattern.matcher(item.title);
                Matcher contentMatcher = pattern.matcher(item.content);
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
}
