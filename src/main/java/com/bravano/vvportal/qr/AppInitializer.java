/*
 * Runs the app's start-up network work and reports each outcome as a local broadcast. Each action
 * is a fixed prefix followed by the caller's which tag, so a caller receives only its own results.
 * initAppIfNeeded throttles the app-info request made by initApplication, and a successful
 * response is written to the database by updateMemberInfo. Device registration runs
 * requestAppToken → registerDevice → registerMember, while loadMemberLocal either restores stored
 * members or falls back to loginDevice → applyMemberLogin. Requests and their parsing are queued
 * on BaseApplication's netExecutor, and each database step closes the shared DatabaseManager
 * connection in a finally block.
 */
package com.bravano.vvportal.qr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.UserSaver;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.event.LogoErrorEvent;
import com.bravano.vvportal.event.LogoPathEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.prefs.FunctionSettings;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.util.FileHashUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.UUID;

public final class AppInitializer {

    /**
     * A null or empty tag sends nothing, so app-info results go only to tagged callers.
     */
    private static void sendAppInfoFail(String which) {
        if (TextUtils.isEmpty(which)) return;
        Intent failIntent = new Intent("app_get_app_info_fail" + which);
        BroadcastHelper.sendBroadcast(failIntent);
    }

    private static void sendAppInfoSuccess(String which) {
        if (TextUtils.isEmpty(which)) return;
        Intent successIntent = new Intent("app_get_app_info_success" + which);
        BroadcastHelper.sendBroadcast(successIntent);
    }

    /**
     * This sender and the init senders below have no emptiness check, and Java concatenation turns
     * a null tag into the text null, e.g. APP_INIT_NET_FAILnull.
     */
    private static void sendInitNetFail(String which) {
        Intent intentFailNet = new Intent("APP_INIT_NET_FAIL" + which);
        BroadcastHelper.sendBroadcast(intentFailNet);
    }

    private static void sendInitServerFail(String which) {
        Intent intentFailServer = new Intent("APP_INIT_SERVER_FAIL" + which);
        BroadcastHelper.sendBroadcast(intentFailServer);
    }

    private static void sendInitTokenSuccess(String which) {
        Intent intentSuccess = new Intent("APP_INIT_TOKEN_SUCCESS" + which);
        BroadcastHelper.sendBroadcast(intentSuccess);
    }

    private static void sendInitMemberSuccess(String which) {
        Intent intentSuccess = new Intent("APP_INIT_MEMBER_SUCCESS" + which);
        BroadcastHelper.sendBroadcast(intentSuccess);
    }

    /**
     * Package-visible route to the private failure sender; initApplication's error callback uses
     * it.
     */
    static void notifyAppInfoFail(String which) {
        sendAppInfoFail(which);
    }

    /**
     * When isRole3 holds and mustFail is 0, the result is 5. Otherwise, when isRole5Value holds,
     * the result is Integer.MIN_VALUE, and any other id is returned unchanged. A role-3 id with a
     * nonzero mustFail falls through to the second test.
     */
    public static int adjustStatusCode(int enterpriseId, int mustFail) {
        if (RoleChecker.isRole3(enterpriseId) && mustFail == 0) {
            enterpriseId = 5;
        } else if (RoleChecker.isRole5Value(enterpriseId)) {
            enterpriseId = Integer.MIN_VALUE;
        }
        return enterpriseId;
    }

    /**
     * With no network, or when the stored app-info time is less than an hour old, this only
     * broadcasts app-info failure for which.
     */
    public static void initAppIfNeeded(String isFirstStart, String which) {
        if (!ApiRequests.isNetworkAvailable()) {
            sendAppInfoFail(which);
            return;
        }

        // A set flag13 skips the throttle for one call and is cleared, so the next call is
        // throttled again.
        if (FunctionSettings.isFlag13()) {
            FunctionSettings.setFlag13(false);
        } else {
            long old = AppSettings.getGetAppInfoTime();
            // Times are compared in seconds; for example, a stored 1000 and a current 4000 give
            // 3000, which is below 3600, so the request is skipped.
            long cur = System.currentTimeMillis() / 1000;
            long interval = cur - old;
            if (interval < 60 * 60) {
                sendAppInfoFail(which);
                return;
            }
        }
        initApplication(isFirstStart, which);
    }

