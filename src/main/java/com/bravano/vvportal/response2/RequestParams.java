/*
 * Builds the form fields for each server request as a fresh HashMap of strings, one static factory
 * per request. Each factory starts from appParams, userParams or userTokenParams, so the base
 * fields go in first and the request's own fields after. Several factories start from another
 * factory's map and add to it, such as payParams from verifyUserWalletParams, or
 * lessonCategoryByGroupParams through courseExpandTemplateParams and courseTemplateParams. Numbers
 * are turned into text, and flags into "1" or "0". The class keeps no state beyond the app id and
 * reads the signed-in member at each call.
 */
package com.bravano.vvportal.response2;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.entity.BabyGrowthRecord;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The form fields of each server request. Every request names the app ("app_id"); the requests made
 * for the member using the app add its id and login token ("user_id", "token"), then the fields its
 * arguments name.
 */
public final class RequestParams {

    /** The app's id on the server. */
    public static final int APP_ID = 1475918356;

    /**
     * Private, so no instance is made outside the class; every member is static.
     */
    private RequestParams() {
    }

    /** Just the app id: the requests made before anyone is signed in. */
    private static HashMap<String, String> appParams() {
        // A new map on each call, so a factory can add its fields without touching a map that
        // another request is using.
        HashMap<String, String> params = new HashMap<>();
        // The int id is put as decimal text, like every number in these maps.
        params.put("app_id", String.valueOf(APP_ID));
        return params;
    }

    /** The app id with the current member's id and login token. */
    private static HashMap<String, String> userParams() {
        HashMap<String, String> params = appParams();
        // The member is read at each call, so a map built after a sign-in or sign-out carries
        // whoever is current at that moment.
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // With no member signed in, the map holds only "app_id": neither "user_id" nor "token" is
        // put, not even as an empty value.
        if (user != null) {
            params.put("user_id", String.valueOf(user.id));
            params.put("token", user.loginToken);
        }
        return params;
    }

    /**
     * Encodes the boolean fields (is_apk, flag, renew) as "1" for true and "0" for false.
     */
    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    // ---------------------------------------------------------------------------------------
    // App and account

    public static HashMap<String, String> appInfoParams() {
        // Nothing but the base fields: the member's id and token when someone is signed in,
        // otherwise just the app id.
        return userParams();
    }

    public static HashMap<String, String> setTokenParams(String token, String password) {
        // Starts from appParams rather than userParams, so the only "token" in the map is the
        // caller's and no signed-in member's token is put first and then replaced.
        HashMap<String, String> params = appParams();
        params.put("token", token);
        params.put("password", password);
        return params;
    }

    public static HashMap<String, String> guestUserIdParams() {
        // Only the app id goes, with no member fields even when someone is signed in.
        return appParams();
    }

    public static HashMap<String, String> statConfigParams() {
        return userParams();
    }

    /** The recorded statistics sent to the statistics server: its sd, the read records and the download traffic (JSON arrays). */
    public static HashMap<String, String> statRecordParams(String statSd, String records, String traffic) {
        // The three values are put exactly as the caller gives them; the records and traffic are
        // already JSON text, so nothing is encoded here.
        HashMap<String, String> params = userParams();
        params.put("stat_sd", statSd);
        params.put("records", records);
        params.put("traffic", traffic);
        return params;
    }

    public static HashMap<String, String> statAccessMethodParams() {
        return userParams();
    }

    public static HashMap<String, String> companyInfoParams() {
        return userParams();
    }

    public static HashMap<String, String> loginParams(String userName, String password, String urlTail) {
        // Only the app id and the caller's account, password and url tail are sent, with no member
        // id or token even when someone is signed in.
        HashMap<String, String> params = appParams();
        params.put("account", userName);
        params.put("password", password);
        params.put("url_tail", urlTail);
        return params;
    }

    public static HashMap<String, String> registParams(String userName, String password, String phoneOrMail, String type, String urlTail) {
        // The same base as loginParams, with the contact and its type added; "type" is already
        // text and is passed through unchanged.
        HashMap<String, String> params = appParams();
        params.put("account", userName);
        params.put("password", password);
        params.put("phone_or_mail", phoneOrMail);
        params.put("type", type);
        params.put("url_tail", urlTail);
        return params;
    }

