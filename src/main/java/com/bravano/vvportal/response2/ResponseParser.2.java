package com.bravano.vvportal.response2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.blankj.utilcode.util.q;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.UserSaver;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.GradeBookDao;
import com.bravano.vvportal.database.dao.GradeDao;
import com.bravano.vvportal.database.dao.PageDb;
import com.bravano.vvportal.database.dao.PageRecordDao;
import com.bravano.vvportal.database.dao.dao2.CourseCardDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.dao2.WebUrlSeriesDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.bean.ChannelGroup;
import com.bravano.vvportal.microlib.bean.GroupItem;
import com.bravano.vvportal.microlib.bean.MicroComponent;
import com.bravano.vvportal.microlib.bean.MicroEntry;
import com.bravano.vvportal.microlib.bean.MixLine;
import com.bravano.vvportal.microlib.bean.WidgetStyle;
import com.bravano.vvportal.microlib.db.MicroChannelDao;
import com.bravano.vvportal.microlib.db.relation.GroupItemDao;
import com.bravano.vvportal.microlib.db.relation.ItemMarkDao;
import com.bravano.vvportal.microlib.event.ItemContentEvent;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.Category;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.model.ChannelTheme;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomPageRecord;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.promo.model.RebateItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.record.ReadingRecordUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Decrypts the body, parses it and checks its status; status 1 and 1215 return a bare status
     * result, any other status is parsed as an error response.
     */
    public static ApiResult requestData(DbConnection connection, String inPara, Map<String, String> headerMap)
            throws IOException, JSONException {
        String decrypt = decryptResponse(headerMap, inPara);
        JSONObject object = parseJson(decrypt);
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

    private static List<RebateItem> parseRebateList(JSONObject object) {
        List<RebateItem> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("rebateData");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObject = array.optJSONObject(i);
                int itemType = ItemTypes.fromServerType(itemObject.optInt("item_type"));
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

    public static String decryptResponse(Map<String, String> headerMap, String response) throws IOException {
        // An HTML fragment in the body means an error page instead of an encrypted payload, so it
        // is rejected as an IOException before any decryption runs.
        if (response.contains("</div>")) {
            throw new IOException("service e");
        }
        String no = headerMap.get("X-NO");
        String uid = headerMap.get("X-UID");
        // The key is built from the X-NO, X-TS, X-APPID and X-UID headers of the same response, so
        // all four must come from one exchange; the result is then Base64-decoded with flag 0
        // (default) and turned into text.
        return decodeBytes(Base64.decode(DemoTool.socialEJinx(RequestSigner.buildKey(no, headerMap.get("X-TS"),
                headerMap.get("X-APPID"), uid), response), 0));
    }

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
            // Items parsed for a group replace the stored items for the company rather than being
            // appended, and get no search highlight.
            groupItems = parseItemList(itemJsonObject.optJSONArray("item"), 0, p_companyId, p_companyIdentifier, true, null, 0);
        }

        return new ChannelGroup(id, groupIdentify, libraryId, name, description, online, deleted, createTime, updateTime, filterType, param, cover, coverPadX, coverPadY, companyId, channelId, order, channelCoverUrl, intr1, intr2, groupItems);
    }

    @SuppressLint("CheckResult")
    public static void loadItemContentsAsync(String p_response, GroupItem groupItem, int p_companyId, int p_libraryId, String p_companyIdentifier) {

        // Runs on a background scheduler and opens its own database connection, which the finally
        // block always closes, even when parsing throws.
        f.a.b_2.b(emitter -> {
            DbConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                JSONObject object = parseJson(p_response);
                int status = checkResult(object, connection);
                // On success the event carries the item with its extended fields and current mark
                // state; any other status posts a failure event with that status. An exception
                // posts no event at all, it is only logged.
                if (status == 1) {

                    JSONArray body = object.optJSONArray("item_contents");
                    List<MicroEntry> list = parseExtendFields(groupItem.itemId, body);

                    ItemContentEvent res = new ItemContentEvent(true, status);
                    groupItem.extendFields = list;
                    res.item = groupItem;

                    // The mark state is read after the extended fields are set, and both are
                    // written onto the caller's GroupItem object, not onto a copy.
                    groupItem.markState = ItemMarkDao.getInstance().isMarked(groupItem.sublibId, groupItem.itemId, p_companyId, p_libraryId, p_companyIdentifier) ? 1 : 0;
                    org.greenrobot.eventbus.c_2.d().l(res);
                    return;
                }

                ItemContentEvent res = new ItemContentEvent(false, status);
                org.greenrobot.eventbus.c_2.d().l(res);
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).i(f.a.e0.a_2.b()).g(() -> {
        }, AppLogger::log);
    }

    private static void fillCourseCards(Series series) {
        // Course ids are built from the course list only when none came with the series, and
        // course cards are loaded only when ids exist, so a series with neither keeps its current
        // cards.
        if (TextUtils.isEmpty(series.courseIds) && !series.courses.isEmpty()) {
            series.courseIds = joinCourseIds(series.courses);
        }
        if (!TextUtils.isEmpty(series.courseIds)) {
            series.courseCards = CourseCardDao.getInstance().queryByIds(series.courseIds);
        }
    }

    private static ArrayList<CategoryChannel> parseChannelList(DbConnection connection, CourseDbConnection courseConnection,
                                                               JSONArray p_data,
                                                               int p_companyId, int p_libraryId,
                                                               int p_filterType,
                                                               String param,
                                                               int p_nullCompanyId)
            throws JSONException {
        return parseChannels(connection, courseConnection, p_data, p_companyId, p_libraryId, false, p_filterType, param, "", p_nullCompanyId);
    }

    private static ArrayList<CategoryChannel> parseChannels(DbConnection connection, CourseDbConnection courseConnection,
                                                            JSONArray p_data,
                                                            int p_companyId, int p_libraryId, boolean p_quickCategory,
                                                            int p_filterType,
                                                            String p_param,
                                                            String quickFilterConfig,
                                                            int p_nullCompanyId)
            throws JSONException {
        // A null input array returns null, while an empty array returns an empty list that is
        // still saved, which can replace stored channels with none.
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

                        // A channel with no channel_show_num shows one entry per row rather than
                        // zero.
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

                        List<CategoryGroup> filterList = parseCategoryGroups(object.optJSONObject("cat"), id, p_libraryId, uAppIdentifier, companyId, uCompanyIdentifier);
                        List<Series> categoryList = parseCategoryList(connection, courseConnection, object.optJSONArray("series"), p_libraryId);

                        int recommendType = object.optInt("channel_in_page");
                        int topSplit = object.optInt("top_split");

                        int modelPc = object.optInt("model_pc");
                        int modelPhone = object.optInt("model_phone");
                        String padHeadColor = object.optString("color_phone");
                        int padHeadColorInt = 0;
                        // Color.parseColor throws on text that is not a color, so only values
                        // starting with '#' are parsed; anything else, including an empty string,
                        // leaves the head color as 0.
                        if (padHeadColor.startsWith("#")) {
                            padHeadColorInt = Color.parseColor(padHeadColor);
                        }
                        String padLogoUrl = object.optString("logo_phone");
                        JSONObject bgPadObj = object.optJSONObject("background_color_phone");
                        String padBgColor = null;

                        int padNavColorType = -1;
                        int padBgColorType = -1;
                        String padHistoryColor = null;

                        // The nav icon and history colors are read only when the background object
                        // is present; otherwise both types stay -1 and the colors stay null.
                        if (bgPadObj != null) {
                            padNavColorType = object.optInt("nav_icon_color_phone");
                            padHistoryColor = object.optString("history_color_phone");
                            padBgColorType = bgPadObj.optInt("type");
                            padBgColor = bgPadObj.optString("color");
                        }
                        final ChannelTheme pad = new ChannelTheme(quickFilterConfig, padHeadColor, padLogoUrl, padNavColorType, padBgColorType, padBgColor, padHistoryColor, id, p_libraryId, p_companyId);

                        List<ChannelGroup> channelGroups = parseGroupList(object.optJSONArray("group"), p_filterType, p_param);

                        // 组件
                        List<MicroComponent> comps = parseComponentList(object.optJSONArray("comp"));

                        // 视图样式
                        int viewStyle = object.optInt("view_style");

                        // 频道背景色，透明度换算为 #AARRGGBB
                        int covMCBgC = 0;
                        String bgRGB = "#000000";
                        JSONObject covMCBg = object.optJSONObject("channel_background");

                        try {
                            if (covMCBg != null) {
                                String rgb = covMCBg.optString("color", "#000000");
                                // The server sends opacity as a transparency percentage (0 means
                                // fully opaque), so it is inverted before scaling; opacity 20
                                // gives alpha 0.8, 0.8 * 255 + 0.5 = 204.5, truncated to 204 =
                                // "cc", giving "#cc" followed by the six RGB digits.
                                float alpha = (100 - covMCBg.optInt("opacity", 0)) / 100.0f;
                                int opacityI = (int) (alpha * 255.0f + 0.5f);
                                String opacityH = Integer.toHexString(opacityI);
                                // Integer.toHexString drops leading zeros, so an alpha below 16
                                // (for example 10 -> "a") is padded to two digits; without this
                                // the string would be "#a" plus six digits, which Color.parseColor
                                // rejects.
                                if (opacityH.length() == 1) opacityH = "0" + opacityH;
                                // Everything after the first '#' is kept, so the color is accepted
                                // with or without a leading '#'; a color without '#' still gets
                                // the alpha prefix.
                                bgRGB = "#" + opacityH + rgb.substring(rgb.indexOf("#") + 1);
                            }
                            // With no channel_background object this parses the default "#000000"
                            // (opaque black); a malformed color or opacity makes parseColor throw,
                            // the exception is logged and covMCBgC stays 0.
                            covMCBgC = Color.parseColor(bgRGB);
                        } catch (Exception e) {
                            AppLogger.log(e);
                        }

                        // 封面圆角
                        float coverRadiusF = object.optInt("cover_radius", 0);
                        // The server radius is halved before q.a converts it; a cover_radius of 20
                        // is passed on as 10.
                        int coverRadius = q.a(coverRadiusF / 2f);

                        int slideStyle = object.optInt("slide_style");

                        CategoryChannel cc = new CategoryChannel(id, companyId, uCompanyIdentifier, uAppIdentifier, typeId, name, showType, show, order, seriesCount, url, eachInRow, footTopSplit, padFootTopSplit, hookTopSplit, footInsideSplit, padFootInsideSplit, hookInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, categoryList, filterList, recommendType, topSplit, modelPc, modelPhone, padHeadColorInt, padLogoUrl, channelGroups, comps, p_libraryId, p_companyId, null, pad, picturePosition, p_nullCompanyId, bgImg, logo, viewStyle, covMCBgC, coverRadius, slideStyle, null);
                        list.add(cc);
                    }
                }
            }

            // 取每个频道下的 分类和系列的name和tag
            for (CategoryChannel channel : list) {
                List<String> nameList, tagList;
                nameList = new ArrayList<>();
                tagList = new ArrayList<>();
                if (p_quickCategory) {
                    for (ChannelGroup group : channel.groups) {
                        nameList.add(group.name);
                        tagList.add(null);
                    }
                } else {
                    for (Series sts : channel.seriesList) {
                        nameList.add(sts.name);
                        tagList.add(sts.tag);
                    }
                }
                channel.nameList = nameList;
                channel.tagList = tagList;
            }

            // The parsed channels are saved here as a side effect of parsing; quick-category
            // results go to the micro channel store and all others to the course card repository.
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
                    applyHighlight(curItem, highlight, hl);
                    curItem.highlight = highlight;
                }
            }
        }
        GroupItemDao itemDao = GroupItemDao.getInstance();
        // p_replace picks between replacing the company's stored items and appending to them; the
        // whole parsed list is written either way, even when it is empty.
        if (p_replace) {
            itemDao.replaceItems(companyId, companyIdentifier, listItem);
        } else {
            itemDao.appendItems(companyId, companyIdentifier, listItem);
        }
        return listItem;
    }

    /**
     * Returns true when the flag is already set or the item is non-null, so once true the flag
     * stays true.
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


    private static void applyTypeFlag(BannerItem bi, int type) {
        if (type == 2) {
            bi.setInner(true);
        }
    }

    private static void saveUserRecord(UserInfo userInfo) {
        //保存用户记录
        UserInfo t_userInfo = userInfo;
        // With no stored visitor a default user is built with the current time in every timestamp
        // field, so a user is always set afterwards.
        if (t_userInfo == null) {
            long now = System.currentTimeMillis();
            t_userInfo = new UserInfo(0, 2, 1, now, 0, "", "", "", "", "", "", "", 1, 1, now, 0, "", 0, 0, 0, "", now);
        }
        BaseApplication.instance.setUser(t_userInfo);
        UserSaver.notifyUserChanged(true);
    }

    /**
     * The visitor record is saved first, before all visitors are logged out and secondary statuses
     * cleared, because after the logout the visitor can no longer be read.
     */
    private static void clearLocalData(DbConnection connection) {
        UserInfo localUserInfo = LocalDataStore.getInstance().getVisitorMember(connection);
        saveUserRecord(localUserInfo);
        LocalDataStore.getInstance().logoutAllVisitors(connection);
        WebUrlSeriesDao.getInstance().clearSecondaryStatus(connection);
        BaseApplication.instance.memberInfo = null;
    }

    public static int checkStatus(DbConnection connection, JSONObject o, boolean isAddtionCheckid) {
        return handleStatusCode(connection, o, isAddtionCheckid, true);
    }


    public static int handleStatusCode(DbConnection connection, JSONObject object, boolean isAdditionalCheckId, boolean checkInvalidId) {
        int status = object.optInt("status");
        // Status 1215 triggers a local data refresh only when the extra id check is requested;
        // 4012 broadcasts "book_invalid" only when checkInvalidId is true and 1215 did not match
        // first.
        if (isAdditionalCheckId && status == 1215) {
            refreshLocalData(connection);
        } else if (checkInvalidId && status == 4012) {
            Intent intent = new Intent("book_invalid");
            BroadcastHelper.sendBroadcast(intent);
        }
        return status;
    }

    /**
     * Passes a null connection with the extra id check off, so status 1215 never reaches
     * refreshLocalData and the null connection is never used there.
     */
    private static int checkStatusQuietly(JSONObject o) {
        return checkStatus(null, o, false);
    }

    private static ArrayList<Category> parseCategories(JSONArray categories, int channelId, int libraryId,
                                                       int companyId, String companyIdentifier,
                                                       int uCompanyId, String uCompanyIdentifier) {
        ArrayList<Category> list = new ArrayList<>();
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.optJSONObject(i);
                if (object != null) {
                    int id = object.optInt("category_id");
                    String text = object.optString("category_text");
                    int groupCount = object.optInt("book_count");
                    int order = object.optInt("child_order");
                    int publishGroupCount = object.optInt("open_book_count");
                    // Categories whose open_book_count is 0 or missing are skipped.
                    if (publishGroupCount != 0) {
                        Category category = new Category(id, companyId, companyIdentifier, uCompanyId, uCompanyIdentifier, channelId, text, groupCount, order, publishGroupCount, libraryId);
                        list.add(category);
                    }
                }
            }
        }
        return list;
    }

    private static GroupItem parseItem(int bookpage_flag, JSONObject itemJsonObject) {
        // Missing integer fields default to -1 rather than 0, so an absent id can be told apart
        // from an id of 0.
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
        WidgetStyle intrJ = null;
        WidgetStyle historyJ = null;
        WidgetStyle wordJ = null;

        String signIdf = itemJsonObject.optString("sign_idf");


        // Styles are parsed only when mix_conf is present; otherwise all three stay null, while
        // the three text lines are always parsed. The numbers 1, 2 and 3 tie each style to its
        // matching line.
        if (mixStyle != null) {
            JSONObject intrJo = mixStyle.optJSONObject("intr");

            JSONObject historyO = mixStyle.optJSONObject("history");
            JSONObject wordO = mixStyle.optJSONObject("word_head");

            intrJ = parseWidgetStyle(intrJo, 1);
            wordJ = parseWidgetStyle(wordO, 2);
            historyJ = parseWidgetStyle(historyO, 3);
        }

        MixLine line_1 = parseStringList(intr, 1);
        MixLine line_2 = parseStringList(mixWordHead, 2);
        MixLine line_3 = parseStringList(mixHistory, 3);

        GroupItem gi = new GroupItem(item_id, item_identify, item_number, item_name, item_description, library_id, sublib_id, item_online, item_deleted, create_time, update_time, company_id, group_id, rel_type, rel_order, bookpage_flag, null, line_1, intrJ, line_2, wordJ, line_3, historyJ, signIdf);
        return gi;
    }

    public static Pair<List<ClassroomBook2>, Boolean> parseAndSaveGrades(Pair<String, Map<String, String>> responsePair) throws JSONException {

        JSONObject o = parseJson(responsePair.first);
        int status = checkStatusQuietly(o);

        // Any status other than 1 returns null, not an empty result, and nothing is written to the
        // database.
        if (status != 1) {
            return null;
        }

        // greyState stays true only while no book in any grade has a read count above zero.
        boolean greyState = true;

        List<ClassroomBook2> gradeList = new ArrayList<>();
        List<com.bravano.vvportal.model.ClassroomEntry> recordList = new ArrayList<>();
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
                    recordList.add(new com.bravano.vvportal.model.ClassroomEntry(BaseApplication.instance.getUser().id, book2.groupId));
                    groupIdList.add(book2.groupId);
                }
            }
        }

        ClassroomDatabase database = ClassroomDatabase.getInstance(BaseApplication.instance);
        GradeDao bookDao2 = database.gradeDao();
        GradeBookDao bookDao = database.gradeBookDao();
        PageDb recordDao = database.pageDao();
        PageRecordDao pageRecordDao = database.pageRecordDao();

        //持久化
        bookDao2.insertAll(gradeList);
        // Entries for the current user are deleted and rewritten in full, and page records for the
        // returned group ids are replaced, so these tables match the response; grades and their
        // books are only inserted, so stored ones missing from the response are left as they are.
        recordDao.deleteByUser(BaseApplication.instance.getUser().id);
        recordDao.insertAll(recordList);
        pageRecordDao.deleteByGroupIds(groupIdList);
        pageRecordDao.insertAll(pageRecordList);
        for (ClassroomBook2 book2 : gradeList) {
            bookDao.insertAll(book2.books);
        }

        return new Pair<>(gradeList, greyState);
    }
}