    /**
     * Builds two random strings from the package name, a random UUID and the current milliseconds,
     * the second with a fixed suffix, and hashes both with FileHashUtil. The hashes go to
     * registerDevice with orgId as text. A null needSyncRoot or initApp ends the call without a
     * request.
     */
    public static void requestAppToken(final String needSyncRoot, final long orgId, final String initApp) {
        final String token1 = BaseApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis();
        final String str = BaseApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis()
                + "1475918356";
        String encryptToken1 = FileHashUtil.hash(token1);
        String encryptToken2 = FileHashUtil.hash(str);
        if (needSyncRoot == null || initApp == null) return;
        registerDevice(needSyncRoot, encryptToken1, encryptToken2, String.valueOf(orgId), initApp);
    }

    /**
     * Returns -1 when there is no current user, when the user is of account type two, or when no
     * current org is set.
     */
    public static int getCurrentEnterpriseId() {
        UserInfo userInfo = BaseApplication.instance.getCurrentUser();
        if (userInfo != null && !userInfo.isAccountTypeTwo()) {
            OrgBean orgBean = BaseApplication.instance.getCurrentOrg();
            if (orgBean == null) {
                return -1;
            } else {
                return orgBean.getEnterpriseId();
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns true only when stored members were consulted and at least one exists. Index 0
     * (login) is preferred over index 1 (visitor) as current user, and index 1 always becomes
     * visitorUser, even if null. A first start with both keys present, or an empty store with both
     * keys present, queues loginDevice instead.
     */
    public static boolean loadMemberLocal(DbConnection db, String needSyncRoot, final String initApp, final boolean isFirstStart) {
        // A null key always takes the stored path, because loginDevice is only called here with
        // both keys non-null.
        if (!isFirstStart || needSyncRoot == null || initApp == null) {
            UserInfo[] users = LocalDataStore.getInstance().getLoginAndVisitorMembers(db);
            if (users[0] != null || users[1] != null) {
                if (users[0] != null) {
                    BaseApplication.instance.setCurrentUser(users[0]);
                } else {
                    BaseApplication.instance.setCurrentUser(users[1]);
                }
                BaseApplication.instance.visitorUser = users[1];
                UserSaver.setLoggedIn(false);
                return true;
            } else {
                if (needSyncRoot != null && initApp != null) {
                    loginDevice(needSyncRoot, initApp);
                }
            }
        } else {
            loginDevice(needSyncRoot, initApp);
        }

        // Every false result clears the current org; when loginDevice was queued, its outcome
        // arrives later as a broadcast.
        BaseApplication.instance.setCurrentOrg(null);
        return false;
    }

    /**
     * parseAppInfo writes the response into the database. Success broadcasts app-info success and
     * sets UserSaver's logged-in flag to false, while a failed result or an exception broadcasts
     * failure.
     */
    private static void updateMemberInfo(final String response, final String which, Map<String, String> map) {
        BaseApplication.instance.netExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                if (ResponseParser.parseAppInfo(db, response, map).isSuccess()) {
                    sendAppInfoSuccess(which);
                    UserSaver.setLoggedIn(false);
                } else {
                    sendAppInfoFail(which);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendAppInfoFail(which);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Resolves subUrl to a stored share path on netExecutor and posts the result on the default
     * EventBus. A non-empty path is joined to appConfig.baseUrl with a slash, so base B and path p
     * give B/p. An empty or null path, or an exception, posts LogoErrorEvent(-1).
     */
    public static void loadLogoPath(final String subUrl) {
        BaseApplication.instance.netExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                String url = ResponseParser.getShareUrl(db, subUrl);
                if (!TextUtils.isEmpty(url)) {
                    url = BaseApplication.instance.appConfig.baseUrl + "/" + url;
                    EventBus.getDefault().post(new LogoPathEvent(url));
                } else {
                    EventBus.getDefault().post(new LogoErrorEvent(-1));
                }
            } catch (Exception e) {
                EventBus.getDefault().post(new LogoErrorEvent(-1));
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The parsed user becomes the current user, and visitorUser is read back from getCurrentUser.
     * Success or server failure is then decided from getCurrentUser, not from the parse result
     * directly.
     */
    private static void applyMemberLogin(final String response, final String which, Map<String, String> map) {
        BaseApplication.instance.netExecutor.execute(() -> {

            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                UserInfo userInfo = ResponseParser.parseUserInfo(db, response, map);
                if (userInfo != null) {
                    // the new guest has no member row for parseUserInfo to update: stored here, a
                    // later start finds it (loadMemberLocal)
                    LocalDataStore.getInstance().insertMember(db, userInfo);
                }
                BaseApplication.instance.setCurrentUser(userInfo);
                BaseApplication.instance.visitorUser = BaseApplication.instance.getCurrentUser();

                UserInfo curUser = BaseApplication.instance.getCurrentUser();
                if (curUser == null) {
                    sendInitServerFail(which);
                } else {
                    sendInitMemberSuccess(which);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitServerFail(which);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * initAppConfig stores configuration from the token response together with both tokens and
     * orgId. Only a result of 1 sets setNotVersion22(true) and broadcasts token success under
     * initApp; any other value or an exception broadcasts server failure.
     */
    private static void registerMember(Map<String, String> map, final String response, final String token1, final String token2, final String orgId, final String initApp) {
        BaseApplication.instance.netExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                int res = ResponseParser.initAppConfig(db, map, response, token1, token2, orgId);
                if (res == 1) {
                    AppSettings.setNotVersion22(true);
                    sendInitTokenSuccess(initApp);
                } else {
                    sendInitServerFail(initApp);
                }

            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitServerFail(initApp);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Checks the network again inside the task and passes token2 before token1 to setToken. A
     * response goes to registerMember, which queues its own netExecutor task. A request error, no
     * network, or an exception while starting the request is each reported as a network failure.
     */
    private static void registerDevice(String needSyncRoot, final String token1, final String token2, final String orgId, final String initApp) {
        final String which = initApp;
        BaseApplication.instance.netExecutor.execute(() -> {
            try {
                if (ApiRequests.isNetworkAvailable()) {
                    ApiCallback callback = new ApiCallback() {

                        @Override
                        public void onSuccess(String response, Map<String, String> map) {
                            registerMember(map, response, token1, token2, orgId, initApp);
                        }

                        @Override
                        public void onError(Throwable error) {
                            AppLogger.logError(error);
                            sendInitNetFail(which);
                        }
                    };
                    ApiRequests.setToken(token2, token1, needSyncRoot, callback);
                } else {
                    sendInitNetFail(which);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitNetFail(which);
            }
        });
    }

    /**
     * Same flow as registerDevice, but requests a guest user id for needSyncRoot and hands the
     * response to applyMemberLogin.
     */
    private static void loginDevice(String needSyncRoot, final String initApp) {
        final String which = initApp;
        BaseApplication.instance.netExecutor.execute(() -> {
            try {
                if (ApiRequests.isNetworkAvailable()) {
                    ApiCallback callback = new ApiCallback() {
                        @Override
                        public void onSuccess(String response, Map<String, String> map) {
                            applyMemberLogin(response, initApp, map);
                        }

                        @Override
                        public void onError(Throwable error) {
                            AppLogger.logError(error);
                            sendInitNetFail(which);
                        }
                    };
                    ApiRequests.getGuestUserId(needSyncRoot, callback);
                } else {
                    sendInitNetFail(which);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitNetFail(which);
            }
        });
    }

    /**
     * Queues two independent netExecutor tasks with no order between them. The first requests app
     * info, sending the response to updateMemberInfo or reporting failure to which. The second
     * fetches the statistics config, and only the first task reports to which.
     */
    @SuppressLint("CheckResult")
    public static void initApplication(final String isFirstStart, final String which) {
        BaseApplication.instance.netExecutor.execute(() -> {
            try {
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> map) {
                        updateMemberInfo(response, which, map);
                    }

                    @Override
                    public void onError(Throwable error) {
                        notifyAppInfoFail(which);
                    }
                };
                ApiRequests.getAppInfo(isFirstStart, callback);
            } catch (Exception e) {
                AppLogger.logError(e);
                sendAppInfoFail(which);
            }
        });
        BaseApplication.instance.netExecutor.execute(() -> {
            try {
                // Only a non-null pair is saved, so an error reaching this callback is dropped
                // without a broadcast.
                ApiRequests.getStatConfig().subscribe((pair, error) -> {
                    if (pair != null) {
                        ResponseParser.saveStatisticConfig(pair);
                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }
}