    public static HashMap<String, String> logoutParams() {
        // The member's id and token are the only fields besides the app id.
        return userParams();
    }

    public static HashMap<String, String> userInfoParams() {
        return userParams();
    }

    public static HashMap<String, String> cancelUserParams() {
        return userParams();
    }

    public static HashMap<String, String> releaseDeviceParams(String username, String password, int s, String release) {
        // Built on appParams, so the device release is asked with an account and password, not
        // with a member token; the int s goes as decimal text.
        HashMap<String, String> params = appParams();
        params.put("account", username);
        params.put("password", password);
        params.put("s", String.valueOf(s));
        params.put("release", release);
        return params;
    }

    public static HashMap<String, String> activeParams(String activation) {
        // The activation code is added to the signed-in member's fields.
        HashMap<String, String> params = userParams();
        params.put("activation", activation);
        return params;
    }

    public static HashMap<String, String> codeParams(String mail, int type) {
        // The int type goes as decimal text, for example 2 becomes "2"; no member fields are
        // added.
        HashMap<String, String> params = appParams();
        params.put("mail", mail);
        params.put("type", String.valueOf(type));
        return params;
    }

    public static HashMap<String, String> verifyCodeParams(String username, String mail, String token, String type) {
        // The token argument is sent under "code". Since the base is appParams, the map has no
        // "token" field at all.
        HashMap<String, String> params = appParams();
        params.put("account", username);
        params.put("mail", mail);
        params.put("code", token);
        params.put("type", type);
        return params;
    }

    /**
     * With the old password (byPassword): the member's password and the new one. By a code: the mail
     * or phone the code went to, the new password, the open number and the code.
     */
    public static HashMap<String, String> changePwdParams(String accountOrPassword, String newPassword, String type,
                                                          boolean byPassword, String openNo, String code) {
        // byPassword picks both the base map and the key of the first argument. If it is true, the
        // member's fields come first and the argument is the old password under "password". If it
        // is false, only the app id comes first and the argument is the address under "mail". For
        // example, ("old", "new", "t", true, "o", "c") gives password=old, new_password=new,
        // type=t, open_no=o, code=c, plus the member fields.
        HashMap<String, String> params = byPassword ? userParams() : appParams();
        params.put(byPassword ? "password" : "mail", accountOrPassword);
        params.put("new_password", newPassword);
        params.put("type", type);
        // open_no and code are put on both paths, whatever byPassword is.
        params.put("open_no", openNo);
        params.put("code", code);
        return params;
    }

    public static HashMap<String, String> wxBindPnParams(String type, String openId) {
        // The same fields bindPnRequest builds, but returned as a bare map, with no URL or
        // separate token.
        HashMap<String, String> params = userParams();
        params.put("type", type);
        params.put("open_id", openId);
        return params;
    }

    /** The member's profile change of the given kind, sent with the member's token. */
    public static ThirdPartyRequest saveUserInfoRequest(String url, int type, Object info) {
        HashMap<String, String> params = userParams();
        params.put("type", String.valueOf(type));
        // String.valueOf turns any info object into text: a number prints as its digits, and a
        // null info becomes the text "null".
        params.put("info", String.valueOf(info));
        // The separate token is read back from the map, so it is the signed-in member's token, or
        // null when no one is signed in and userParams put none.
        return new ThirdPartyRequest(url, params.get("token"), params);
    }

    /** Binding a phone number to the member's third-party account; the URL is set by the caller. */
    public static ThirdPartyRequest bindPnRequest(String type, String openId) {
        HashMap<String, String> params = userParams();
        params.put("type", type);
        params.put("open_id", openId);
        // The separate token comes from the map, just as in saveUserInfoRequest, so it is null
        // when no member is signed in.
        return new ThirdPartyRequest(null, params.get("token"), params);
    }

