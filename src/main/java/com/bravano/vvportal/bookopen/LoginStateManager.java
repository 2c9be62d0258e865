/*
 * Reads and changes the app's login state, which lives on BaseApplication.instance: the current
 * user, the visitor user, the viewer-login flags and the current download id. The type checks read
 * the current user's type and all return false with no application or no user. requestLogin parses
 * a login response on the executor and reports by EventBus; notifyLoginSuccess and
 * notifyLogoutSuccess tell the rest of the app by broadcast and EventBus, cancelling any running
 * download first, and update reloads the current user from the database.
 */
package com.bravano.vvportal.bookopen;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.event.LogoutEvent;
import com.bravano.vvportal.event.ViewerLoginEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginSuccessEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.events.PlayerEvent;
import com.bravano.vvportal.response2.ApiResult;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginStateManager {
    public static boolean isUserTypeThree() {
        return BaseApplication.instance != null && BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().type == 3;
    }

    public static boolean isUserTypeOther() {
        // True for any type other than 1, 2 and 3, for example 0 or 4; false when no user is set.
        return BaseApplication.instance != null && BaseApplication.instance.getCurrentUser() != null && (BaseApplication.instance.getCurrentUser().type != 2 && BaseApplication.instance.getCurrentUser().type != 3 && BaseApplication.instance.getCurrentUser().type != 1);
    }

    public static boolean isUserTypeOne() {
        return BaseApplication.instance != null && BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().type == 1;
    }

    public static boolean isUserTypeTwo() {
        return BaseApplication.instance != null && BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().type == 2;
    }

    private static void postLoginFailEvent() {
        // The failure carries a fresh ApiResult(0), not a parsed result.
        LoginFailEvent event = new LoginFailEvent(new ApiResult(0));
        EventBus.getDefault().post(event);
    }

    private static void postLoginEvent(ApiResult result, String account, String passWord) {
        LoginSuccessEvent event = new LoginSuccessEvent(result);
        event.account = account;
        event.password = passWord;
        EventBus.getDefault().post(event);
    }

    /**
     * Runs on the application executor; the database opened here is closed in finally whether
     * parsing succeeds or throws. A thrown exception turns into a LoginFailEvent, a parsed result
     * of any code into a LoginSuccessEvent that also carries the account and password.
     */
    public static void requestLogin(final Map<String, String> headers, final String response, final String account, final String password) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    ApiResult result = ResponseParser.requestUserUpdate(dbConnection, response, headers);
                    postLoginEvent(result, account, password);
                } catch (Exception e) {
                    AppLogger.log(e);
                    postLoginFailEvent();
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void notifyLoginSuccess() {
        if (BaseApplication.instance != null) {
            Intent broadCastIntent = new Intent();
            // An id above zero marks a download in progress, which is cancelled before the login
            // is announced.
            if (BaseApplication.instance.currentDownloadId > 0) {
                DownloadDispatcher.cancelDownload(BaseApplication.instance.currentDownloadId);
            }
            // Both branches clear viewerLoginRequested; viewerLoginDone ends true only when the
            // viewer asked for the login, which also gets the extra ViewerLoginEvent.
            if (BaseApplication.instance.viewerLoginRequested) {
                broadCastIntent.setAction("viewer_login_notify");
                BaseApplication.instance.viewerLoginDone = true;
                BaseApplication.instance.viewerLoginRequested = false;
                EventBus.getDefault().post(new ViewerLoginEvent());
            } else {
                broadCastIntent.setAction("global_login_notify");
                BaseApplication.instance.viewerLoginDone = false;
                BaseApplication.instance.viewerLoginRequested = false;
            }

            // The broadcast and PlayerEvent are sent in either branch, but nothing at all happens
            // when the application instance is null.
            BroadcastHelper.sendBroadcast(broadCastIntent);
            EventBus.getDefault().post(new PlayerEvent());
        }
    }

    public static void notifyLogoutSuccess() {
        if (BaseApplication.instance != null) {
            if (BaseApplication.instance.currentDownloadId > 0) {
                DownloadDispatcher.cancelDownload(BaseApplication.instance.currentDownloadId);
            }
        }

        // Unlike notifyLoginSuccess, the broadcast and LogoutEvent go out even when the
        // application instance is null.
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("logout_success");
        BroadcastHelper.sendBroadcast(broadCastIntent);
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * Reads the login state again (after a logout, a kick or a cancelled account): the current
     * user becomes the stored logged-in member, else the device's visitor, else none.
     */
    public static void update() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            UserInfo[] users = LocalDataStore.getInstance().getLoginAndVisitorMembers(db);
            // Index 0 holds the logged-in member and index 1 the visitor, either may be null; if
            // the lookup throws, the current and visitor users stay as they were.
            BaseApplication.instance.setCurrentUser(users[0] != null ? users[0] : users[1]);
            BaseApplication.instance.visitorUser = users[1];
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The current user's sign-in is gone: it has no token. */
    public static boolean isTokenInvalid() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // False when there is no current user at all; an empty or null token counts as invalid.
        return user != null && TextUtils.isEmpty(user.token);
    }

    /** No member is stored any more, not even the visitor: the device has to sign in again. */
    public static boolean isKickedOut() {
        return BaseApplication.instance.getCurrentUser() == null;
    }
}
