/*
 * Sends the app's server calls and answers a few questions about connectivity and cached data.
 * Most request methods join ServerUrls.getApiUrl() to an endpoint path and build the form fields
 * with a RequestParams builder. Callback methods wrap these in a POST ApiRequest on
 * BaseApplication.instance's queue; replies go to deliverResponse and failures to
 * handleVolleyError, which logs, checks for a certificate cause and then calls the callback's
 * onError. The Single methods pass the same URL and fields to RxRequests and leave subscribing to
 * the caller. getNetworkType and isCacheStaleFull read the system connectivity service, app
 * settings, the login session and stored API times.
 */
package com.bravano.vvportal.response2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.entity.BabyGrowthRecord;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.db.relation.MicroLib;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Session;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.rx.RxRequests;
import com.bravano.vvportal.server.ServerUrls;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over the app's HTTP endpoints. Callback-style methods enqueue an ApiRequest on the
 * application request queue, while the methods returning Single<Pair<String, Map<String, String>>> hand
 * the request to RxRequests and let the caller subscribe.
 */
public final class ApiRequests {

    private static void doNothing() {
    }

    /**
     * SSL 错误处理
     *
     * 当检测到是 SSL 证书错误时，保持请求的 ssl 设置不变，
     * 不重新发消息，错误交由调用者的回调处理
     *
     *
     * @param cause 异常
     * @param msg 信息
     * @return true 表示 调用者需要重新发消息
     * */
    private static boolean handleCertificateError(Throwable cause,String msg){
        // Set when either the cause or the message points at a certificate problem; either check
        // alone is enough.
        boolean isMayCertificateProblem = false;
        // Covers every SSLException subclass, whatever its message says.
        if(cause instanceof SSLException) isMayCertificateProblem = true;
        // A plain case-sensitive substring match, so "Certificate" with a capital letter does not
        // count.
        if(msg!=null && msg.contains("certificate")) isMayCertificateProblem = true;
        // Only the cause is logged here, so when only the message matched, the logged cause may be
        // null.
        if (isMayCertificateProblem) {
            AppLogger.log(cause);
        }
        // Returns false on every path, so callers always go on to hand the error to their
        // callback.
        return false;
    }