    public static HashMap<String, String> userTokenParams(String userId, String token) {
        // Takes the member id and token from the arguments instead of from the current user, so
        // the fields can name a member other than the one signed in.
        HashMap<String, String> params = appParams();
        params.put("user_id", userId);
        params.put("token", token);
        return params;
    }

    public static HashMap<String, String> jsonObjectParams(JSONObject data, String className, String id, String userId, String token) {
        HashMap<String, String> params = userTokenParams(userId, token);
        // JSONObject.toString gives the object as compact JSON text, so data must not be null.
        params.put("data", data.toString());
        params.put("class_name", className);
        params.put("id", id);
        return params;
    }

    public static HashMap<String, String> jsonArraysParams(JSONArray array1, JSONArray array2) {
        HashMap<String, String> params = userParams();
        // Both arrays go as JSON text under data1 and data2, in argument order.
        params.put("data1", array1.toString());
        params.put("data2", array2.toString());
        return params;
    }

    public static HashMap<String, String> authKeyParams(int bookId, int userId, String token) {
        // Uses the given member id and token instead of the signed-in member's; the book and
        // member ids are ints sent as decimal text.
        HashMap<String, String> params = appParams();
        params.put("book_id", String.valueOf(bookId));
        params.put("user_id", String.valueOf(userId));
        params.put("token", token);
        return params;
    }

    // ---------------------------------------------------------------------------------------
    // Pages, books and series

    public static HashMap<String, String> pageDataParams(String courseId, int siTokenV, int paraInt, String paraStr) {
        HashMap<String, String> params = userParams();
        // The courseId string is sent unchanged under "id_list".
        params.put("id_list", courseId);
        params.put("si_token_v", String.valueOf(siTokenV));
        params.put("para_int", String.valueOf(paraInt));
        params.put("para_str", paraStr);
        return params;
    }

    public static HashMap<String, String> categoryBookParams(int categoryId, int start, int limit, String time, int siTokenV, boolean flag) {
        // start and limit are sent as decimal text, time as given, and flag as "1" or "0".
        HashMap<String, String> params = userParams();
        params.put("category_id", String.valueOf(categoryId));
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        params.put("time", time);
        params.put("si_token_v", String.valueOf(siTokenV));
        params.put("flag", flag(flag));
        return params;
    }

    public static HashMap<String, String> seriesBookParams(int start, String startTime, int limit, String endTime, int siTokenV) {
        // start_time and end_time are strings sent as given; only the ints are converted.
        HashMap<String, String> params = userParams();
        params.put("start", String.valueOf(start));
        params.put("start_time", startTime);
        params.put("limit", String.valueOf(limit));
        params.put("end_time", endTime);
        params.put("si_token_v", String.valueOf(siTokenV));
        return params;
    }

    public static HashMap<String, String> bookIdBySeriesParams(String seriesId) {
        HashMap<String, String> params = userParams();
        params.put("series_id", seriesId);
        return params;
    }

    public static HashMap<String, String> seriesInfoParams(boolean isApk, int seriesId, String bookId, int paraInt, String paraStr, boolean flag) {
        // The signed-in member's series request: the series fields from putSeries plus para_int
        // and para_str.
        HashMap<String, String> params = userParams();
        putSeries(params, isApk, seriesId, bookId, flag);
        params.put("para_int", String.valueOf(paraInt));
        params.put("para_str", paraStr);
        return params;
    }

    /** The series asked for the signed-in session's member (its id and token). */
    public static HashMap<String, String> seriesInfoParams(boolean isApk, int seriesId, String bookId, String mid, String token, boolean flag) {
        HashMap<String, String> params = userTokenParams(mid, token);
        // Shares putSeries with the other overload, so both send the same four series fields; this
        // one sends no para_int or para_str.
        putSeries(params, isApk, seriesId, bookId, flag);
        return params;
    }

    private static void putSeries(HashMap<String, String> params, boolean isApk, int seriesId, String bookId, boolean flag) {
        // Fills the map it is given in place with is_apk, series_id, book_id and flag; bookId is
        // already text and goes unchanged.
        params.put("is_apk", flag(isApk));
        params.put("series_id", String.valueOf(seriesId));
        params.put("book_id", bookId);
        params.put("flag", flag(flag));
    }

