package com.bravano.vvportal.response2;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyInfo2;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.bookopen.BookLauncher;
import com.bravano.vvportal.bookopen.UserSaver;
import com.bravano.vvportal.database.ADDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.AdDb;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookExtendDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao2.PointRecordDao;
import com.bravano.vvportal.database.dao.course.BookKindDao;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.entity.AdItem;
import com.bravano.vvportal.database.entity.AdRecord;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.entity.BookKindInfo;
import com.bravano.vvportal.database.sqlite.wrapper.CourseDbConnection;
import com.bravano.vvportal.database.sqlite.wrapper.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.lesson.cache.LessonCacheManager;
import com.bravano.vvportal.logs.LogHelper;
import com.bravano.vvportal.microlib.db.relation.MicroLibRelation;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookTrial;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.model.PageSize;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.shop.BuyChannel;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.response.ApiResponse;
import com.bravano.vvportal.training.datasource.BookInfoResp;
import com.bravano.vvportal.training.datasource.TeachClassBean;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.TextUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Parses one content entry, saves it to the local stores, and returns it; null for unknown
     * types, a missing "book"/"series" object, or an unparseable book.
     */
    private static ContentItem parseContent(DbConnection conn, CourseDbConnection courseConn, JSONObject contentObj, int contentType,
                                     HashMap<String, String> seriesBeIdMap, HashMap<String, String> seriesParentIdMap) throws JSONException {

        ContentItem contentItem = null;

        if (contentType == 1) {
            JSONObject jsonBook = contentObj.optJSONObject("book");

            if (jsonBook != null) {
                BookItem bookItem = parseBook(conn, jsonBook);
                if (bookItem == null) {
                    return null;
                }
                // The trial is set before saving so the stored book carries it.
                bookItem.trial = MicroLibRelation.getInstance().getTrial(bookItem.id);
                BookDao.getInstance().save(conn, bookItem.contentType, bookItem);
                applySeriesBuyFlag(jsonBook, bookItem);

                CourseCardRepository.getInstance().saveBook(conn, courseConn, bookItem);

                contentItem = bookItem;
            }
        } else if (contentType == 2) {
            JSONObject jsonSeries = contentObj.optJSONObject("series");

            if (jsonSeries != null) {
                Series series = parseSeries(conn, courseConn, jsonSeries);

                contentItem = series;
                BookDao.getInstance().save(conn, contentItem.contentType, contentItem);

                CourseCardRepository.getInstance().saveSeries(conn, series, false);
                resolveBookInfo(series);
                // Only changed series are recorded in the two maps, keyed by id as text, so
                // callers refresh just those.
                if (CourseCardRepository.getInstance().isSeriesChanged(conn, series, false)) {
                    seriesBeIdMap.put(String.valueOf(contentItem.id), String.valueOf(contentItem.identifier));
                    seriesParentIdMap.put(String.valueOf(contentItem.id), String.valueOf(contentItem.parentId));
                }
            }
        }
        return contentItem;
    }

    public static ApiResult requestLogin(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {

        String result = decryptResponse(paramsMap, url);
        JSONObject resultObj = toJsonObject(result);
        int errorCode = checkStatusQuietly(resultObj);

        // Code 1216 is handled as a success here: the user is still parsed and saved, and the code
        // is returned to the caller.
        if (errorCode != 1 && errorCode != 1216) {
            return parseErrorResponse(resultObj);
        }

        // Assumes "user" is present on success; parseUser receives null otherwise.
        UserInfo user = parseUser(resultObj.optJSONObject("user"), System.currentTimeMillis());
        user.currentAccount = user.account;

        UserSaver.save(conn, user);

        return new ApiResult(errorCode);
    }

    private static MediaItem parseLesson(int parentId, List<MediaItem> lessonItemList, JSONObject jsonLesson, int strId, Calendar calendar,
                                       int sortNum, int groupType, boolean isBaby, boolean isRare, String expandBaby, int plantActId, String voucher) {
        String lessonTitle = TextUtil.normalize(getLessonName(jsonLesson));

        String lessonAlias = isRare ? jsonLesson.optString("name"): "";

        int subBookId = jsonLesson.optInt("sub_book_id", -1);
        String bookAId = jsonLesson.optString("book_identifier");
        String aroId = jsonLesson.optString("aro_id");
        int isDisplaySubtitle = jsonLesson.optInt("has_subtitle", -1);
        long playSize = jsonLesson.optLong("lesson_size", -1);
        // The server sends play time in seconds and it is stored in milliseconds, e.g. 95 becomes
        // 95000; a missing value gives -1 * 1000 = -1000, not -1.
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

        // Unsupported lesson types return null before any URL or date work and are not added to
        // lessonItemList.
        if (MediaItem.isUnsupported(isAudioType)) {
            return null;
        }

        // A sortNum of -1 means the caller has no order, so the lesson's order_num is used for
        // both sort and group type.
        if (sortNum == -1){
            sortNum = jsonLesson.optInt("order_num");
            groupType = sortNum;
        }

        JSONObject jsonLessonWeb = jsonLesson.optJSONObject("web");
        int htmlProdId, htmlServiceId, htmlType;
        String htmlTitle, actUrl;

        // 不包含web对象，尝试取lesson对象中直接提供的web相关属性
        if (jsonLessonWeb == null) {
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
            // The expanded URL template takes the sub-book id and "parentId_strId" as Base64 text;
            // Base64.DEFAULT appends a line break, which stays in the substituted value.
            String b64SubBook = new String(Base64.encode(String.valueOf(subBookId).getBytes(), Base64.DEFAULT));
            String b64Ids = new String(Base64.encode((parentId + "_" + strId).getBytes(), Base64.DEFAULT));
            // Placeholders are replaced literally, so a template missing one keeps the rest
            // unchanged; "{ios:1 a:2}" is always filled with "2".
            actUrl = expandBaby.replace("{app_id}", String.valueOf(1475918356))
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

        // lesson_file_url may arrive either as an object or as a JSON string; the string form is
        // parsed here and any parse failure leaves jsonLi null, so all file URLs stay empty.
        if (jsonLi == null) {
            try {
                jsonLi = new JSONObject(jsonLesson.optString("lesson_file_url"));
            } catch (Exception ignored) {}
        }

        if (jsonLi != null) {

            // Zip-encrypted lessons take both URL and size from the zip entry, replacing the
            // lesson_size read earlier.
            if (MediaItem.isZipEncrypted(isEncrpt)) {
                mediaUrl = jsonLi.optString("ts_zip_url");
                playSize = jsonLi.optLong("ts_zip_size", -1);
            } else {
                mediaUrl = jsonLi.optString(isAudioType == 2 ? "audio_file_url" : "vidio_file_url");
            }

            // Only type 2 sets isCache to 4; type 3 also reads a cover image. The "vidio"/"vidia"
            // keys are used exactly as the server names them.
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

        if (!isBaby) {
            // create_time is in seconds, so it is scaled to milliseconds for Date. A missing value
            // of -1 is one second before the epoch, and the year and month then come from that
            // instant.
            Date date = new Date(inDate * 1000);
            calendar.setTime(date);
            lessonYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is stored as 0. The shared calendar is
            // mutated, so callers passing one instance across lessons get it left at the last
            // lesson's date.
            lessonMonth = calendar.get(Calendar.MONTH);
        }

        MediaItem mediaItem = new MediaItem(strId, parentId, isAudioType, sortNum, lessonTitle,
                mediaUrl, subtitleUrl, isDisplaySubtitle, playTime, playSize, 0, isCache, 0, 0,
                width, height, isEncrpt, stageId, imageUrl, inDate, htmlProdId, htmlServiceId, htmlType, htmlTitle,
                actUrl, lessonYear, lessonMonth, subBookId, bookAId, groupType, lessonAlias, plantActId, lessonIcon, voucher,
                aroId, isShowText, extJson);

        // The item is appended to the caller's list as a side effect in addition to being
        // returned.
        lessonItemList.add(mediaItem);
        return mediaItem;
    }

    /**
     * Returns null on any failure, non-1 status or missing list; errors are logged, not thrown.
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
            LogHelper.log(e);
        }
        return list;
    }

    /**
     * Builds assignments, skipping any entry lacking limit time, finished or limit data; null
     * input gives an empty list.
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
     * Replaces the ad records and tactics for one book/company pair. Nothing is written unless
     * both the array and the tactics object exist.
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
            // Each array element is assumed to be an object; a non-object element yields null
            // here.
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
        // Old records for this pair are deleted before insert so removed ads disappear; items are
        // inserted without deletion.
        adDao.delete(bid, cid);
        adDao.insertAll(recordList);
        AdTactics adTactics = new AdTactics(skipStatusAd, bid, cid);
        adDB.adTacticsDao().insert(adTactics);
    }

    /**
     * 解析课程星级列表并保存到本地
     */
    public static List<LessonStar> parseLessonStars(Pair<String, Map<String, String>> parameter, int courseId, int categoryId) throws JSONException {
        JSONObject jsonObject = toJsonObject(parameter.first);
        int errorCode = checkStatusQuietly(jsonObject);
        List<LessonStar> starList = new ArrayList<>();
        // Stars are only stored on status 1; otherwise an empty list is returned and nothing is
        // written.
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

            // Runs even when the list is empty.
            CourseCardDatabase.getInstance(BaseApplication.instance).lessonStarDao().insertAll(starList);
        }

        return starList;
    }

    public static BookInfoResp parseBookInfo(Pair<String, Map<String, String>> parameter) {
        BookInfoResp data = null;
        try {
            JSONObject jsonObject = toJsonObject(parameter.first);
            int errorCode = checkStatusQuietly(jsonObject);
            if (errorCode == 1) {
                // The whole raw response is mapped again with Gson once the status is 1.
                data = GsonUtils.fromJson(parameter.first, BookInfoResp.class);
            }
        } catch (Exception e) {
            LogHelper.log(e);
        }
        return data;
    }

    private static BabyInfo parseBabyInfo(JSONObject jsonBaby, BabyInfo2 babyInfo2) {

        // Dates arrive in seconds and are stored in milliseconds, e.g. 1000 becomes 1000000.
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

    public static BookDetail parseBookDetail(DbConnection conn, CourseDbConnection courseConn, String result, boolean requestFromRemote) throws JSONException {
        JSONObject jsonObject = toJsonObject(result);
        // Unlike the quiet variant, this status check gets the connection and the remote flag.
        int errorCode = checkStatus(conn, jsonObject, requestFromRemote);

        BookItem bookItem;
        BookDetail bookItemDetail = null;
        if (errorCode == 1) {
            JSONObject jsonBook = jsonObject.optJSONObject("book");
            if (jsonBook != null) {
                bookItem = parseBook(conn, jsonBook);

                if (bookItem != null) {
                    BookDao.getInstance().save(conn, bookItem.contentType, bookItem);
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

                    List<BookItem> relevantBooks = parseAndSaveItems(conn, courseConn, jsonArrayRelevant);

                    int bookBuyType = jsonBook.optInt("is_exist_buy_series");
                    applyTypeFlag(bookItem, bookBuyType);

                    List<CustomField> fieldList = parseBookCustomFields(jsonBook);
                    JSONObject jsonBookKindInfo = jsonBook.optJSONObject("book_extend_field");

                    int discussStatus = 0;
                    // Without book_extend_field, discuss approval defaults to 2 rather than 0.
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
                        // The server may send the literal text "null"; it is treated like an empty
                        // value. Keys absent from the JSON give fields an empty value.
                        if (!TextUtils.isEmpty(customValue) && !customValue.equals("null")) {
                            JSONObject jsonCustomValue = new JSONObject(customValue);
                            // Custom field values are filled in place, so fieldList must come from
                            // parseBookCustomFields above.
                            for (CustomField field : fieldList) {
                                field.value = jsonCustomValue.optString(field.key);
                            }
                        }

                        saveAdvertisements(jsonBookKindInfo, bookItem.id, bookItem.companyId);
                    }
                    // Must run after kindInfo and trial are set.
                    CourseInfo courseInfo = parseCourseLesson(conn, courseConn, bookItem, jsonBook);

                    if (ItemTypes.hasPageSize(bookItem.itemType)) {
                        // 记录页面宽高
                        PageSize pageSize = BookLauncher.getInstance().getPageSize(courseConn, bookItem.id);
                        bookItem.pageWidth = pageSize.width;
                        bookItem.pageHeight = pageSize.height;
                    }
                    int profile = bookItem.profile;
                    bookItem.readRecord = ReadingRecordUtils.createReadRecord(bookItem);

                    bookItemDetail = new BookDetail(bookItem, bookISBN, tag, openTime, fileSize, contentCategory, contentCategoryText, exchangedCount, readingCount, relevantBooks, 0, errorCode, wordCount, courseInfo, profile, bookDisplayBackgroundUrl, bookIntro2, fieldList, bookIntro3, bookIntro4, bookIntro5, bookIntro6, discussStatus, approveStatus, discussUrl, channels);

                    JSONObject jsonC = jsonBook.optJSONObject("course");
                    if (jsonC != null) {
                        JSONObject expand = jsonC.optJSONObject("expand");
                        if (expand != null) {
                            bookItemDetail.teacherQrStatus = expand.optInt("teacher_qr_status");
                            bookItemDetail.teacherQrUrl = expand.optString("teacher_qr_url");
                        }
                    }
                    // 保存书籍扩展信息
                    BookExtendDao.getInstance().save(conn, bookItem.id, bookItem.bookIdentifier, bookIntro2);

                    // 更新书籍阅读同步记录
                    bookItem.syncRecord = ReadingRecordUtils.getSyncRecord(bookItem.id);

                    if (requestFromRemote) {
                        BroadcastHelper.notifyBookUpdated();
                    }
                }
            }
        }

        // Any failure path returns a placeholder detail holding only the error code, never null.
        if (bookItemDetail == null) {
            bookItemDetail = new BookDetail(null, null, null, 0, null, 0, null, 0, 0, null,
                    0, errorCode, 0, null, 0, null, null, null,null, null, null , null, 0, 0, "", null);
        }
        return bookItemDetail;
    }

    public static ApiResult requestUserUpdate(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {

        String result = decryptResponse(paramsMap, url);
        JSONObject jsonObject = toJsonObject(result);
        int errorCode = checkResult(jsonObject, conn);

        if (errorCode == 1) {
            JSONObject jsonObj = jsonObject.optJSONObject("user");
            if (jsonObj != null) {
                UserInfo user = parseUser(jsonObj, System.currentTimeMillis());

                UserSaver.save(conn, user);
            } else {
                // A success without a "user" object is reported as 1110.
                return new ApiResult(1110);
            }
        } else if (errorCode == 1216 || errorCode == 1150) {
            return new ApiResult(errorCode);
        } else {
            return parseErrorResponse(jsonObject);
        }

        return new ApiResult(errorCode);
    }

    public static ApiResponse requestBookSync(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {

        String decryptRsp = decryptResponse(paramsMap, url);
        ApiResponse apiResponse = parseStatusResponse(decryptRsp);

        // Local point records are cleared only after the server confirms the sync.
        if (apiResponse.isSuccess()) {
            PointRecordDao.getInstance().clearPointRecords(conn);
        }

        return apiResponse;
    }

    private static int parseColor(AppInfoRespBean templateBean) {
        int color;
        try {
            // An invalid or missing theme color falls back to white.
            color = Color.parseColor(templateBean.themeColor);
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.WHITE;
        }

        return color;
    }

    private static CourseInfo parseCourseLesson(DbConnection conn, CourseDbConnection courseConn, BookItem bookItem, JSONObject jsonBook) throws JSONException {
        if (ItemTypes.isCourseType(bookItem.itemType)) {
            long lastReadTimestamp = CourseDao.getInstance().getUpdateTime(courseConn, bookItem.id);

            // A stored time of zero or less means the course was never cached, so it is always
            // refreshed.
            boolean needUpdate = lastReadTimestamp <= 0 || bookItem.updateTime > lastReadTimestamp;

            // 有更新，清除该课程的缓存
            if (needUpdate) {
                // Cache is cleared before buildBookItem rebuilds lessons with needUpdate.
                LessonCacheManager.getInstance().clear(courseConn, bookItem.id);
            }
            return buildBookItem(conn, courseConn, bookItem.id, bookItem.itemType, needUpdate, jsonBook, -1, bookItem.paymentType, "", bookItem.openType, bookItem.companyId);
        }
        return null;
    }

    public static ApiResult requestLogout(DbConnection conn, String url, Map<String, String> paramsMap) throws IOException, JSONException {
        String result = decryptResponse(paramsMap, url);
        JSONObject jsonObject = toJsonObject(result);
        int status = checkResult(jsonObject, conn);
        if (status == 1) {
            // Local data is cleared only on status 1; 1215 is returned without clearing.
            clearLocalData(conn);
        } else if (status == 1215) {
            return new ApiResult(status);
        } else {
            return parseErrorResponse(jsonObject);
        }
        return new ApiResult(status);
    }

    /**
     * Returns the first book's id, or -1 if the status is not 1 or the list is empty.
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
                    // getInt throws JSONException when book_id is missing or not numeric, unlike
                    // the opt reads elsewhere.
                    bookId = jsonBook.getInt("book_id");
                }
            }
        }
        return bookId;
    }
}
