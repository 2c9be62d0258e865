package com.bravano.vvportal.response2;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import cn.touchv.aGM4nb2.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.response.ApiResponse;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.course.datasource.local.CourseEntry;
import com.bravano.vvportal.course.datasource.local.CourseInfo;
import com.bravano.vvportal.course.datasource.local.GroupInfo;
import com.bravano.vvportal.database.dao2.BabyDao;
import com.bravano.vvportal.database.dao.user.BabyInfoDao;
import com.bravano.vvportal.database.dao.user.UserDao;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.store.LocalStore;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.ContentItem;
import com.bravano.vvportal.entity.Course;
import com.bravano.vvportal.entity.ItemRecord;
import com.bravano.vvportal.entity.User;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.manager.CourseManager;
import com.bravano.vvportal.microlib.bean.MicroItem;
import com.bravano.vvportal.microlib.model.SearchResult;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MaterialRecordDao;
import com.bravano.vvportal.record.PreviousMaterialRecord;
import com.bravano.vvportal.record.PreviousMaterialRecordDao;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.util.TypeUtil;
import com.bravano.vvportal.util.UserEvents;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    public static int syncBabyInfo(String iv, Map<String, String> response) throws IOException, JSONException {
        int status = 0;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            BaseApplication app = BaseApplication.instance;
            // The previous baby is passed along so parseBabyInfo can fall back on it; it is read
            // before the application field is replaced.
            Baby old = app.babyInfo == null ? null : app.babyInfo.baby;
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

    private static void preloadCoverImages(AppInfoRespBean.AppAdInfo adInfo) {
        String bannerUrl = ImageLoader2.buildUrl(adInfo);
        String beImgUrl = ImageLoader2.resolveUrl(bannerUrl);
        try {
            // get() blocks until the image loads, so this has to run off the main thread; any
            // failure is logged and the rest is skipped.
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

    public static String[] getCompanyInfo(DbConnection conn, String iv, Map<String, String> response) throws IOException, JSONException {
        int status;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        status = checkResult(jsonObject, conn);
        if (status == 1) {
            // The company time is recorded only on success; the call records the companyId of the
            // application, not of this response.
            AppSettings.setCompanyTime(BaseApplication.instance.companyId);
            // Throws NullPointerException if status is 1 but "info" is missing.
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

    public static List<CourseEntry> parseCourseEntries(Pair<String, Map<String, String>> pair, CourseInfo course, GroupInfo group, int device, int routeType) throws JSONException {
        List<CourseEntry> list = new ArrayList<>();
        String body = pair.first;
        JSONObject jsonObject = toJsonObject(body);
        int status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            // The same server time is stamped on every entry built from this response.
            long netTime = jsonObject.optLong("time");
            JSONObject entries = jsonObject.optJSONObject("body");
            // Throws NullPointerException if the response has status 1 but no "body" object.
            Iterator<String> keys = entries.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only the values are used as entry ids; the keys serve just to iterate, and the
                // resulting order follows the JSON object's key order.
                int entryId = entries.optInt(key);
                list.add(new CourseEntry(device, course.id, group.id, course.type, entryId, routeType, netTime));
            }
        }
        return list;
    }

    private static void fillDefaultMessage(AppInfoRespBean bean) {
        // Fills in the default localized message only when the server sent none.
        if (TextUtils.isEmpty(bean.message)) {
            bean.message = BaseApplication.instance.getString(R.string.sts_19008);
        }
    }

    public static GroupInfo parseGroupInfo(Pair<String, Map<String, String>> pair) throws IOException, JSONException {
        String iv = pair.first;
        Map<String, String> response = pair.second;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        if (checkStatusQuietly(jsonObject) == 1) {
            JSONObject groupCardInfo = jsonObject.optJSONObject("card_info");
            // Without a card_info object no GroupInfo is built and null is returned, even on
            // status 1.
            if (groupCardInfo != null) {
                String indexZip = groupCardInfo.optString("index_zip");
                String footerZip = groupCardInfo.optString("footer");
                String headerZip = groupCardInfo.optString("header");
                JSONArray detailZips = groupCardInfo.optJSONArray("detail_zip");
                // Joins detail zip names with commas; for example ["a","b"] becomes "a,b". The
                // trailing comma is removed below, and an empty or missing array gives "".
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
                return new GroupInfo(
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

    public static List<Baby> saveBabyList(DbConnection conn, String iv, Map<String, String> response, boolean clearPreviousRecords) throws IOException, JSONException {
        int status = 0;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        status = checkStatusQuietly(jsonObject);
        if (status == 1) {
            Baby entity = parseBaby(jsonObject);
            BabyDao babyDao = BabyDao.getInstance();
            // replaceAll drops earlier babies before storing this one; insert keeps them. Either
            // way the full stored list is returned, and null means a failed status.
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

    private static void checkBookValidity(ApiResponse apiResponse) {
        handleBookStatus(apiResponse, false, null);
    }

    public static User parseUserInfo(DbConnection conn, String iv, Map<String, String> response) throws IOException, JSONException {
        int status;
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        status = checkResult(jsonObject, conn);
        // Read before the status check, so the stored server time is used as the reference, not
        // the device clock.
        long server_time = AppSettings.getServerTime();
        if (status == 1) {
            JSONObject user = jsonObject.optJSONObject("user");
            if (user != null) {
                User userInfo = parseUser(user, server_time);
                UserDao.getInstance().saveUser(conn, userInfo);
                return userInfo;
            }
        }
        return null;
    }

    public static ApiResult syncUserInfo(DbConnection conn, String iv, Map<String, String> response) throws IOException, JSONException {
        String body = decryptResponse(response, iv);
        JSONObject jsonObject = toJsonObject(body);
        int status = checkResult(jsonObject, conn);
        // A failed status returns the parsed error without touching the stored user.
        if (status != 1) {
            return parseErrorResponse(jsonObject);
        }
        JSONObject user = jsonObject.optJSONObject("user");
        if (user != null) {
            // Unlike parseUserInfo, this uses the device clock as the reference time.
            User userInfo = parseUser(user, System.currentTimeMillis());
            // The in-memory user is set first, then persisted, and listeners are notified last so
            // they see the saved state.
            setCurrentUser(userInfo);
            LocalStore.saveUser(userInfo);
            UserEvents.notifyUserChanged();
        }
        return new ApiResult(status);
    }

    private static void handleBookStatus(ApiResponse apiResponse, boolean fromCurrentUser, DbConnection conn) {
        // A kick is acted on only for the current user's response; otherwise an invalid book just
        // triggers a local broadcast.
        if (fromCurrentUser && apiResponse.beenKick()) {
            refreshLocalData(conn);
        } else if (apiResponse.bookInvalid()) {
            BroadcastHelper.sendBroadcast(new Intent("book_invalid"));
        }
    }

    public static ArrayList<String> parseSearchKeywords(DbConnection conn, String body) throws JSONException {
        int status = 0;
        JSONObject jsonObject = toJsonObject(body);
        status = checkResult(jsonObject, conn);
        ArrayList<String> keywords = new ArrayList<>();
        if (status == 1) {
            // The sync state is reset only on success.
            UserDao.getInstance().resetSyncState(conn, 6);
            JSONArray array = jsonObject.optJSONArray("keyword");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object, which aborts the
                    // whole parse.
                    keywords.add(array.getJSONObject(i).optString("keyword_text"));
                }
            }
        }
        // Runs on failure too, so a failed request stores an empty keyword list over the saved
        // one.
        LocalStore.saveSearchKeywords(keywords);
        return keywords;
    }

    public static SearchResult parseSearchResult(String body, int itemType, String keyword) throws JSONException {
        JSONObject jsonObject = toJsonObject(body);
        SearchResult result;
        if (checkStatusQuietly(jsonObject) == 1) {
            JSONArray searchResultArray = jsonObject.optJSONArray("searchResult");
            int totalPage = jsonObject.optInt("totalPage");
            List<MicroItem> list = parseItemList(searchResultArray, 0, itemType, keyword, true, null, 0);
            result = new SearchResult(true, list, totalPage);
        } else {
            result = new SearchResult(false, null, 0);
        }
        return result;
    }

    private static int resolveMode(int courseType) {
        // Type 3 is kept unchanged; all other types are normalized.
        return courseType != 3 ? TypeUtil.normalizeType(courseType) : courseType;
    }

    public static Pair<Integer, Pair<List<MaterialRecord>, List<PreviousMaterialRecord>>> parseRecords(Pair<String, Map<String, String>> pair, List<Integer> courseIds, int userId, PreviousMaterialRecord group, MaterialRecord course) {
        // Stays 0 when parsing fails before the status is read.
        int serverTime = 0;
        // Both lists stay null when the status is not 1 or their array is missing, so callers must
        // tell null apart from empty.
        List<MaterialRecord> courseRecords = null;
        List<PreviousMaterialRecord> groupRecords = null;
        try {
            JSONObject jsonObject = toJsonObject(pair.first);
            serverTime = checkStatusQuietly(jsonObject);
            // The variable holds the status code from checkStatusQuietly, and that status is what
            // is returned as the pair's first value; 1 means success.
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
                        // The in-memory record takes precedence over the database row only when
                        // user, book and lesson ids all match the server record.
                        if (course != null && (course.userId == serverRecord.userId && course.bookId == serverRecord.bookId && course.lessonId == serverRecord.lessonId)) {
                            localRecord = course;
                        } else {
                            localRecord = courseDao.find(serverRecord.userId, serverRecord.bookId, serverRecord.lessonId);
                        }
                        // With no in-memory record and a reset required for this user, zeroing
                        // saveTime makes the local row lose the comparison, so the server copy
                        // replaces it.
                        if (course == null && TypeUtil.isResetRequired(userId) && localRecord != null) {
                            localRecord.saveTime = 0;
                        }
                        // A pending local edit gets a 15-unit grace window over the server's
                        // saveTime, so a change not yet uploaded is not overwritten by a slightly
                        // newer server copy. No grace applies when no in-memory record was passed
                        // in or the local row is already synced.
                        int delay = course == null || (localRecord != null && localRecord.isSynced()) ? 0 : 15;
                        // Local data only wins when an in-memory course record was supplied; with
                        // course null the server copy is always stored, even if a local row
                        // exists.
                        if (course != null && localRecord != null && localRecord.saveTime + delay >= serverRecord.saveTime) {
                            combinedRecords.add(localRecord);
                            continue;
                        }
                        combinedRecords.add(serverRecord);
                    }
                    // All merged rows are written back before re-querying, so the returned list
                    // reflects the database for the current user and the given course ids, not
                    // just the server payload.
                    courseDao.insertAll(combinedRecords);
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
                        if (group != null && group.userId == serverRecord.userId && group.bookId == serverRecord.bookId) {
                            localRecord = group;
                            // Once the passed group record has matched, sync stays true for every
                            // later server record in the loop, so any later local record that wins
                            // is also marked synced.
                            sync = true;
                        } else {
                            localRecord = groupDao.find(serverRecord.userId, serverRecord.bookId);
                        }

                        int delay = group == null || (localRecord != null && localRecord.isSynced()) ? 0 : 15;
                        // Same grace rule as for course records, but here a matching local row
                        // from the database can win even when no group record was passed in.
                        if (localRecord != null && localRecord.saveTime + delay >= serverRecord.saveTime) {
                            if (sync) {
                                // The winning local record is marked as synced because the server
                                // already holds an equal or older copy of it.
                                localRecord.syncStatus = 1;
                            }
                            // A local record whose materialId is -1 never replaces the server
                            // record, even when it is newer.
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

    public static ArrayList<Book> parseBookList(DbConnection conn, CourseDbConnection md5Conn, String body) throws JSONException {
        JSONObject json = toJsonObject(body);
        // A failed status or a null parse yields an empty list with no broadcast; the broadcast is
        // sent only when books were parsed.
        ArrayList<Book> books =
                checkResult(json, conn) == 1 ? parseAndSaveItems(conn, md5Conn, json.optJSONArray("book")) : null;
        if (books == null) {
            books = new ArrayList<>();
        } else {
            BroadcastHelper.notifyBookListChanged();
        }
        return books;
    }

    static JSONObject toJsonObject(String body) throws JSONException {
        return parseJsonObject(body, true);
    }

    private static void updateRecordState(int status, String courseIdentifier, ArrayList<ContentItem> itemList, HashMap<String, Integer> map, int freeStatus) {
        // Status 4005 is handled like success here.
        if (itemList != null && map != null && (status == 1 || status == 4005)) {
            Integer position = map.get(courseIdentifier);
            // The position from the map is bounds-checked, so a stale index is ignored and nothing
            // is changed.
            if (position != null && position >= 0 && position < itemList.size()) {
                ContentItem item = itemList.get(position);
                Course course = item.course;
                if (course != null) {
                    ItemRecord record = item.record;
                    if (record != null) {
                        record.status = 2;
                        // A free-type course with freeStatus 2 is only flagged free; its record is
                        // synced only in the other branch.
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
}