    public static HashMap<String, String> studentSeriesInfoParams(String student, String gradeId, String mid, String token) {
        // Based on the given member, not the signed-in one; the student and grade id go as given.
        HashMap<String, String> params = userTokenParams(mid, token);
        params.put("student", student);
        params.put("grade_id", gradeId);
        return params;
    }

    public static HashMap<String, String> bookInfoParams(boolean isApk, String bookIds, String bookType, int paraInt, int orgId, boolean flag) {
        // orgId is an int here and goes under "company_id", while bookInfoWithVenueParams takes it
        // already as text.
        HashMap<String, String> params = userParams();
        params.put("is_apk", flag(isApk));
        params.put("book_ids", bookIds);
        params.put("book_type", bookType);
        params.put("para_int", String.valueOf(paraInt));
        params.put("company_id", String.valueOf(orgId));
        params.put("flag", flag(flag));
        return params;
    }

    public static HashMap<String, String> bookInfoWithVenueParams(boolean isApk, String orgId, String bookIds, int originType, int platform,
                                                                  boolean flag, int venue) {
        // Each int (origin_type, platform, venue) is sent as decimal text, and the two booleans as
        // "1" or "0".
        HashMap<String, String> params = userParams();
        params.put("is_apk", flag(isApk));
        params.put("company_id", orgId);
        params.put("book_ids", bookIds);
        params.put("origin_type", String.valueOf(originType));
        params.put("platform", String.valueOf(platform));
        params.put("flag", flag(flag));
        params.put("venue", String.valueOf(venue));
        return params;
    }

    public static HashMap<String, String> bookInfoByIdParams(int orgId, String bookId, String bookType) {
        // Names a single book under "book_id", not the "book_ids" of bookInfoParams.
        HashMap<String, String> params = userParams();
        params.put("company_id", String.valueOf(orgId));
        params.put("book_id", bookId);
        params.put("book_type", bookType);
        return params;
    }

    public static HashMap<String, String> updatedMediaBookParams(int userId, String token, int orgId, String venue, long date) {
        // date is a long sent as decimal digits; venue is text here, where bookInfoWithVenueParams
        // takes it as an int.
        HashMap<String, String> params = userTokenParams(String.valueOf(userId), token);
        params.put("company_id", String.valueOf(orgId));
        params.put("venue", venue);
        params.put("date", String.valueOf(date));
        return params;
    }

    /** Both maps' fields (the second's win), with the member's. */
    public static HashMap<String, String> moreBookInfoParams(HashMap<String, String> first, HashMap<String, String> second) {
        HashMap<String, String> params = userParams();
        // Maps are applied in order: the member fields, then first, then second, so a key in a
        // later map overwrites an earlier one, the member's user_id and token included. For
        // example, first holding start=0 and second holding start=20 gives start=20.
        params.putAll(first);
        params.putAll(second);
        return params;
    }

    public static HashMap<String, String> moreSeriesBookInfoParams(HashMap<String, String> first, HashMap<String, String> second) {
        // The same merge as moreBookInfoParams.
        return moreBookInfoParams(first, second);
    }

    public static HashMap<String, String> serviceInfoParams(int bookId, int onlyTryIn, int siTokenV) {
        // only_try_in and si_token_v are ints passed through as decimal text.
        HashMap<String, String> params = userParams();
        params.put("book_id", String.valueOf(bookId));
        params.put("only_try_in", String.valueOf(onlyTryIn));
        params.put("si_token_v", String.valueOf(siTokenV));
        return params;
    }

    public static HashMap<String, String> serviceInfoObservableParams(int bookId, int onlyTryIn, int siTokenV) {
        // The same fields as serviceInfoParams.
        return serviceInfoParams(bookId, onlyTryIn, siTokenV);
    }

