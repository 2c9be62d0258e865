package com.bravano.vvportal.response2;

import android.util.Pair;
import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.baby.model.BabyInfo2;
import com.bravano.vvportal.database.core.connection.CourseDbConnection;
import com.bravano.vvportal.database.core.connection.CourseDbHolder;
import com.bravano.vvportal.database.core.connection.DatabaseManager;
import com.bravano.vvportal.database.core.connection.DbConnection;
import com.bravano.vvportal.database.dao.media.BookPlayCache;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.entity.CourseExpand;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.entity.MicroList;
import com.bravano.vvportal.microlib.entity.MicroStyle;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistTreeUtils;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.training.datasource.UserGradeBeanResp;
import com.bravano.vvportal.utils.TextHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    public static BookDetail loadAndCacheResult(Pair<String, Map<String, String>> pair) {
        CourseDbConnection cConn = CourseDbHolder.getInstance().openDatabase();
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            BookDetail detail2;
            try {
                detail2 = parseBookDetail(conn, cConn, decryptResponse(pair.second, pair.first), true);
            } catch (Exception e) {
                AppLogger.logError(e);
                return null;
            }
            try {
                // A parsed detail with a result other than 1 is discarded without saving anything.
                if (detail2.result != 1) {
                    return null;
                }
                // Save failures are logged but still return the parsed detail. The caller cannot
                // tell whether the book reached the database.
                CourseCardRepository.getInstance().saveBook(conn, cConn, detail2.book);
                Book book = detail2.book;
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

    public static ApiResult fetchResult(DbConnection dbConnection, String encryptData, Map<String, String> header) throws IOException, JSONException {
        String decryptedBody = decryptResponse(header, encryptData);
        JSONObject response = toJsonObject(decryptedBody);
        int result = checkResult(response, dbConnection);
        if (result != 1) {
            return parseErrorResponse(response);
        }
        return new ApiResult(result);
    }

    public static void fetchAndProcessUserInfo(DbConnection conn, String encryptData, Map<String, String> header) throws IOException, JSONException {
        String decryptedBody = decryptResponse(header, encryptData);
        JSONObject json = toJsonObject(decryptedBody);
        if (checkResult(json, conn) == 1) {
            // Request time and user info are written only when checkResult returns 1. On other
            // results nothing is stored and no error is raised.
            LocalDataStore.getInstance().updateApiRequestTime(conn, 3);
            saveUserInfo(json);
        }
    }

    private static List<PromoItem> parseCashList(JSONObject json) {
        List<PromoItem> list = new ArrayList<>();
        JSONArray cashArray = json.optJSONArray("cashData");
        if (cashArray != null) {
            int length = cashArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = cashArray.optJSONObject(i);
                // optJSONObject returns null for a non-object element, and that null would make
                // this call throw. Missing fields fall back to 0 for the time and NaN for the
                // amount.
                list.add(new PromoItem(object.optLong("cash_time"), object.optDouble("cash_amount")));
            }
        }
        return list;
    }

    public static ArrayList<BookEntry> parseAndSaveRecords(DbConnection conn, CourseDbConnection courseConnection, String encryptData, boolean isEncrypt, int userID, int mGetDataUserStatus) throws JSONException {
        ArrayList<BookEntry> messageList = parseMessageList(conn, courseConnection, encryptData, isEncrypt, userID, mGetDataUserStatus);
        CourseCardRepository.getInstance().saveRecords(conn, messageList, userID);
        return messageList;
    }

    public static void saveRecordsList(DbConnection conn, CourseDbConnection courseConnection, String encryptData, boolean isEncrypt, int userID, int mGetDataUserStatus) throws JSONException {
        ArrayList<BookEntry> messageList = parseMessageList(conn, courseConnection, encryptData, isEncrypt, userID, mGetDataUserStatus);
        CourseCardRepository.getInstance().saveRecords(conn, messageList, userID);
    }

    public static List<UserGradeBeanResp> fetchUserGradeList(Pair<String, Map<String, String>> requestData) {
        try {
            String decryptedBody = decryptResponse(requestData.second, requestData.first);
            JSONObject response = toJsonObject(decryptedBody);
            if (checkStatusQuietly(response) == 1) {
                JSONArray learnArray = response.optJSONArray("userLearnList");
                if (learnArray != null) {
                    // Both a missing "userLearnList" and a status other than 1 return null, not an
                    // empty list. Callers cannot tell these cases from a failure.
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

    public static boolean checkAndSyncData(Pair<String, Map<String, String>> requestData) {
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        // MIN_VALUE stands for "not parsed". If parsing throws, the method returns false, and
        // local data is cleared only on status 1.
        int status = Integer.MIN_VALUE;
        try {
            try {
                // This body is parsed without decryption, unlike the other entry points.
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

    public static int syncRecords(DbConnection dbConnection, String encryptData, int userId) throws JSONException {
        // Despite the parameter name, the data is parsed directly, with no decryption step.
        JSONObject response = toJsonObject(encryptData);
        int result = checkResult(response, dbConnection);
        if (result == 1) {
            // This writes only when the value differs, which avoids a preference write on every
            // successful sync.
            if (AppSettings.getVersion219Stuff() != 2) {
                AppSettings.setVersion219Stuff(2);
            }
            // The request time is updated before the records are saved, so a failing save still
            // counts as a completed request.
            LocalDataStore.getInstance().updateApiRequestTime(dbConnection, 5);
            JSONArray jsonArray = response.optJSONArray("record");
            if (jsonArray != null) {
                saveBookshelf(dbConnection, jsonArray, userId);
            }
        }
        return result;
    }

    private static ApiResult parseErrorResponse(JSONObject jsonObject) {
        JSONObject errorMessage = jsonObject.optJSONObject("errorMessage");
        int errorCode = -1;
        // A missing status defaults to -1, so with no errorMessage object the result code is -1
        // either way.
        int code = jsonObject.optInt("status", -1);
        if (errorMessage != null) {
            // the first key other than "msg" holds the error code
            Iterator<String> it = errorMessage.keys();
            // JSON key order is not guaranteed, so with several non-"msg" keys the code picked
            // here can vary. The loop stops at the first such key.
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
        // Only error code 1108 keeps the server's "msg" text. Any other found code replaces the
        // status, except a status of 1160, which is kept as is. If no error key was found,
        // errorCode stays -1, so the result code becomes -1 unless the status was 1160.
        if (errorCode == 1108) {
            message = errorMessage.optString("msg");
            code = errorCode;
        } else if (code != 1160) {
            code = errorCode;
        }
        return new ApiResult(code, message);
    }

    private static List<List<MediaItem>> parseCourseLessons(CourseDbConnection cConn, int bookId, JSONObject json,
            JSONArray extraArray, String baseUrl, ArrayList<CourseMenuItem> menuItems) throws JSONException {
        // The result always has two entries: index 0 holds the relation items and index 1 holds
        // the extra items. Either may be empty.
        List<List<MediaItem>> result = new ArrayList<>();
        JSONArray relation = json.optJSONArray("relation");
        JSONObject details = json.optJSONObject("details");
        CourseExpand expand = parseCourseExpand(json.optJSONObject("expand"));
        // The course expand data is cached before any items are parsed, so it is stored even if
        // the parsing below throws.
        BookPlayCache.getInstance().insert(cConn, expand);
        ArrayList<MediaItem> relationItems = new ArrayList<>();
        parseRelationItems(bookId, menuItems, relation, details, relationItems, baseUrl);
        ArrayList<MediaItem> extraItems = new ArrayList<>();
        parseAttachedItems(bookId, extraArray, extraItems, baseUrl);
        result.add(relationItems);
        result.add(extraItems);
        return result;
    }

    private static ArrayList<BookItem> parseAndSaveBooks(DbConnection conn, CourseDbConnection cConn, JSONArray array) throws JSONException {
        return parseBooks(conn, cConn, array, true);
    }

    private static List<MediaItem> parseLessonList(int bookId, int setupType, JSONObject json,
            ArrayList<CourseMenuItem> menuItems) {
        List<MediaItem> items = parseLessonTree(json.optJSONArray("lesson"), bookId, menuItems);
        // The playlist is set up before the tree is built, so the menu items already hold their
        // media links when they are arranged.
        MediaItem.setupPlaylist(items, setupType, false);
        PlaylistTreeUtils.buildTree(menuItems);
        return items;
    }

    private static BabyInfo2 parseBaby(JSONObject json) {
        // The create time comes in seconds and is stored in milliseconds. For example, 1700000000
        // becomes 1700000000000.
        return new BabyInfo2(json.optInt("id"), json.optInt("user_id"),
                json.optDouble("baby_weight", 0.0), json.optDouble("baby_height", 0.0),
                json.optDouble("baby_head_circumference", 0.0), 1000L * json.optLong("create_time"));
    }

    private static ArrayList<BookItem> parseBooks(DbConnection conn, CourseDbConnection cConn, JSONArray array, boolean save)
            throws JSONException {
        ArrayList<BookItem> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    // getJSONObject throws on a non-object element, which aborts the whole list.
                    // In contrast, parseBook returning null just skips that entry.
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        BookItem item = parseBook(conn, jsonObject);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
                // saveBooks runs outside the transaction. Only the per-book updates that follow
                // are grouped, so a failure there rolls back the updates but not saveBooks.
                if (save) {
                    CourseCardRepository.getInstance().saveBooks(conn, cConn, list);
                    // store every book in one transaction
                    conn.beginTransaction();
                    try {
                        Iterator<BookItem> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Book book = iterator.next();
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
                        // Position counts every non-null entry, folders included, starting at 1.
                        // FileIndex counts only parsed files. With folder, file, file the
                        // positions are 1, 2, 3 and the file indexes are 1 and 2.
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
                            fileType = getFileType(object);
                            name = "";
                            groupId = parentId;
                            nodeType = 2;
                        }
                        MediaItem mediaItem = null;
                        if (type.equals("file")) {
                            fileIndex++;
                            mediaItem = parseMediaItem(bookId, items, object, fileType, calendar, fileIndex, fileIndex, groupId);
                            if (mediaItem == null) {
                                // A file entry that fails to parse gives back its index and adds
                                // no menu item, so file indexes stay consecutive. Position has
                                // already been incremented, so a gap remains in the positions.
                                fileIndex--;
                                continue;
                            }
                        }
                        // The menu item and the media item reference each other, so the menu item
                        // is built after the media item and then linked back to it.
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

    private static UserInfo parseUserInfo(JSONObject json, long updateTime) {
        int userId = json.optInt("user_id");
        int userType = json.optInt("user_type");
        int userSex = json.optInt("user_sex");
        // Birthday and register time are converted from seconds to milliseconds. The VIP start and
        // end times are passed through unscaled.
        long birthday = json.optLong("user_birthday") * 1000L;
        double balance = json.optDouble("balance", 0.0);
        int isCanvasser = json.optBoolean("isCanvasser", false) ? 1 : 0;
        String identifier = json.optString("user_identifier");
        String loginToken = json.optString("user_login_token");
        String nickname = json.optString("user_nickname");
        String account = TextHelper.normalize(json.optString("user_account"));
        String phoneNumber = TextHelper.normalize(json.optString("user_pn"));
        String mail = TextHelper.normalize(json.optString("user_mail"));
        String logoUrl = TextHelper.normalize(json.optString("user_logo_url"));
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

    private static MicroStyle parseWidgetStyle(JSONObject json, int index) {
        // A null style object yields type 1 and style 1. A present object with missing keys yields
        // 0 for both.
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

    public static String getResponseBody(String url, Map<String, String> header) throws IOException {
        return decryptResponse(header, url);
    }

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