    /**
     * Reports an error to the callback and returns whether the caller should send its request
     * again. It returns true only when handleCertificateError does, and in that case the callback
     * is not called. A null callback means the error is logged and nothing more.
     */
    private static boolean handleVolleyError(ApiCallback callback, VolleyError error) {
        // Logged first, before the null check, so a null error reaches the log as well.
        AppLogger.log(error);
        // For a null error the certificate check is skipped and the callback gets onError(null).
        if( error!=null ){
            if(handleCertificateError(error.getCause(),error.getMessage())){
                return true;
            }else if(callback != null){
                try {
                    // The callback's checked exceptions are caught here so they never leave the
                    // Volley error listener.
                    callback.onError(error);
                } catch (UnsupportedEncodingException | JSONException e) {
                    // A failure inside the callback's own onError is only printed; it is not
                    // passed up.
                    e.printStackTrace();
                }
            }
        } else if(callback != null){
            try {
                callback.onError(null);
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * For errors outside Volley: it logs the error and runs the certificate check on its cause and
     * message. A null error gives false after logging.
     */
    public static boolean handleError(Throwable e) {
        AppLogger.log(e);
        if (e != null) {
            return handleCertificateError(e.getCause(), e.getMessage());
        }
        return false;
    }

    /**
     * Gives the same result as handleError, written as one expression: a null throwable
     * short-circuits to false after being logged.
     */
    public static boolean handleThrowable(Throwable e) {
        AppLogger.log(e);
        return e != null && handleCertificateError(e.getCause(), e.getMessage());
    }

    /**
     * Checks the plain API time for netApi, with zero ids and an empty extra string, through
     * isCacheStaleFull.
     */
    public static boolean isCacheStale(DbConnection db, int netApi) {
        return isCacheStaleFull(db, netApi, 0, 0, 0, "", false);
    }

    /**
     * Same check with two ids. They matter only when netApi is -2, which reads the series-channel
     * time for that id pair.
     */
    public static boolean isCacheStaleWithIds(DbConnection db, int netApi, int id1, int id2) {
        return isCacheStaleFull(db, netApi, id1, id2, 0, "", false);
    }

    /**
     * True when more than the polling window has passed since the stored API time. The stored time
     * comes from MicroLib when isMicroLibApi is set, and from LocalDataStore otherwise. With
     * isMicroLibApi true, netApi is only passed through to MicroLib, so the netApi 4 and -2
     * branches are skipped.
     */
    public static boolean isCacheStaleFull(DbConnection db, int netApi, int id1, int id2, int paraInteger, String paraStr, boolean isMicroLibApi) {
        long now = System.currentTimeMillis();
        // Window in milliseconds: 3,600,000 ms is 60 × 60 × 1000. Only the netApi 4 branch
        // replaces it.
        long cacheTime = 3600000L;//默认轮询时间60分钟
        long tempApiTime;
        if (isMicroLibApi) {
            // The ids go in swapped order here: id2 first, then id1, then the extra int and
            // string.
            tempApiTime = MicroLib.getInstance().getApiTime(id2, id1, paraInteger, paraStr, netApi);
        } else if (netApi == 4) {//轮询时间5分钟，时间取自登录会话
            // For netApi 4 the window comes from the login session's cacheSeconds, converted to
            // ms; without a login session it is 5 min. The time compared is the stored API time.
            cacheTime = BaseApplication.instance.getLoginSession() != null
                    ? AppSettings.getCacheTime(BaseApplication.instance.getLoginSession().cacheSeconds) * 1000L
                    : 300000L;
            tempApiTime = LocalDataStore.getInstance().getApiLocalTime(db, netApi);
        } else {
            // netApi -2 looks up the series-channel time by (id1, id2); every other netApi reads
            // the per-API local time.
            tempApiTime = netApi == -2 ? LocalDataStore.getInstance().getSeriesChannelApiTime(db, id1, id2)
                    : LocalDataStore.getInstance().getApiLocalTime(db, netApi);
        }
        // Strict comparison. Example: stored time T and now T + 3,600,001 gives a gap of 3,600,001
        // > 3,600,000, so the cache is stale. At exactly T + 3,600,000 it is still fresh.
        return now - tempApiTime > cacheTime;
    }

    /**
     * True for Wi-Fi or mobile only. Any other connection type, such as Ethernet, makes
     * getNetworkType return 0, so this reports no network.
     */
    public static boolean isNetworkAvailable() {
        return getNetworkType() != 0;
    }

    /**
     * 当前移动数据网络是否可用
     *
     * @return true 如果移动数据网络可用，则返回 true，如果是 WIFI 网络或者无网络，返回 false
     */
    private static boolean isMobileNetwork() {
        return getNetworkType() == 1;
    }

    /**
     * True only when the active network reports TYPE_WIFI.
     */
    public static boolean isWifiNetwork() {
        return getNetworkType() == 2;
    }

    /**
     * 移动端查看书籍判断
     *
     * @return 移动网络设置为 2 且当前为移动数据网络时返回true，其他情况返回false
     */
    public static boolean isVipOnMobile() {
        // Both conditions must hold: the mobile-network setting equals 2 and the active network is
        // mobile. On Wi-Fi or with no network this is false whatever the setting.
        return AppSettings.getMobileNetworkState() == 2 && isMobileNetwork();
    }

    /**
     * Same check as checkVipAndNotify with createH5 false.
     */
    public static boolean checkVipDefault() {
        return checkVipAndNotify(false);
    }

    /**
     * Runs the mobile check once, broadcasts the change only when it is true, and returns that
     * same value, so callers can stop without checking again.
     */
    public static boolean checkVipAndNotify(boolean createH5) {
        boolean isVipOnMobile = isVipOnMobile();
        if (isVipOnMobile)
            BroadcastHelper.sendVipChanged(createH5);
        return isVipOnMobile;
    }

    // -------------------------------------------------------------------------
    // API Interface
    // -------------------------------------------------------------------------
    /**
     * 数据接口中心 根据课程获取指定模板
     *
     * @param courseId      课程Id （int）
     * @param templateId    模板Id (int)
     * @param tag           请求的标记
     * @param callback      接口回调
     */

    public static void getCourseExpandTemplate(int courseId, int templateId, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Course-expand template lookup. The form fields come from courseId and templateId.
        String url = ServerUrls.getApiUrl() + "/data/courseExpandTemplate";
        HashMap<String, String> params = RequestParams.courseExpandTemplateParams(courseId, templateId);
        // Success goes through deliverResponse, which needs a non-null callback. The error
        // listener drops handleVolleyError's result, so this call is never resent.
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        // A null or empty tag leaves the request untagged here.
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        // Enqueueing is the last step, after the tag is set, so the tag is already in place when
        // the queue picks the request up.
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }


    /**
     * 数据接口中心 根据课程获取指定模板
     *
     * @param courseId 课程Id （int）
     * @param tag      请求的标记
     * @param callback 接口回调
     */

    public static void getCourseTemplate(int courseId, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Same flow as getCourseExpandTemplate but with only courseId in the form.
        // courseTemplateParams is also reused below as the base of several card requests.
        String url = ServerUrls.getApiUrl() + "/data/courseTemplate";
        HashMap<String, String> params = RequestParams.courseTemplateParams(courseId);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 数据接口中心 栏目API接口 后带CategoryId 的接口用到的栏目
     *
     * @param courseId   课程Id
     * @param categoryId 栏目Id
     * @param templateId 模板Id
     */
    public static Single<Pair<String, Map<String, String>>> getLessonCategoryByGroup(int courseId, int categoryId, int templateId)
            throws UnsupportedEncodingException, JSONException {
        // The Single carries the body and header map from RxRequests. An exception from the params
        // builder is thrown by this method itself, before any Single exists.
        String url = ServerUrls.getApiUrl() + "/data/getLessonCategoryByGroup";
        HashMap<String, String> params = RequestParams.lessonCategoryByGroupParams(courseId, categoryId, templateId);
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API接口 学习获取星星数量
     *
     * @param courseId 获取课程Id
     */
    public static Single<Pair<String, Map<String, String>>> getLessonCorrectStar(int courseId)
            throws UnsupportedEncodingException, JSONException {
        // Form holds only the course id from lessonCorrectStarParams.
        String url = ServerUrls.getApiUrl() + "/data/getLessonCorrectStar";
        HashMap<String, String> params = RequestParams.lessonCorrectStarParams(courseId);
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API接口 快速报名
     */
    public static Single<Pair<String, Map<String, String>>> joinGrade(String studentName, String studentAge, String studentGrade, String studentBook)
            throws UnsupportedEncodingException, JSONException {
        // The four student fields are passed as given, with no checks here.
        String url = ServerUrls.getApiUrl() + "/data/joinGrade";
        HashMap<String, String> params = RequestParams.joinGradeParams(studentName, studentAge, studentGrade, studentBook);
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API接口 登录
     *
     * @param userName 用户名
     * @param password 密码
     * @param urlTail  教材地址
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void login(String tag, String userName, String password, String urlTail, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Login is one of the callback methods that resends itself.
        String url = ServerUrls.getApiUrl() + "/data/login";
        HashMap<String, String> params = RequestParams.loginParams(userName, password, urlTail);
        // The success path keeps no session state here; the callback gets the raw body and
        // headers.
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            // When handleVolleyError returns true it has not called the callback, so the same
            // login is sent again with the same arguments and tag. That happens only when
            // handleCertificateError returns true.
            if (handleVolleyError(callback, error)) {
                try {
                    // The resend builds a fresh request and params. Its checked exceptions are
                    // only logged, and the callback hears nothing of them.
                    login(tag, userName, password, urlTail, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);

        // A tag set here also carries over to any resent request, because the recursive call
        // passes the same tag.
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API接口  用户注册
     *
     * @param userName 用户名
     * @param password 密码
     * @param urlTail  教材地址
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void regist(String tag, String userName, String password, String phoneOrMail, String type, String urlTail, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Registration follows the same send-and-resend pattern as login, with the contact field
        // and its type added to the form.
        String url = ServerUrls.getApiUrl() + "/data/regist";
        HashMap<String, String> params = RequestParams.registParams(userName, password, phoneOrMail, type, urlTail);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    // Resends with all seven original arguments, including the same callback.
                    regist(tag, userName, password, phoneOrMail, type, urlTail, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API 退出登陆
     *
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void logout(String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Logout sends only the fields from logoutParams; no user data is passed in.
        String url = ServerUrls.getApiUrl() + "/data/logout";
        HashMap<String, String> params = RequestParams.logoutParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    // Recursion, as in login: a new request is queued each time handleVolleyError
                    // reports true.
                    logout(tag, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();

    }

    /**
     * 数据接口中心 栏目API接口 获取关键字
     *
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void getKeyword(String tag, int type, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Keyword lookup by type. Errors are handed to the callback once and never resent.
        String url = ServerUrls.getApiUrl() + "/data/getKeyword";
        HashMap<String, String> params = RequestParams.keywordParams(type);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 数据接口中心 栏目API接口 登陆设备释放
     *
     * @param callback 接口回调
     */
    public static void releaseDevice(ApiCallback callback, String username, String password, int s, String release) throws UnsupportedEncodingException, JSONException {
        // Device release takes no tag, so these requests are always queued untagged.
        String url = ServerUrls.getApiUrl() + "/data/releaseDevice";
        HashMap<String, String> params = RequestParams.releaseDeviceParams(username, password, s, release);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            handleVolleyError(callback, error);
        }, params);
        // No setTag step here, unlike most callback methods.
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 数据接口中心 栏目API接口 获取App信息
     *
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void getAppInfo(String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Form from appInfoParams only. The tag is optional as elsewhere.
        String url = ServerUrls.getApiUrl() + "/data/getAppInfo";
        HashMap<String, String> params = RequestParams.appInfoParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 数据接口中心 栏目API接口 激活
     *
     * @param activation 激活码
     * @param callback   接口回调
     */
    @SuppressLint("CheckResult")
    static void activateAsync(String activation, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        // Rx form of activate, hitting the same /data/active endpoint with the same form.
        String url = ServerUrls.getApiUrl() + "/data/active";
        HashMap<String, String> params = RequestParams.activeParams(activation);
        // The subscription result is not kept, so it cannot be disposed. No scheduler is set, so
        // threading is whatever RxRequests.post uses. The callback must be non-null on both paths.
        RxRequests.post(url, params).subscribe(stringMapPair -> {
            callback.onSuccess(stringMapPair.first, stringMapPair.second);
        }, callback::onError);
    }

    /**
     * 数据接口中心 栏目API接口 激活
     *
     * @param activation 激活码
     * @param callback   接口回调
     */
    public static void activate(String activation, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        // Queued, untagged, on the Volley request queue. Errors reach the callback once.
        String url = ServerUrls.getApiUrl() + "/data/active";
        HashMap<String, String> params = RequestParams.activeParams(activation);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            handleVolleyError(callback, error);
        }, params);

        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }


    /**
     * 数据接口中心 栏目API接口 微信公众号绑定
     *
     * @param type     操作类型
     * @param openId   openId
     * @param callback 接口回调
     */
    public static void wxBindPn(String tag, String type, String openId, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Binding form holds the operation type and openId. It resends like login when
        // handleVolleyError reports true.
        String url = ServerUrls.getApiUrl() + "/data/wxgzhbindpn";
        HashMap<String, String> params = RequestParams.wxBindPnParams(type,openId);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    wxBindPn(tag, type, openId, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API接口 保存用户信息
     *
     * @param userId    用户id
     * @param bodyObject    用户信息
     * @param callback 接口回调
     */
    @SuppressLint("CheckResult")
    public static void saveUserInfo(int userId,Object bodyObject,ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Sent through a ThirdPartyRequest built by RequestParams rather than a form map, because
        // the body is the bodyObject given.
        String url = ServerUrls.getApiUrl() + "/data/saveUserInfo";
        doNothing();
        // The URL is passed into the builder, so the request object already holds its endpoint.
        ThirdPartyRequest apiRequest = RequestParams.saveUserInfoRequest(url, userId, bodyObject);
        // Subscribed at once, with no scheduler set and no disposable kept. onSuccess gets the
        // body and header map from the Pair.
        RxRequests.execute(apiRequest)
                .subscribe(stringMapPair -> {
                    callback.onSuccess(stringMapPair.first, stringMapPair.second);
                }, callback::onError);
    }
    

    /**
     * 数据接口中心 栏目API接口 获取模板数据
     *
     * @param courseId   课程Id
     * @param siTokenV   由api返回的预定义数字
     * @param callBack   返回数据内容
     * @param paraInt    附加参数
     * @param paraStr    附加参数
     */
    public static void getPageData(String tag, String courseId, int siTokenV, ApiCallback callBack, int paraInt, String paraStr)
            throws UnsupportedEncodingException, JSONException {
        // Page-data request; the extra int and string go into the form through pageDataParams.
        String url = ServerUrls.getApiUrl() + "/data/getPageData";
        HashMap<String, String> params = RequestParams.pageDataParams(courseId, siTokenV, paraInt, paraStr);
        // Named request rather than apiRequest, but the handling is the same: deliverResponse on
        // success, handleVolleyError once on failure.
        ApiRequest request = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callBack, response, params), error -> handleVolleyError(callBack, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * 数据接口中心 栏目API接口 使用默认参数获取模板数据
     */
    public static void getDefaultPageData(String tag, String courseId, ApiCallback callBack)
            throws UnsupportedEncodingException, JSONException {
        // Defaults: siTokenV is RequestParams.APP_ID, paraInt is -1 and paraStr is null. What the
        // builder does with a null paraStr is up to pageDataParams.
        getPageData(tag, courseId, RequestParams.APP_ID, callBack, -1, null);
    }

    public static Single<Pair<String, Map<String, String>>> getPageDataObservable(String courseId, int siTokenV, int paraInt, String paraStr)
            throws UnsupportedEncodingException, JSONException {
        // Same endpoint and form as getPageData, returned as a Single for the caller to subscribe
        // to.
        String url = ServerUrls.getApiUrl() + "/data/getPageData";
        HashMap<String, String> params = RequestParams.pageDataParams(courseId, siTokenV, paraInt, paraStr);
        return RxRequests.post(url, params);
    }


    /**
     * 数据接口中心 栏目API接口 获取消息
     *
     * @param tag      请求的标记
     * @param num      页数
     * @param callback 接口回调
     */
    public static void getMessage(String tag, int num, long datetime, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getMessage";
        // Arguments go to messageParams in the other order: datetime first, then num.
        HashMap<String, String> params = RequestParams.messageParams(datetime, num);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 数据接口中心 栏目API接口 读取消息
     *
     * @param messageId 消息ID
     */
    public static void readMessage(int messageId)
            throws UnsupportedEncodingException, JSONException {
        // Marks a message read without any caller feedback.
        String url = ServerUrls.getApiUrl() + "/data/readMessage";
        HashMap<String, String> params = RequestParams.readMessageParams(messageId);
        // Both listeners are empty, so the reply and any failure are dropped and nothing is
        // logged.
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
        }, error -> {
        }, params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 数据接口中心 栏目API接口 设置token
     *
     * @param token       token
     * @param password    password
     * @param callback    接口回调
     */
    public static void setToken(String token, String password, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Token update with the password in the form. Errors go to the callback once, with no
        // resend.
        String url = ServerUrls.getApiUrl() + "/data/setToken";
        HashMap<String, String> params = RequestParams.setTokenParams(token, password);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API接口  发送邮箱验证码
     *
     * @param mail     邮箱
     * @param type     类型
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void getCode(String tag, String mail, int type, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Sends a verification code to mail; the int type goes to codeParams unchanged.
        String url = ServerUrls.getApiUrl() + "/data/getCode";
        HashMap<String, String> params = RequestParams.codeParams(mail, type);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    getCode(tag, mail, type, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }


    /**
     * 数据接口中心 栏目API接口  验证码验证
     *
     * @param mail     邮箱
     * @param token    验证码
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void verifyCode(String tag, String username, String mail, String token, String type, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Verification takes username, mail, code and type, and resends itself when
        // handleVolleyError reports true.
        String url = ServerUrls.getApiUrl() + "/data/verifyCode";
        HashMap<String, String> params = RequestParams.verifyCodeParams(username, mail, token, type);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    verifyCode(tag, username, mail, token, type, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API接口  密码修改
     *
     * @param mail     邮箱
     * @param pas      密码
     * @param type     类型
     * @param token    验证码
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void changePasswordByCode(String tag, String mail, String pas, String openNo, String type, String token, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/changePwd";
        // Builds the reset-by-code form: mail sits in the first slot, the new password in the
        // second, and the false flag selects the code path.
        HashMap<String, String> params = RequestParams.changePwdParams(mail, pas, type, false, openNo, token);
        // Built like changePassword, but the resend goes through changePasswordByCode with the
        // same seven arguments.
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    changePasswordByCode(tag, mail, pas, openNo, type, token, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API接口 密码修改
     *
     * @param pas      旧密码
     * @param newPas   新密码
     * @param tag      请求的标记
     * @param callback 接口回调
     */
    public static void changePassword(String tag, String pas, String newPas, String type, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/changePwd";
        // The old password sits in the first slot and the new one in the second, the true flag
        // picks the old-password path, and openNo and token are empty strings.
        HashMap<String, String> params = RequestParams.changePwdParams(pas, newPas, type, true, "", "");
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    // The resend reuses the same old and new passwords, so the form is rebuilt
                    // with the same values.
                    changePassword(tag, pas, newPas, type, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 数据接口中心 栏目API接口  获取最近学习列表
     */
    public static Single<Pair<String, Map<String, String>>> userLearnList()
            throws UnsupportedEncodingException, JSONException {
        // Recent-learning list. The form comes only from userLearnListParams, with no caller
        // input.
        String url = ServerUrls.getApiUrl() + "/data/userLearnList";
        HashMap<String, String> params = RequestParams.userLearnListParams();
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API接口  我的资料
     */
    public static void getUserInfo(String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Profile fetch. It is one of the resending callback methods, so one user action can queue
        // more than one request.
        String url = ServerUrls.getApiUrl() + "/data/getUserInfo";
        HashMap<String, String> params = RequestParams.userInfoParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    getUserInfo(tag, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 获取用户年级和课程
     */
    public static Single<Pair<String, Map<String, String>>> getUserGradeAndCourse() throws UnsupportedEncodingException, JSONException {
        // Grade-and-course lookup; the caller gets the raw Pair and parses it.
        String url = ServerUrls.getApiUrl() + "/data/getUserGradeAndCourse";
        HashMap<String, String> params = RequestParams.userGradeAndCourseParams();
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API 获取用户所属企业信息
     */
    public static Single<Pair<String, Map<String, String>>> getEnterpriseByUser() throws UnsupportedEncodingException, JSONException {
        // Enterprise lookup for the current user; the form is built with no arguments.
        String url = ServerUrls.getApiUrl() + "/data/getEnterpriseByUser";
        HashMap<String, String> params = RequestParams.enterpriseByUserParams();
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API 缴费
     */
    public static Single<Pair<String, Map<String, String>>> pay(OrderInfo payInfo)
            throws UnsupportedEncodingException, JSONException {
        // The whole OrderInfo goes to payParams; this method picks no fields from it.
        String url = ServerUrls.getApiUrl() + "/data/pay";
        HashMap<String, String> params = RequestParams.payParams(payInfo);
        return RxRequests.post(url, params);
    }

    /**
     * 数据接口中心 栏目API 验证用户钱包
     */
    public static Single<Pair<String, Map<String, String>>> verifyUserWallet(OrderInfo payInfo)
            throws UnsupportedEncodingException, JSONException {
        // Wallet check with the same OrderInfo type that pay takes, but a different builder and
        // endpoint.
        String url = ServerUrls.getApiUrl() + "/data/verifyUserWallet";
        HashMap<String, String> params = RequestParams.verifyUserWalletParams(payInfo);
        return RxRequests.post(url, params);
    }

    /**
     * 获取英汉词典书籍ID
     */
    public static Single<Pair<String, Map<String, String>>> getEcDictBookId() throws UnsupportedEncodingException, JSONException {
        // The endpoint path is spelled with capital letters as getECDictBookID, unlike the Java
        // name.
        String url = ServerUrls.getApiUrl() + "/data/getECDictBookID";
        HashMap<String, String> params = RequestParams.ecDictBookIdParams();
        return RxRequests.post(url, params);
    }

    /**
     * 获取阅读器字体
     */
    public static Single<Pair<String, Map<String, String>>> getViewerFont() throws UnsupportedEncodingException, JSONException {
        // Font list for the reader, as a Single.
        String url = ServerUrls.getApiUrl() + "/data/getViewerFont";
        HashMap<String, String> params = RequestParams.viewerFontParams();
        return RxRequests.post(url, params);
    }

    /**
     * 批量分配荣誉
     */
    public static Single<Pair<String, Map<String, String>>> userAssignmentBp(List<PointRecord> records)
            throws UnsupportedEncodingException, JSONException {
        // The list of PointRecord is turned into form fields by assignmentBpParams. An empty list
        // is passed on as it is.
        String url = ServerUrls.getApiUrl() + "/data/userAssignmentBp";
        HashMap<String, String> params = RequestParams.assignmentBpParams(records);
        return RxRequests.post(url, params);
    }

    /**
     * 查询返利记录
     */
    public static void getRebateRecord(ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Rebate history, queued untagged with callback delivery.
        String url = ServerUrls.getApiUrl() + "/data/getRebateRecord";
        HashMap<String, String> params = RequestParams.rebateRecordParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    public static Single<Pair<String, Map<String, String>>> getCollectionCntList(int type)
            throws UnsupportedEncodingException, JSONException {
        // Collection counts for one type, returned as a Single.
        String url = ServerUrls.getApiUrl() + "/data/getCollectionCntList";
        HashMap<String, String> params = RequestParams.collectionCntListParams(type);
        return RxRequests.post(url, params);
    }

    /**
     * 获取充值币
     */
    public static void getRechargeCoin(ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Untagged callback request for the recharge-coin amount.
        String url = ServerUrls.getApiUrl() + "/data/getRechargeCoin";
        HashMap<String, String> params = RequestParams.rechargeCoinParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }


    /**
     * 获取mid
     */
    public static void getGuestUserId(String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Guest-id request. Errors reach the callback once; there is no resend branch.
        String url = ServerUrls.getApiUrl() + "/data/getGuestUserId";
        HashMap<String, String> params = RequestParams.guestUserIdParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     *  获取分类
     */
    public static Single<Pair<String, Map<String, String>>> getKindsCategory(String universityId, String orgId)
            throws UnsupportedEncodingException, JSONException {
        // MicroLib endpoints sit under /MicroLibData rather than /data.
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getKindsCategory";
        HashMap<String, String> params = RequestParams.kindsCategoryParams(universityId, orgId);
        return RxRequests.post(url, params);
    }

    /**
     *  获取微图书馆检索数据
     */
    public static Single<Pair<String, Map<String, String>>> getScSearchData(String universityID, String organizationID, String keyword, String category, String sorting)
            throws UnsupportedEncodingException, JSONException {
        // All five search arguments are strings and go to scSearchDataParams as they are.
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getScSearchData";
        HashMap<String, String> params = RequestParams.scSearchDataParams(universityID, organizationID, keyword, category, sorting);
        return RxRequests.post(url, params);
    }

    /**
     *  获取分组条目
     */
    public static void getGroupItem(String tag, ApiCallback callback, String organizationID, int mediaType, int pageIndex, String kindID, String kindType, String onDemand)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getGroupItem";
        // mediaType and pageIndex are turned into strings here, before the builder sees them.
        HashMap<String, String> params = RequestParams.groupItemParams(organizationID, String.valueOf(mediaType), String.valueOf(pageIndex), kindID, kindType, onDemand);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     *  发送微图书馆查询请求
     */
    public static void getSearchData(String tag, ApiCallback callback, String universityID, String organization, String keyword, int mediaType, int classify, int sortType)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getSearchData";
        // The three int arguments are turned into strings in the order mediaType, classify,
        // sortType.
        HashMap<String, String> params = RequestParams.searchDataParams(universityID, organization, keyword, String.valueOf(mediaType), String.valueOf(classify), String.valueOf(sortType));
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }


    /**
     *  发送微图书馆查询请求（加强型）
     */
    public static void getAdvSearchData(String tag, ApiCallback callback, String universityID, String organizationID, String category
            , int categoryID, int type, int sorting, String keyword)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getAdvSearchData";
        // categoryID, type and sorting are turned into strings; keyword goes last and unchanged.
        HashMap<String, String> params = RequestParams.advSearchDataParams(universityID, organizationID, category, String.valueOf(categoryID), String.valueOf(type), String.valueOf(sorting),keyword);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }


    /**
     * 获取符合条件的Item数据
     */
    public static void getMicroLibItem(String tag, ApiCallback callback, String itemID, String onDemand, int mediaType)
            throws UnsupportedEncodingException, JSONException {
        // The Java name says MicroLib, but the endpoint path is /MicroLibData/getItem.
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getItem";
        // mediaType stays an int here, unlike getGroupItem, which passes a string.
        HashMap<String, String> params = RequestParams.microLibItemParams(itemID, onDemand, mediaType);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);

        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取符合条件的页面布局数据
     */
    public static void getMicroLibPageData(String tag, String universityID, String organizationID, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Same path name as /data/getPageData, but under the MicroLib prefix.
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getPageData";
        HashMap<String, String> params = RequestParams.microLibPageDataParams(universityID, organizationID);
        ApiRequest request = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);

        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * 获取符合条件的MicroLib信息
     */
    public static void getMicroLibPage(String tag, String organizationID, String universityID, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getMicroLibPage";
        // The builder takes organizationID first, then universityID, the reverse of
        // getMicroLibPageData.
        HashMap<String, String> params = RequestParams.microLibPageParams(organizationID, universityID);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);

        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     *  获取分组卡片信息
     */
    public static Single<Pair<String, Map<String, String>>> getGroupCard(String organization, String userID, String searchText, String name, String boundedImg, String svg)
            throws UnsupportedEncodingException, JSONException {
        // Six string fields for the group card, as a Single.
        String url = ServerUrls.getApiUrl() + "/MicroLibData/getGroupCard";
        HashMap<String, String> params = RequestParams.groupCardParams(organization, userID, searchText, name, boundedImg, svg);
        return RxRequests.post(url, params);
    }

    /**
     * 获取指定地址的内容
     *
     * @return Observable
     */
    public static Single<String> fetchString(String url) {
        // GET of a full URL with no base prefix; the second argument to RxRequests.getString is
        // null.
        return RxRequests.getString(url, null);
    }

    public static Single<Pair<String, Map<String, String>>> fetchFromUrl(String url, String userId, String token) {
        // The caller supplies the whole URL; only the user id and token go in the form.
        HashMap<String, String> params = RequestParams.userTokenParams(userId, token);
        return RxRequests.post(url,params);
    }

    public static Single<Pair<String, Map<String, String>>> postJsonObject(
            String url, JSONObject data, String className, String id, String userId, String token) {
        // The JSONObject and its labels are flattened into form fields by jsonObjectParams before
        // posting.
        HashMap<String, String> params = RequestParams.jsonObjectParams(
                data, className, id, userId, token);
        return RxRequests.post(url, params);
    }

    public static Single<Pair<String, Map<String, String>>> fetchWithJsonArrays(
            String url, JSONArray array1, JSONArray array2) {
        // Both arrays go through jsonArraysParams into one form map.
        HashMap<String, String> params = RequestParams.jsonArraysParams(array1, array2);
        return RxRequests.post(url, params);
    }

    /**
     * 获取更多书籍信息
     *
     * @param callback 接口回调
     */
    public static void getMoreBookInfo(HashMap<String, String> first, HashMap<String, String> second, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getMoreBookInfo";
        // The two maps the caller supplies are merged into the form by moreBookInfoParams. The
        // request is untagged.
        HashMap<String, String> params = RequestParams.moreBookInfoParams(first, second);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取更多系列书籍信息
     *
     * @param callback 接口回调
     */
    public static void getMoreSeriesBookInfo(HashMap<String, String> first, HashMap<String, String> second, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Same pattern as getMoreBookInfo, with its own builder and endpoint.
        String url = ServerUrls.getApiUrl() + "/data/getMoreSeriesBookInfo";
        HashMap<String, String> params = RequestParams.moreSeriesBookInfoParams(first, second);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 保存宝宝信息
     */
    public static Single<Pair<String, Map<String, String>>> saveBabyInfo(BabyInfo babyInfo)
            throws UnsupportedEncodingException, JSONException {
        // Baby endpoints sit under /BabyData.
        String url = ServerUrls.getApiUrl() + "/BabyData/saveBabyInfo";
        HashMap<String, String> params = RequestParams.babyInfoParams(babyInfo);
        return RxRequests.post(url, params);
    }

    /**
     * 保存宝宝成长记录
     */
    public static Single<Pair<String, Map<String, String>>> saveBabyGrowthRecord(BabyGrowthRecord record, boolean isNew)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/BabyData/saveBabyGrowthRecord";
        // isNew is passed to the builder, which shapes the form for a new or an existing record.
        HashMap<String, String> params = RequestParams.babyGrowthRecordParams(record, isNew);
        return RxRequests.post(url, params);
    }

    /**
     * 删除宝宝成长记录
     */
    public static Single<Pair<String, Map<String, String>>> delBabyGrowthRecord(BabyGrowthRecord record)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/BabyData/delBabyGrowthRecord";
        // Delete uses its own builder from the same BabyGrowthRecord type.
        HashMap<String, String> params = RequestParams.delBabyGrowthRecordParams(record);
        return RxRequests.post(url, params);
    }

    /**
     * 获取宝宝信息和成长记录
     */
    public static Single<Pair<String, Map<String, String>>> getBabyInfoAndGrowthRecord()
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/BabyData/getBabyInfoAndGrowthRecord";
        // Info and growth records come back in one reply.
        HashMap<String, String> params = RequestParams.babyInfoAndGrowthRecordParams();
        return RxRequests.post(url, params);
    }

    /**
     * 保存卡片收藏
     */
    public static Single<Pair<String, Map<String, String>>> saveCardCollect(int cardId, int bookId, int type, int index, String content)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/saveCardCollect";
        // All five card-collect fields go to the builder; content is a string.
        HashMap<String, String> params = RequestParams.saveCardCollectParams(cardId, bookId, type, index, content);
        return RxRequests.post(url, params);
    }

    /**
     * 删除卡片收藏
     */
    public static Single<Pair<String, Map<String, String>>> delCardCollect(int cardId, int bookId)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/delCardCollect";
        // Delete is keyed by cardId and bookId only.
        HashMap<String, String> params = RequestParams.delCardCollectParams(cardId, bookId);
        return RxRequests.post(url, params);
    }

    /**
     * 获取卡片收藏列表
     */
    public static Single<Pair<String, Map<String, String>>> getCardCollectList(int type)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getCardCollectList";
        // Card collect list filtered by type.
        HashMap<String, String> params = RequestParams.cardCollectListParams(type);
        return RxRequests.post(url, params);
    }

    /** The card items of a course the user collected (the course card player's stored positions). */
    public static Single<Pair<String, Map<String, String>>> requestCardPositions(int courseId)
            throws UnsupportedEncodingException, JSONException {
        // Reuses the course-template form, so the only course field sent is the one
        // courseTemplateParams builds from courseId.
        return RxRequests.post(ServerUrls.getApiUrl() + "/data/getCourseCardCollect", RequestParams.courseTemplateParams(courseId));
    }

    /** The card resource a course lesson shows (its files under a base URL). */
    public static Single<Pair<String, Map<String, String>>> requestCardResource(String ownerId, String courseId, String userToken,
                                                                                String lessonType, String cardId, String resourceKey)
            throws UnsupportedEncodingException, JSONException {
        // All six string fields go to cardResourceParams; no session values are added here.
        return RxRequests.post(ServerUrls.getApiUrl() + "/data/getCourseCard",
                RequestParams.cardResourceParams(ownerId, courseId, userToken, lessonType, cardId, resourceKey));
    }

    /** Sends that the user finished the exam of a collected card item. */
    public static Single<Pair<String, Map<String, String>>> requestExamResult(int courseId, int resourceId)
            throws UnsupportedEncodingException, JSONException {
        // Starts from the course-template form and adds to that new map.
        HashMap<String, String> params = RequestParams.courseTemplateParams(courseId);
        // HashMap.put replaces any resource_id the builder may already have set.
        params.put("resource_id", String.valueOf(resourceId));
        return RxRequests.post(ServerUrls.getApiUrl() + "/data/saveCourseExamResult", params);
    }

    /** The collected items of a card resource, for one card item of a course. */
    public static Single<Pair<String, Map<String, String>>> requestChapters(int source, int courseId, int itemId, int cardId, int groupId)
            throws UnsupportedEncodingException, JSONException {
        // Same base as requestExamResult, with four more ids added as decimal strings.
        HashMap<String, String> params = RequestParams.courseTemplateParams(courseId);
        // Each put overwrites a key of the same name, so these values win over anything the
        // builder set.
        params.put("source", String.valueOf(source));
        params.put("item_id", String.valueOf(itemId));
        params.put("card_id", String.valueOf(cardId));
        params.put("group_id", String.valueOf(groupId));
        return RxRequests.post(ServerUrls.getApiUrl() + "/data/getCourseCardItems", params);
    }

    /**
     * 保存新闻点赞数
     *
     * @param callback 接口回调
     */
    public static void saveNewsLikeCnt(String tag, int newsId, ApiCallback callback, int likeCnt, int type)
            throws UnsupportedEncodingException, JSONException {
        // Like-count update. newsId, likeCnt and type go to the builder in that order.
        String url = ServerUrls.getApiUrl() + "/data/saveNewsLikeCnt";
        HashMap<String, String> params = RequestParams.newsLikeCntParams(newsId, likeCnt, type);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 关键字搜索
     *
     * @param callback 接口回调
     */
    public static void searchByKeyWord(String tag, String keyword, int type, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Keyword search with an optional tag, delivered through the callback.
        String url = ServerUrls.getApiUrl() + "/data/searchByKeyWord";
        HashMap<String, String> params = RequestParams.searchByKeyWordParams(keyword, type);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取支付订单信息，遇到证书问题时重新发送
     *
     * @param callback 接口回调
     */
    private static void getPayOrderInfo(String tag, int type, String objectId, int payType, int amount, int count, ApiCallback callback,
            String remark, int level, boolean renew, String extra) throws UnsupportedEncodingException, JSONException {
        // Shared by both public pay-order methods, so both resend and deliver the same way.
        String url = ServerUrls.getApiUrl() + "/data/getPayOrderInfo";
        HashMap<String, String> params = RequestParams.payOrderInfoParams(type, objectId, payType, amount, count, remark, level, renew, extra);
        // On failure, handleVolleyError tells the callback, unless it reports a resend.
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> {
            if (handleVolleyError(callback, error)) {
                try {
                    // Resends with every original argument. Failures here are only printed, not
                    // sent to AppLogger like the other resends.
                    getPayOrderInfo(tag, type, objectId, payType, amount, count, callback, remark, level, renew, extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    public static void requestPayOrderInfo(String tag, int type, int objectId, int payType, int amount, int count, ApiCallback callback,
            String remark, int level, boolean renew, String extra) throws UnsupportedEncodingException, JSONException {
        // Turns the int objectId into its decimal string, e.g. 42 becomes "42", then delegates.
        getPayOrderInfo(tag, type, String.valueOf(objectId), payType, amount, count, callback, remark, level, renew, extra);
    }

    public static void requestDefaultPayOrderInfo(int type, String objectId, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // Fixed defaults: no tag, payType 99, zero amount and count, empty remark, level 0, renew
        // false and null extra.
        getPayOrderInfo(null, type, objectId, 99, 0, 0, callback, "", 0, false, null);
    }

    /**
     * 同步书籍节点
     *
     * @param callback 接口回调
     */
    public static void syncBookNode(String first, String second, String third, String fourth, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/syncBookNode";
        // Four string fields for the book node, queued with no tag.
        HashMap<String, String> params = RequestParams.syncBookNodeParams(first, second, third, fourth);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 自动用户标签
     */
    public static Single<Pair<String, Map<String, String>>> autoUserTag(String userTag)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/autoUserTag";
        // The user tag string goes into the form as given.
        HashMap<String, String> params = RequestParams.autoUserTagParams(userTag);
        return RxRequests.post(url, params);
    }

    /**
     * 获取授课班级列表
     */
    public static Single<Pair<String, Map<String, String>>> teachClassList(String classId)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/teachClassList";
        // Class list for one classId.
        HashMap<String, String> params = RequestParams.teachClassListParams(classId);
        return RxRequests.post(url, params);
    }

    /**
     * 注销用户
     */
    public static Single<Pair<String, Map<String, String>>> cancelUser()
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/cancelUser";
        // Account cancellation; the form has no caller input.
        HashMap<String, String> params = RequestParams.cancelUserParams();
        return RxRequests.post(url, params);
    }

    /**
     * 获取统计访问方式
     */
    public static Single<Pair<String, Map<String, String>>> getStatAccessMethod()
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getStatAccessMethod";
        // Stats access method, as a Single.
        HashMap<String, String> params = RequestParams.statAccessMethodParams();
        return RxRequests.post(url, params);
    }

    /**
     * 获取统计配置
     */
    public static Single<Pair<String, Map<String, String>>> getStatConfig()
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getStatConfig";
        // Stats config, as a Single.
        HashMap<String, String> params = RequestParams.statConfigParams();
        return RxRequests.post(url, params);
    }

    /**
     * 获取分享链接
     *
     * @param callback 接口回调
     */
    public static void getShareUrl(boolean isApk, int type, int objectId, int bookId, int position, int siTokenV, String title, String link, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getShareUrl";
        // The builder gets position last, after title and link, not in the order this method
        // declares.
        HashMap<String, String> params = RequestParams.shareUrlParams(isApk, type, objectId, bookId, siTokenV, title, link, position);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取分类书籍
     */
    public static Single<Pair<String, Map<String, String>>> getCategoryBookObservable(int categoryId, int start, int limit, String time, int siTokenV, boolean flag)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getCategoryBook";
        // start and limit are passed through, so paging is the caller's job.
        HashMap<String, String> params = RequestParams.categoryBookParams(categoryId, start, limit, time, siTokenV, flag);
        return RxRequests.post(url, params);
    }

    /**
     * A page of a category channel's books (pages of CATEGORY_PAGE_SIZE, page 0 first). The
     * category book list takes the category id and the page window; the order type, keyword and
     * category type the channel keeps are not among its parameters.
     */
    public static Single<Pair<String, Map<String, String>>> getCategoryBooks(int categoryType, int categoryId, int orderType,
                                                                             String keyword, int page, boolean isCategory)
            throws UnsupportedEncodingException, JSONException {
        // Example: page 2 gives start 2 × 20 = 40 and limit 20, with an empty time, siTokenV 0 and
        // isCategory as the flag.
        return getCategoryBookObservable(categoryId, page * CATEGORY_PAGE_SIZE, CATEGORY_PAGE_SIZE, "", 0, isCategory);
    }

    /**
     * Used both as the start step and as the limit in getCategoryBooks.
     */
    public static final int CATEGORY_PAGE_SIZE = 20;

    /**
     * 获取分类书籍
     *
     * @param callback 接口回调
     */
    public static void getCategoryBook(int categoryId, int start, int limit, String time, int siTokenV, boolean flag, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getCategoryBook";
        // Same form as getCategoryBookObservable, delivered through the callback instead of a
        // Single.
        HashMap<String, String> params = RequestParams.categoryBookParams(categoryId, start, limit, time, siTokenV, flag);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取专辑列表
     *
     * @param callback 接口回调
     */
    public static void getSeriesBook(int start, String start_time, int limit, String end_time, int siTokenV, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getSeriesBook";
        // The builder takes start, start_time, limit, end_time and siTokenV in that order.
        HashMap<String, String> params = RequestParams.seriesBookParams(start, start_time, limit, end_time, siTokenV);
        ApiRequest request = new ApiRequest(Request.Method.POST, url,
                response -> deliverResponse(callback, response, params), error -> {
            handleVolleyError(callback, error);
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(request);
    }

    public static void getBookIdBySeries(String tag, ApiCallback callback, String seriesId)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getBookIdBySeries";
        // seriesId stays a string all the way to the form.
        HashMap<String, String> params = RequestParams.bookIdBySeriesParams(seriesId);
        ApiRequest request = new ApiRequest(Request.Method.POST, url,
                response -> deliverResponse(callback, response, params), error -> {
            handleVolleyError(callback, error);
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * 获取服务信息
     */
    public static Single<Pair<String, Map<String, String>>> getServiceInfo(int bookId, int onlyTryIn, int siTokenV)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getServiceInfo";
        // Uses serviceInfoObservableParams, not serviceInfoParams, so its form can differ from
        // getServiceInfoAsync.
        HashMap<String, String> params = RequestParams.serviceInfoObservableParams(bookId, onlyTryIn, siTokenV);
        return RxRequests.post(url, params);
    }

    public static void getServiceInfoAsync(int bookId, int onlyTryIn, int siTokenV, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getServiceInfo";
        // The callback form uses serviceInfoParams; it is queued with no tag.
        HashMap<String, String> params = RequestParams.serviceInfoParams(bookId, onlyTryIn, siTokenV);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取系列信息
     */
    public static Single<Pair<String, Map<String, String>>> getSeriesInfoRx(boolean isApk, int seriesID, String bid, int paraInt, String paraStr)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getSeriesInfo";
        // The last argument, true, is what sets this form apart from getSeriesInfo's.
        HashMap<String, String> params = RequestParams.seriesInfoParams(isApk, seriesID, bid, paraInt, paraStr, true);
        return RxRequests.post(url, params);
    }

    /**
     * 获取系列信息（使用当前会话的 mid 和 token）
     */
    public static Single<Pair<String, Map<String, String>>> fetchSeriesInfo(String student, String gradeID)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getSeriesInfo";
        // Reads the app's current session, which must be non-null, or this line throws before any
        // request is built.
        Session session = BaseApplication.instance.session;
        // The session's mid and token come from the session object, not from caller arguments.
        HashMap<String, String> params = RequestParams.studentSeriesInfoParams(student, gradeID, session.mid, session.token);
        return RxRequests.post(url, params);
    }

    /**
     * 获取系列信息
     *
     * @param callback 接口回调
     */
    public static void getSeriesInfo(boolean isApk, int seriesID, String bid, int paraInt, String paraStr, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getSeriesInfo";
        // Same builder as getSeriesInfoRx, but with false as the last argument.
        HashMap<String, String> params = RequestParams.seriesInfoParams(isApk, seriesID, bid, paraInt, paraStr, false);
        ApiRequest request = new ApiRequest(Request.Method.POST, url,
                response -> deliverResponse(callback, response, params), error -> {
            handleVolleyError(callback, error);
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * 获取系列信息（使用当前会话的 mid 和 token）
     */
    public static Single<Pair<String, Map<String, String>>> getSeriesInfoByUser(int seriesID, String bid)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getSeriesInfo";
        Session session = BaseApplication.instance.session;
        // session.mid and session.token go in the slots that getSeriesInfoRx fills with paraInt
        // and paraStr. The session must be non-null.
        HashMap<String, String> params = RequestParams.seriesInfoParams(false, seriesID, bid, session.mid,
                session.token, false);
        return RxRequests.post(url, params);
    }

    /**
     * 获取书籍列表
     *
     * @param callback 接口回调
     */
    public static void getBookInfo(boolean isApk, int orgID, String bookIDList, String bookType, int paraInt, String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getBookInfo";

        // orgID is passed after paraInt, later than its place in this method's own argument list,
        // and the flag is false.
        HashMap<String, String> params = RequestParams.bookInfoParams(
                isApk,
                bookIDList,
                bookType,
                paraInt,
                orgID,
                false
        );

        ApiRequest request = new ApiRequest(Request.Method.POST, url,
                response -> deliverResponse(callback, response, params), error -> {
            handleVolleyError(callback, error);
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * 获取书籍列表
     */
    public static Single<Pair<String, Map<String, String>>> getBookInfoWithFlag(boolean isApk, int orgID, String bookIDList, String bookType, int paraInt)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getBookInfo";
        // Same form as getBookInfo except that the last flag is true.
        HashMap<String, String> params = RequestParams.bookInfoParams(isApk, bookIDList, bookType, paraInt, orgID, true);
        return RxRequests.post(url, params);
    }

    /**
     * 获取书籍列表 （根据 id，bookType）
     *
     * @param bookID   book id
     * @param bookType book type
     * @param callback 接口回调
     */
    public static void getBookInfoById(int orgID, String bookID, String bookType, ApiCallback callback) {
        // Unlike most callback methods, this catches failures itself and does not declare them.
        try {
            String url = ServerUrls.getApiUrl() + "/data/getBookInfoById";

            HashMap<String, String> params = RequestParams.bookInfoByIdParams(orgID, bookID, bookType);

            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> {
                handleVolleyError(callback, error);
            }, params);
            BaseApplication.instance.addToRequestQueue(apiRequest);
        } catch (Exception e) {
            // A failure while building the form or the request is only logged by handleError; the
            // callback is not called.
            handleError(e);
        }
    }

    public static Single<Pair<String, Map<String, String>>> getBookInfoObservable(String orgID, String bookIDList, int originType, int platform, int venue) throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getBookInfo";
        // The first flag is fixed to true and the one before venue to false; orgID is a string in
        // this form.
        HashMap<String, String> params = RequestParams.bookInfoWithVenueParams(true, orgID, bookIDList, originType, platform, false,venue);
        return RxRequests.post(url, params);
    }

    /**
     * 获取有更新的item书籍列表
     *
     * @param userId   MID
     * @param token    token
     * @param orgID    org id
     * @param venue    venue
     * @param date     date
     * @param callback 接口回调
     */
    static void getUpdatedMediaBook(int userId, String token, int orgID, String venue, long date, ApiCallback callback) {
        // Same self-catching pattern as getBookInfoById; package-private, with no tag.
        try {
            String url = ServerUrls.getApiUrl() + "/data/getUpdatedMediaBook";

            HashMap<String, String> params = RequestParams.updatedMediaBookParams(userId, token, orgID, venue, date);

            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> {
                handleVolleyError(callback, error);
            }, params);
            BaseApplication.instance.addToRequestQueue(apiRequest);
        } catch (Exception e) {
            // Failures while building the request are logged and dropped; the callback hears
            // nothing.
            handleError(e);
        }
    }

    /**
     * 数据接口中心 获取邀请人
     *
     * @param userName 用户名
     * @param callback 接口回调
     */
    public static void getCanvasser(ApiCallback callback, String userName)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getCanvasser";
        // Referrer lookup by user name, queued untagged.
        HashMap<String, String> params = RequestParams.canvasserParams(userName);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 申请提现
     *
     * @param callback 接口回调
     */
    public static void doToCash(String userName, String promotionNumxf6, String promotionNums, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/doToCash";
        // Both promotion amounts are strings and go to doToCash's builder as they are.
        HashMap<String, String> params = RequestParams.doToCashParams(userName, promotionNumxf6, promotionNums);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取签到列表
     *
     * @param callback 接口回调
     */
    public static void getSignedList(String tag, int pageNum, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getSignedList";
        // Signed list by page number, with an optional tag.
        HashMap<String, String> params = RequestParams.signedListParams(pageNum);
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> deliverResponse(callback, response, params), error -> handleVolleyError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);

    }

    /**
     * 获取用户消费记录
     *
     * @param callback 接口回调
     */
    public static void getConsumptionRecord(String tag, ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/consumptionRecord";
        HashMap<String, String> params = RequestParams.consumptionRecordParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> {
            // Resends the same request when handleVolleyError reports true, as login does.
            if (handleVolleyError(callback, error)) {
                try {
                    getConsumptionRecord(tag, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }
        BaseApplication.instance.addToRequestQueue(apiRequest);
        doNothing();
    }

    /**
     * 获取用户消费记录(rx)
     */
    public static Single<Pair<String, Map<String, String>>> getConsumptionRecordObservable()
            throws UnsupportedEncodingException, JSONException {
        // Same form as getConsumptionRecord, but as a Single with no resend logic.
        String url = ServerUrls.getApiUrl() + "/data/consumptionRecord";
        HashMap<String, String> params = RequestParams.consumptionRecordParams();
        doNothing();
        return RxRequests.post(url, params);
    }

    /**
     * 获取公司信息
     *
     * @param callback 接口回调
     */
    public static void getCompanyInfo(ApiCallback callback)
            throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getCompanyInfo";
        // Company info, queued untagged, with delivery through the callback.
        HashMap<String, String> params = RequestParams.companyInfoParams();
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, response -> {
            deliverResponse(callback, response, params);
        }, error -> handleVolleyError(callback, error), params);
        BaseApplication.instance.addToRequestQueue(apiRequest);
    }

    /**
     * 获取会员卡列表(rx)
     */
    public static Single<Pair<String, Map<String, String>>> getVipCardGoods() throws UnsupportedEncodingException, JSONException {
        String url = ServerUrls.getApiUrl() + "/data/getVipCardGoods";
        // VIP card goods, as a Single.
        HashMap<String, String> params = RequestParams.vipCardGoodsParams();
        return RxRequests.post(url, params);
    }

    /**
     * 使用服务器返回的code，获取微信的access_token
     */
    public static void getWeixinAccessToken(String code, String AppId, String AppSecret, ApiCallback callback) {
        // This form is built inline rather than by RequestParams, because the endpoint is a
        // third-party OAuth URL and not the app's API base.
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", AppId);
        params.put("secret", AppSecret);
        params.put("code", code);
        // The grant type is fixed; only code, app id and secret vary.
        params.put("grant_type", "authorization_code");
        // POST is used here as well. The params map is also echoed back to the callback, so
        // the callback receives the app secret.
        ApiRequest request = new ApiRequest(Request.Method.POST,
                "https://api.weixin.qq.com/sns/oauth2/access_token",
                response -> deliverResponse(callback, response, params), error -> {
            handleVolleyError(callback, error);
        }, params);
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * 使用access_token和openid，获取微信的用户信息
     */
    public static void getWeixinUserInfo(String accessToken, String openId, ApiCallback callback) {
        // Access token and openid are the only fields. Nothing from the app's session is added.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        // POSTs to the WeChat userinfo URL, with no app base prefix.
        ApiRequest request = new ApiRequest(Request.Method.POST,
                "https://api.weixin.qq.com/sns/userinfo",
                response -> deliverResponse(callback, response, params), error -> {
            handleVolleyError(callback, error);
        }, params);
        BaseApplication.instance.addToRequestQueue(request);
    }

    /**
     * Returns whether a request was started. The Single result is not kept, which is why
     * CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    public static boolean thirdUserLogin(ThirdPartyRequest apiRequest, ApiCallback callback) {
        doNothing();
        // With no token nothing is sent, and the callback is not called on that path.
        if (apiRequest.getToken() != null) {
            // The URL is set on the caller's request object itself, so it stays changed after this
            // method returns.
            apiRequest.setUrl(ServerUrls.getApiUrl() + "/data/thirdUserlogin");
            // Subscribed with no scheduler set, unlike bindPn.
            RxRequests.execute(apiRequest)
                    .subscribe(stringMapPair -> {
                        callback.onSuccess(stringMapPair.first, stringMapPair.second);
                    }, callback::onError);
            // true only means the request was handed to RxRequests, not that it succeeded.
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("CheckResult")
    public static void bindPn(ApiCallback callback, String type, String openID)
            throws UnsupportedEncodingException, JSONException {
        doNothing();
        // The builder may return null, which the next check covers.
        ThirdPartyRequest apiRequest = RequestParams.bindPnRequest(type, openID);
        // Needs both a request object and a token to go on.
        if (apiRequest != null && apiRequest.getToken() != null) {
            // Like thirdUserLogin, this puts the full endpoint on the request object before
            // running it.
            apiRequest.setUrl(ServerUrls.getApiUrl() + "/data/bindPN");
            // 在 IO 线程请求，在主线程回调
            RxRequests.execute(apiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringMapPair -> {
                        callback.onSuccess(stringMapPair.first, stringMapPair.second);
                    }, callback::onError);
        } else {
            // Called at once on the current thread with a null error, so callbacks must accept
            // null.
            callback.onError(null);
        }
    }

    /**
     * callback must be non-null. The response body and the response headers are passed together.
     */
    private static void deliverResponse(ApiCallback callback, String response, HashMap<String, String> params) {
        // params is not used here. The headers come from ApiRequest.deliveredHeaders(), a static
        // call, not from this request's own reply.
        callback.onSuccess(response, ApiRequest.deliveredHeaders());
    }

    // -------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------
    /**
     * @return 0 表示无网络, 1 表示移动数据网络，2 表示 WiFi 网络
     */
    public static int getNetworkType() {
        // Uses the application context from BaseApplication.instance, so it works without an
        // Activity.
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.instance.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // A missing service is treated as no network.
        if (connectivityManager == null) {
            return 0;
        }

        // With no active network, such as airplane mode, the result is 0.
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni == null) {
            return 0;
        }

        // Only TYPE_WIFI maps to 2 and only TYPE_MOBILE to 1.
        int nt = ni.getType();
        if (nt == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else if (nt == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        } else {
            // Any other type, for example Ethernet or Bluetooth, is reported as 0, the same as no
            // network.
            return 0;
        }
    }
}