    public static HashMap<String, String> syncBookNodeParams(String first, String second, String third, String fourth) {
        // The four strings are put under "first", "second", "third" and "fourth" in argument
        // order.
        HashMap<String, String> params = userParams();
        params.put("first", first);
        params.put("second", second);
        params.put("third", third);
        params.put("fourth", fourth);
        return params;
    }

    public static HashMap<String, String> shareUrlParams(boolean isApk, int type, int objectId, int bookId, int siTokenV, String title,
                                                         String link, int position) {
        // title and link are put as given; the ids, si_token_v and position go as decimal text,
        // and is_apk as "1" or "0".
        HashMap<String, String> params = userParams();
        params.put("is_apk", flag(isApk));
        params.put("type", String.valueOf(type));
        params.put("object_id", String.valueOf(objectId));
        params.put("book_id", String.valueOf(bookId));
        params.put("si_token_v", String.valueOf(siTokenV));
        params.put("title", title);
        params.put("link", link);
        params.put("position", String.valueOf(position));
        return params;
    }

    public static HashMap<String, String> ecDictBookIdParams() {
        // Only the base fields, like viewerFontParams below.
        return userParams();
    }

    public static HashMap<String, String> viewerFontParams() {
        return userParams();
    }

    // ---------------------------------------------------------------------------------------
    // Search, messages, bookshelf

    public static HashMap<String, String> keywordParams(int type) {
        HashMap<String, String> params = userParams();
        // The int type is the only field added to the member's.
        params.put("type", String.valueOf(type));
        return params;
    }

    public static HashMap<String, String> searchByKeyWordParams(String keyword, int type) {
        // The keyword is put as typed; Volley form-encodes it with the rest of the body when the
        // request is sent.
        HashMap<String, String> params = userParams();
        params.put("keyword", keyword);
        params.put("type", String.valueOf(type));
        return params;
    }

    public static HashMap<String, String> messageParams(long datetime, int num) {
        // datetime is a long sent as decimal digits, and num an int sent the same way.
        HashMap<String, String> params = userParams();
        params.put("datetime", String.valueOf(datetime));
        params.put("num", String.valueOf(num));
        return params;
    }

    public static HashMap<String, String> readMessageParams(int messageId) {
        // The message id is an int sent as decimal text.
        HashMap<String, String> params = userParams();
        params.put("message_id", String.valueOf(messageId));
        return params;
    }

    public static HashMap<String, String> consumptionRecordParams() {
        return userParams();
    }

    public static HashMap<String, String> userLearnListParams() {
        return userParams();
    }

    public static HashMap<String, String> newsLikeCntParams(int newsId, int likeCnt, int type) {
        // like_cnt carries whatever count the caller gives; type is sent with it as text.
        HashMap<String, String> params = userParams();
        params.put("news_id", String.valueOf(newsId));
        params.put("like_cnt", String.valueOf(likeCnt));
        params.put("type", String.valueOf(type));
        return params;
    }

    // ---------------------------------------------------------------------------------------
    // Pay and promotion

    public static HashMap<String, String> payOrderInfoParams(int type, String objectId, int payType, int amount, int count, String remark,
                                                             int level, boolean renew, String extra) {
        HashMap<String, String> params = userParams();
        // The caller's type and objectId go under "item_type" and "item_id", the same keys
        // verifyUserWalletParams uses for an order's item.
        params.put("item_type", String.valueOf(type));
        params.put("item_id", objectId);
        params.put("pay_type", String.valueOf(payType));
        params.put("amount", String.valueOf(amount));
        params.put("count", String.valueOf(count));
        params.put("remark", remark);
        params.put("level", String.valueOf(level));
        // renew goes as "1" or "0" through flag.
        params.put("renew", flag(renew));
        // no extra (null) is not sent: a form field needs a value
        if (extra != null) {
            params.put("extra", extra);
        }
        return params;
    }

    public static HashMap<String, String> payParams(OrderInfo payInfo) {
        // Starts from the wallet check's fields, so every pay request also carries order_no,
        // item_id and item_type.
        HashMap<String, String> params = verifyUserWalletParams(payInfo);
        params.put("pay_type", String.valueOf(payInfo.payType));
        // couponId goes as given, while payType and payWallet go through String.valueOf.
        params.put("coupon_id", payInfo.couponId);
        params.put("pay_wallet", String.valueOf(payInfo.payWallet));
        return params;
    }

