package com.bravano.vvportal.response2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import cn.touchv.aGM4nb2.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.response.ApiResponse;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.classroom.match.CourseExpandRecord;
import com.bravano.vvportal.classroom.entity.CourseTempleLink;
import com.bravano.vvportal.classroom.entity.GroupInfo;
import com.bravano.vvportal.classroom.match.UserResourceInfo;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.CourseTemplateLinkDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao.course.BookPlay;
import com.bravano.vvportal.database.dao.course.CourseMediaDao;
import com.bravano.vvportal.database.dao.course.MediaProgressDao;
import com.bravano.vvportal.database.entity.CourseCard;
import com.bravano.vvportal.database.manager.connection.CourseDbConnection;
import com.bravano.vvportal.database.manager.connection.CourseDbHolder;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeDao;
import com.bravano.vvportal.event.CourseTemplatesEvent;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.model.CategoryNode;
import com.bravano.vvportal.microlib.bean.ComponentItem;
import com.bravano.vvportal.microlib.bean.GroupItem;
import com.bravano.vvportal.microlib.bean.MicroEntry;
import com.bravano.vvportal.microlib.model.MicroGroup;
import com.bravano.vvportal.microlib.bean.MicroPage;
import com.bravano.vvportal.microlib.db.relation.MicroLib;
import com.bravano.vvportal.microlib.db.relation.MicroPageDb;
import com.bravano.vvportal.microlib.event.MicroPageListEvent;
import com.bravano.vvportal.microlib.event.MicroSearchEvent;
import com.bravano.vvportal.microlib.event.MicroStatusEvent;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.multimedia.model.MediaBookDetail;
import com.bravano.vvportal.multimedia.model.MediaChapter;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.prefs.AppSettings;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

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
                // The kind id is passed down so that child nodes can refer to their parent. The
                // index i keeps the server order.
                List<CategoryNode> childList = parseCategoryTree(childArray, kindId);
                list.add(new MicroGroup(kindId, kindCode, kindName, lastUpdate, childList, i));
            }
        }
        return list;
    }

    /**
     * Zero means the response carried no time. In that case the stored server time and offset are
     * left untouched, so a response without a time never resets the clock.
     */
    private static void applyServerTimeOffset(ApiResponse response) {
        if (response.time != 0) {
            AppSettings.setServerTime(response.time);
            BaseApplication baseApplication = BaseApplication.instance;
            baseApplication.serverTime = response.time;
            saveServerTimeOffset(baseApplication.serverTime);
        }
    }

    private static int checkResult(JSONObject response, DbConnection connRd) {
        return checkStatus(connRd, response, true);
    }

    public static GroupInfo parseGroupInfo(String responseStr) {
        // An empty or null string gives null. A JSON error after creation returns a partly filled
        // GroupInfo, and one before creation returns null.
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        GroupInfo groupInfo = null;
        try {
            JSONObject response = toJsonObject(responseStr);
            int status = checkStatusQuietly(response);
            groupInfo = new GroupInfo();

            groupInfo.status = status;
            // A missing "isJoin" reads as 0.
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

    @SuppressLint("CheckResult")
    public static void fetchPageList(String responseStr, int libraryId, String entryCode, int entryType) {

        f.a.b_2.b(e -> {

            // The connection opened here is always closed in the finally block, even when parsing
            // throws.
            DbConnection connRd = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject response = toJsonObject(responseStr);
                int status = checkResult(response, connRd);
                // Only status 1 counts as success. Any other status posts a failure event, and
                // nothing is saved.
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
                    // Sorting follows MicroPage's natural order before saving, so stored and
                    // broadcast pages share one order.
                    Collections.sort(pageList);

                    // 数据库操作 写数据
                    MicroPageDb.getInstance().savePages(libraryId, entryCode, pageList);

                    MicroPageListEvent event = new MicroPageListEvent(true, pageList);
                    org.greenrobot.eventbus.c_2.d().l(event);

                } else {
                    org.greenrobot.eventbus.c_2.d().l(new MicroPageListEvent(false));
                }
            } catch (Exception e1) {
                AppLogger.log(e1);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).i(f.a.e0.a_2.b())
            .g(() -> {

            }, e -> {
                AppLogger.log(e);
            });
    }

    /**
     * A missing "time" reads as 0 and is ignored. The offset row is written only when
     * shouldSaveOffset is true, though the in-memory server time is always refreshed.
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
        int isWordLiked = 0, isLiked = 0, isForward = 0, likeCnt = 0, commentCnt = 0, forwardCnt = 0, isRead1 = 0, spentTime = 0, resSource = 0;
        // The server sends seconds, so the value is multiplied by 1000 to get milliseconds.
        // Example: 1600000000 becomes 1600000000000. A missing field gives 0.
        long createTime = serviceArrayJo.optLong("web_create") * 1000;
        // service type 6 carries news
        if (serviceType == 6) {
            webEnrollTime = serviceArrayJo.optLong("web_create") * 1000;
            // The default type of 1 applies only when the key is absent.
            webType = serviceArrayJo.optInt("web_news_type", 1);
            String webUrlKey;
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
        if (funcObj != null) {
            isWordLiked = funcObj.optInt("likes");
            isLiked = funcObj.optInt("comment");
            isForward = funcObj.optInt("share");
            likeCnt = funcObj.optInt("likes_cnt");
            commentCnt = funcObj.optInt("comment_cnt");
            forwardCnt = funcObj.optInt("share_cnt");
            isRead1 = funcObj.optInt("read");
            spentTime = funcObj.optInt("time");
            resSource = funcObj.optInt("source");
        }

        int readCnt = serviceArrayJo.optInt("read_cnt");

        String[] bgms = parseBgm(serviceArrayJo);


        return new WebItem(webId, seriesId, title, des, webOrder, serviceType, serviceId, webType, webStyle, webExpandStatus, webUrl, cover, isRead, source, likeCnt, webEnrollTime, reserve_start, webExpireTime, reserve_end, isHidden, isWordLiked, isLiked, isForward, coverWay,
            commentCnt, forwardCnt, coverVertical, createTime, -1, bgms[0], bgms[1], bgms[2], isRead1, spentTime, resSource, readCnt);
    }

    /**
     * One Calendar instance is shared by all items so that they are compared against the same
     * moment. The items are sorted for the folder once they are built.
     */
    private static List<MediaItem> parseMultimediaList(JSONArray folderArray, int courseId, int folderId) throws JSONException {
        ArrayList<MediaItem> multimediaList = new ArrayList<>();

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

    @SuppressLint("CheckResult")
    public static void fetchChannelData(String responseStr, int companyId, String sn, int libraryId, int groupOrder, int groupId) {

        f.a.b_2.b(e -> {
            DbConnection connRd = DatabaseManager.getInstance().openDatabase();
            // Both connections are opened together and closed together in the finally block.
            CourseDbConnection courseConn = CourseDbHolder.getInstance().openDatabase();
            try {
                JSONObject response = toJsonObject(responseStr);
                int status = checkResult(response, connRd);
                if (status == 1) {
                    // The group info is saved before the channels are parsed, so it remains stored
                    // even if parsing later fails.
                    MicroLib.getInstance().saveGroupInfo(groupOrder, groupId, companyId, sn, libraryId);

                    JSONObject baseInfoObj;
                    String themeColor = "";
                    JSONArray baseInfoArray = response.optJSONArray("baseInfo");
                    if (baseInfoArray != null) {
                        // If several baseInfo entries exist, the last non-null one decides the
                        // theme color.
                        for (int i = 0; i < baseInfoArray.length(); i++) {
                            baseInfoObj = baseInfoArray.optJSONObject(i);
                            if (baseInfoObj != null) {
                                themeColor = baseInfoObj.optString("theme_color");
                            }
                        }
                    }

                    JSONArray channelArray = response.optJSONArray("channel");
                    // The channels are parsed with a fixed numeric argument as it stands. The
                    // final -1 is passed through unchanged.
                    parseChannels(connRd, courseConn, channelArray, groupOrder, 1475918356, true, companyId, sn, themeColor, -1);

                    // -1 is used when "book_kind" is absent.
                    int bookKind = response.optInt("book_kind", -1);
                    parseBookTrial(response, companyId, themeColor, bookKind);

                    MicroStatusEvent event = new MicroStatusEvent(true, status);
                    org.greenrobot.eventbus.c_2.d().l(event);

                } else {
                    org.greenrobot.eventbus.c_2.d().l(new MicroStatusEvent(false, status));
                }

            } catch (Exception exception) {
                AppLogger.log(exception);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }).i(f.a.e0.a_2.b()).g(() -> {

        }, e -> {
            AppLogger.log(e);
        });
    }

    private static void saveServerTimeOffset(long serverTime) {
        ServerTimeDao serverTimeDao = DatabaseDictMain.getInstance(BaseApplication.instance).serverTimeDao();
        long currentTime = System.currentTimeMillis();
        // Server time arrives in seconds and is stored in milliseconds next to the local clock
        // reading, so the offset between them can be derived later. Example: serverTime 1700000000
        // becomes 1700000000000.
        ServerTimeOffset serverTimeOffset = new ServerTimeOffset(serverTime * 1000, currentTime);
        serverTimeDao.insert(serverTimeOffset);
        BaseApplication.instance.serverTimeOffset = serverTimeOffset;
    }

    private static void processComponentTree(DbConnection connRd, ArrayList<BookEntry> parentEntries, HashMap<String, String> contentMap, HashMap<String, String> forwardMap, HashMap<String, String> childMap, HashMap<String, String> arCodeMap, int level, boolean isAllowed, StringBuilder sb, HashMap<String, Integer> typeMap, boolean isAsc) {
        // Only the last entry of the path is examined. Book entries add their maps only when
        // access is allowed or the level is 1.
        if (!parentEntries.isEmpty()) {
            int idx = parentEntries.size() - 1;
            BookEntry entry = parentEntries.get(idx);
            if (entry.isBookType()) {
                appendId(isAllowed, sb, typeMap, isAsc, idx, entry);
                if (entry.detail != null) {
                    // Entries without detail still get their id appended but contribute nothing to
                    // the maps.
                    if (isAllowed || level == 1) {
                        putMapEntries(connRd, contentMap, forwardMap, childMap, arCodeMap, entry);
                    }
                }
            } else if (entry.isLinkType()) {
                appendId(isAllowed, sb, typeMap, isAsc, idx, entry);
            }
        }
    }

    /**
     * A null or empty array gives an empty list. A null element inside the array would throw.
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
                    // The key is spelled as the server sends it.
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

    @SuppressLint("CheckResult")
    public static void searchContent(String responseStr, int libraryId, String keyword, String entryCode, String quote, String imgUrl) {
        f.a.b_2.b(e -> {

            // The highlight color is read on the background thread before any parsing, and is used
            // to mark keyword matches in the results.
            final int highlightColor = BaseApplication.instance.getResources().getColor(R.color.search_list_highlight);

            DbConnection connRd = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject response = toJsonObject(responseStr);
                int status = checkResult(response, connRd);
                if (status == 1) {
                    JSONArray items = response.optJSONArray("searchResult");

                    int totalPage = response.optInt("totalPage");
                    List<GroupItem> list = parseItemList(items, 0, libraryId, keyword, true, entryCode, highlightColor);
                    MicroSearchEvent event = new MicroSearchEvent(true, status, quote, entryCode);
                    event.items = list;
                    event.totalPage = totalPage;

                    event.imgUrl = imgUrl;

                    org.greenrobot.eventbus.c_2.d().l(event);
                } else {
                    org.greenrobot.eventbus.c_2.d().l(new MicroSearchEvent(false, status, quote, entryCode));
                }

            } catch (Exception exception) {
                // A parsing failure still posts a failed search event, so the listener always
                // receives an answer.
                AppLogger.log(exception);
                org.greenrobot.eventbus.c_2.d().l(new MicroSearchEvent(false, 0, quote, entryCode));
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).i(f.a.e0.a_2.b()).g(() -> {

        }, e -> {
            // An error from the stream itself also posts a failed event with status 0.
            AppLogger.log(e);
            org.greenrobot.eventbus.c_2.d().l(new MicroSearchEvent(false, 0, quote, entryCode));
        });
    }

    /**
     * Loads the stored offset into the application. Whatever the DAO returns, including nothing,
     * replaces the in-memory value.
     */
    public static void restoreServerTimeOffset() {
        ServerTimeDao serverTimeDao = DatabaseDictMain.getInstance(BaseApplication.instance).serverTimeDao();
        BaseApplication.instance.serverTimeOffset = serverTimeDao.get();
    }

    private static void saveBookData(DbConnection connWr, CourseDbConnection courseConn, int courseId, boolean isOpenOrOrder, ArrayList<MediaChapter> chapterList, List<MediaItem> allItem, MediaBookDetail bookDetail) {

        // Nothing is written unless the book is open or ordered. Chapters are deleted before they
        // are inserted, so an empty chapter list leaves the course with no chapters.
        if (isOpenOrOrder) {
            CourseMediaDao.getInstance().deleteChapters(courseConn, courseId);
            if (!chapterList.isEmpty()) {
                CourseMediaDao.getInstance().insertChapters(courseConn, chapterList);
            }

            BookPlay.save(courseConn, courseId, allItem, null);

            // Progress is cleared after the play list is saved, so old progress never points at
            // replaced items.
            MediaProgressDao.getInstance().clearByCourse(courseConn, courseId);

            CourseMediaDao.getInstance().saveBookDetail(courseConn, bookDetail);
        }
    }

    private static CourseCard parseCourseCard(JSONObject jsonObject) {
        int courseId = jsonObject.optInt("course_id");
        int cardDisplayType = jsonObject.optInt("course_card_display");
        String cardBackgroundColor = jsonObject.optString("course_card_background_color");

        // Flags default to 0 when "func_model" is absent.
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

    private static List<MicroEntry> parseExtendFields(int parentId, JSONArray fieldArray) throws JSONException {
        // An absent or empty array gives null, not an empty list, so callers must check for null.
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
     * The banner is needed only for views that require one. For other views, a null banner is
     * fine.
     */
    private static boolean isLoadable(int view, BannerItem banner) {
        return !BookEntry.requiresBanner(view) || banner != null;
    }

    private static void updateNewsRecord(DbConnection connWr, int month, int year, long lastRefresh, WebItem item) {
        // Type -1 and news type 6 have no service row, so only the web item is saved for them.
        boolean isExist = item.serviceType != -1 && item.serviceType != 6;
        if (isExist) {
            ContentValues cv = new ContentValues();
            CourseCardRepository.getInstance().updateService(connWr, month, cv, new ServiceItem(item.serviceId, month, item.title,
                lastRefresh, item.description, item.coverUrl, year, item.serviceType));

            // A year of -1 marks a change that the application must notice through dataChanged.
            if (year == -1) {
                BaseApplication.instance.dataChanged = true;
            }
        }
        // The web item is saved in every case, whether or not a service row was updated.
        CourseCardRepository.getInstance().saveWebItem(connWr, item);
    }

    public static f.a.y.b_2 loadCourseTemplates(String responseStr, int courseId, int companyId) {
        return f.a.b_2.b(e -> {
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
                        int courseId1 = jo.optInt("course_id");
                        int templeId = jo.optInt("course_temple_id");
                        String templeName = jo.optString("course_temple_name");
                        int order = jo.optInt("course_temple_order");
                        int display = jo.optInt("course_temple_display");
                        int type = jo.optInt("course_temple_type");
                        String templeContent = jo.optString("course_temple_content");
                        String url = jo.optString("url");
                        UserResourceInfo template = new UserResourceInfo(courseId1, templeId, templeName, order, display, type, templeContent, url);
                        tempList.add(template);

                        // Links use the course id passed in, not the course id from each entry, so
                        // every template is tied to the requested course.
                        CourseTempleLink map = new CourseTempleLink(courseId, companyId, templeId);
                        linkList.add(map);
                    }

                    // 保存模板列表
                    db.userResourceDao().insert(tempList);

                    // 保存模板列表和班级关系
                    CourseTemplateLinkDao linkDao = db.courseTemplateLinkDao();
                    // Old links for this course and company are deleted before the new ones are
                    // inserted, so the link set is replaced rather than merged.
                    linkDao.deleteByCourse(courseId, companyId);
                    linkDao.insert(linkList);

                    // The event is posted only when "list" is present. An empty list still posts
                    // an event with no templates.
                    CourseTemplatesEvent event = new CourseTemplatesEvent(tempList);
                    org.greenrobot.eventbus.c_2.d().l(event);
                }
            }
        }).i(f.a.e0.a_2.b())
            .g(() -> {

            }, e -> {
                AppLogger.log(e);
            });
    }

    public static void refreshBookList(DbConnection connWr, CourseDbConnection courseConn, String responseStr) throws JSONException {
        JSONObject response = toJsonObject(responseStr);
        int status = checkResult(response, connWr);
        if (status == 1) {
            JSONArray array = response.optJSONArray("book");
            List<BookItem> allBook = parseAndSaveItems(connWr, courseConn, array);
            // 更新完毕后， 刷新书籍列表
            if (!allBook.isEmpty()) {
                BroadcastHelper.notifyBookListChanged();
            }
        }
    }

    private static void resolveSelectedItem(ExtState extState, ArrayList<PurchaseItem> purchaseList, int ssIdForReg, int itemProductId) {
        // With no state there is nothing to resolve. The first access entry whose id matches
        // ssIdForReg is selected, and a selection already set is kept.
        if (extState == null) {
            return;
        }
        List<AccessInfo> selectedItems = new ArrayList<>();
        for (PurchaseItem purchaseItem : purchaseList) {
            // Null access entries are added to the list as well, and are passed on to the
            // goods-state check unchanged.
            selectedItems.add(purchaseItem.accessInfo);

            if (extState.selectedAccess == null) {
                if (purchaseItem.accessInfo != null && purchaseItem.accessInfo.id == ssIdForReg) {
                    extState.selectedAccess = purchaseItem.accessInfo;
                }
            }
        }

        if (extState.selectedAccess != null) {
            boolean purchased;
            // For goods types, only product id 2 counts as purchased. Package types take their
            // state from the selected items, and any other type leaves purchased unchanged.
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

}