    public static HashMap<String, String> verifyUserWalletParams(OrderInfo payInfo) {
        HashMap<String, String> params = userParams();
        // orderNo is put as given; itemId and itemType go through String.valueOf.
        params.put("order_no", payInfo.orderNo);
        params.put("item_id", String.valueOf(payInfo.itemId));
        params.put("item_type", String.valueOf(payInfo.itemType));
        return params;
    }

    public static HashMap<String, String> rechargeCoinParams() {
        // Only the base fields, as in vipCardGoodsParams and rebateRecordParams.
        return userParams();
    }

    public static HashMap<String, String> vipCardGoodsParams() {
        return userParams();
    }

    public static HashMap<String, String> rebateRecordParams() {
        return userParams();
    }

    public static HashMap<String, String> canvasserParams(String userName) {
        HashMap<String, String> params = userParams();
        // The account here is the caller's userName, sent next to the signed-in member's own
        // user_id.
        params.put("account", userName);
        return params;
    }

    public static HashMap<String, String> doToCashParams(String userName, String promotionNumxf6, String promotionNums) {
        HashMap<String, String> params = userParams();
        // Both promotion values are strings put as given under their own keys.
        params.put("account", userName);
        params.put("promotion_num_xf6", promotionNumxf6);
        params.put("promotion_nums", promotionNums);
        return params;
    }

    public static HashMap<String, String> signedListParams(int pageNum) {
        // The page number goes as decimal text.
        HashMap<String, String> params = userParams();
        params.put("page_num", String.valueOf(pageNum));
        return params;
    }

    public static HashMap<String, String> autoUserTagParams(String userTag) {
        // The tag string is sent unchanged.
        HashMap<String, String> params = userParams();
        params.put("user_tag", userTag);
        return params;
    }

    // ---------------------------------------------------------------------------------------
    // Courses and classes

    public static HashMap<String, String> courseExpandTemplateParams(int courseId, int templateId) {
        // Builds on courseTemplateParams, so the map holds the member fields, course_id, then
        // template_id.
        HashMap<String, String> params = courseTemplateParams(courseId);
        params.put("template_id", String.valueOf(templateId));
        return params;
    }

    public static HashMap<String, String> courseTemplateParams(int courseId) {
        HashMap<String, String> params = userParams();
        // The shared base of the course requests: the member fields plus course_id.
        params.put("course_id", String.valueOf(courseId));
        return params;
    }

    public static HashMap<String, String> cardResourceParams(String ownerId, String courseId, String userToken,
                                                             String lessonType, String cardId, String resourceKey) {
        // user_token is a field of its own, beside the "token" that userParams puts for the
        // signed-in member.
        HashMap<String, String> params = userParams();
        params.put("owner_id", ownerId);
        params.put("course_id", courseId);
        params.put("user_token", userToken);
        params.put("lesson_type", lessonType);
        params.put("card_id", cardId);
        params.put("resource_key", resourceKey);
        return params;
    }

    public static HashMap<String, String> lessonCategoryByGroupParams(int courseId, int categoryId, int templateId) {
        // A three-step chain: userParams, then course_id, then template_id, then category_id. For
        // courseId 5, categoryId 7 and templateId 3, the map holds course_id=5, template_id=3 and
        // category_id=7 with the member fields.
        HashMap<String, String> params = courseExpandTemplateParams(courseId, templateId);
        params.put("category_id", String.valueOf(categoryId));
        return params;
    }

    public static HashMap<String, String> lessonCorrectStarParams(int courseId) {
        // The same fields as courseTemplateParams.
        return courseTemplateParams(courseId);
    }

    public static HashMap<String, String> joinGradeParams(String studentName, String studentAge, String studentGrade, String studentBook) {
        // The student fields are all strings put as given.
        HashMap<String, String> params = userParams();
        params.put("student_name", studentName);
        params.put("student_age", studentAge);
        params.put("student_grade", studentGrade);
        params.put("student_book", studentBook);
        return params;
    }

    public static HashMap<String, String> userGradeAndCourseParams() {
        return userParams();
    }

    public static HashMap<String, String> enterpriseByUserParams() {
        return userParams();
    }

    public static HashMap<String, String> teachClassListParams(String classId) {
        // The class id string is sent unchanged.
        HashMap<String, String> params = userParams();
        params.put("class_id", classId);
        return params;
    }

    public static HashMap<String, String> assignmentBpParams(List<PointRecord> records) throws JSONException {
        HashMap<String, String> params = userParams();
        // Each record becomes one object with assignment_id and point, in list order, and an empty
        // list sends "[]".
        JSONArray array = new JSONArray();
        for (PointRecord record : records) {
            JSONObject json = new JSONObject();
            // JSONObject.put is declared to throw JSONException, hence the method's throws clause;
            // if it fails, no map is returned.
            json.put("assignment_id", record.assignmentId);
            json.put("point", record.point);
            array.put(json);
        }
        params.put("records", array.toString());
        return params;
    }

    public static HashMap<String, String> collectionCntListParams(int type) {
        // The int type goes as decimal text; cardCollectListParams reuses this map.
        HashMap<String, String> params = userParams();
        params.put("type", String.valueOf(type));
        return params;
    }

    public static HashMap<String, String> saveCardCollectParams(int cardId, int bookId, int type, int index, String content) {
        // Built on delCardCollectParams, so a saved card carries the same card_id and book_id that
        // the delete request uses, then type, index and content.
        HashMap<String, String> params = delCardCollectParams(cardId, bookId);
        params.put("type", String.valueOf(type));
        params.put("index", String.valueOf(index));
        params.put("content", content);
        return params;
    }

    public static HashMap<String, String> delCardCollectParams(int cardId, int bookId) {
        HashMap<String, String> params = userParams();
        params.put("card_id", String.valueOf(cardId));
        params.put("book_id", String.valueOf(bookId));
        return params;
    }

    public static HashMap<String, String> cardCollectListParams(int type) {
        // The same fields as collectionCntListParams.
        return collectionCntListParams(type);
    }

    // ---------------------------------------------------------------------------------------
    // Baby

    public static HashMap<String, String> babyInfoParams(BabyInfo babyInfo) {
        HashMap<String, String> params = userParams();
        // The stage, weeks and sex go through String.valueOf; the name, blood type and rare
        // disease go as given.
        params.put("user_stage", String.valueOf(babyInfo.stage));
        // dueDate is divided by 1000 before it is sent, and so is birthday below, while the other
        // baby fields go unchanged.
        params.put("user_due_date", String.valueOf(babyInfo.dueDate / 1000));
        params.put("user_gestational_weeks", String.valueOf(babyInfo.gestationalWeeks));
        params.put("baby_sex", String.valueOf(babyInfo.sex));
        params.put("baby_birthday", String.valueOf(babyInfo.birthday / 1000));
        params.put("baby_name", babyInfo.name);
        params.put("baby_blood_type", babyInfo.bloodType);
        params.put("baby_rare_disease", babyInfo.rareDisease);
        return params;
    }

    /** A new record goes without an id; a changed one names the record it replaces. */
    public static HashMap<String, String> babyGrowthRecordParams(BabyGrowthRecord record, boolean isNew) {
        // When isNew is false, the base is the delete request's map, so the id field is the same
        // one the delete sends; the four measurement fields follow in both cases.
        HashMap<String, String> params = isNew ? userParams() : delBabyGrowthRecordParams(record);
        params.put("baby_weight", String.valueOf(record.weight));
        params.put("baby_height", String.valueOf(record.height));
        params.put("baby_head_circumference", String.valueOf(record.headCircumference));
        // create_time is divided by 1000, as the dates in babyInfoParams are.
        params.put("create_time", String.valueOf(record.createTime / 1000));
        return params;
    }

    public static HashMap<String, String> delBabyGrowthRecordParams(BabyGrowthRecord record) {
        HashMap<String, String> params = userParams();
        // Only the record's id is added, as text, to the member's fields.
        params.put("id", String.valueOf(record.id));
        return params;
    }

    public static HashMap<String, String> babyInfoAndGrowthRecordParams() {
        // Only the base fields.
        return userParams();
    }

    // ---------------------------------------------------------------------------------------
    // Micro library

    private static HashMap<String, String> microLibParams(String universityId, String organizationId) {
        // The shared base of most micro library requests: the member fields, university_id and
        // organization_id.
        HashMap<String, String> params = userParams();
        params.put("university_id", universityId);
        params.put("organization_id", organizationId);
        return params;
    }

    public static HashMap<String, String> kindsCategoryParams(String universityId, String organizationId) {
        // The same fields as microLibParams, as for microLibPageDataParams.
        return microLibParams(universityId, organizationId);
    }

    public static HashMap<String, String> microLibPageDataParams(String universityId, String organizationId) {
        return microLibParams(universityId, organizationId);
    }

    public static HashMap<String, String> microLibPageParams(String organizationId, String universityId) {
        // Takes organizationId first but passes both ids on in microLibParams' order, so each id
        // still lands under its own key.
        return microLibParams(universityId, organizationId);
    }

    public static HashMap<String, String> scSearchDataParams(String universityId, String organizationId, String keyword, String category,
                                                             String sorting) {
        // keyword, category and sorting are added to the micro library base as given.
        HashMap<String, String> params = microLibParams(universityId, organizationId);
        params.put("keyword", keyword);
        params.put("category", category);
        params.put("sorting", sorting);
        return params;
    }

    public static HashMap<String, String> searchDataParams(String universityId, String organizationId, String keyword, String mediaType,
                                                           String classify, String sortType) {
        HashMap<String, String> params = microLibParams(universityId, organizationId);
        params.put("keyword", keyword);
        params.put("media_type", mediaType);
        params.put("classify", classify);
        // sortType goes under "sorting", the same key scSearchDataParams and advSearchDataParams
        // use.
        params.put("sorting", sortType);
        return params;
    }

    public static HashMap<String, String> advSearchDataParams(String universityId, String organizationId, String category, String categoryId,
                                                              String type, String sorting, String keyword) {
        // Five search fields on the micro library base, all strings put as given.
        HashMap<String, String> params = microLibParams(universityId, organizationId);
        params.put("category", category);
        params.put("category_id", categoryId);
        params.put("type", type);
        params.put("sorting", sorting);
        params.put("keyword", keyword);
        return params;
    }

    public static HashMap<String, String> groupItemParams(String organizationId, String mediaType, String pageIndex, String kindsId,
                                                          String kindsType, String onDemand) {
        // Not built on microLibParams: it carries organization_id but no university_id.
        HashMap<String, String> params = userParams();
        params.put("organization_id", organizationId);
        params.put("media_type", mediaType);
        params.put("page_index", pageIndex);
        params.put("kinds_id", kindsId);
        params.put("kinds_type", kindsType);
        params.put("on_demand", onDemand);
        return params;
    }

    public static HashMap<String, String> microLibItemParams(String itemId, String onDemand, int mediaType) {
        // mediaType is an int here, sent as decimal text, while the other micro library factories
        // take it as text.
        HashMap<String, String> params = userParams();
        params.put("item_id", itemId);
        params.put("on_demand", onDemand);
        params.put("media_type", String.valueOf(mediaType));
        return params;
    }

    public static HashMap<String, String> groupCardParams(String organizationId, String userId, String searchText, String name,
                                                          String boundedImg, String svg) {
        // Starts from appParams with the caller's userId, so it sends "user_id" but no "token".
        HashMap<String, String> params = appParams();
        params.put("organization_id", organizationId);
        params.put("user_id", userId);
        params.put("search_text", searchText);
        params.put("name", name);
        params.put("bounded_img", boundedImg);
        params.put("svg", svg);
        return params;
    }
}
