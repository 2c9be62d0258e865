package com.bravano.vvportal.bookopen;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ApiResult;
import com.bravano.vvportal.response2.ResponseParser;

import java.io.Serializable;
import java.util.Map;

/**
 * Runs user-profile requests on the app executor and reports their outcome as local broadcasts.
 */
public class UserInfoWorker {

    public static void submitEditInfo(final int type, final Object info) {
        BaseApplication.instance.executor.execute(new EditInfoTask(type, info));
    }

    /**
     * Parses and stores the server response off the main thread; any exception is turned into a
     * failure broadcast with error code 0.
     */
    static void requestEditInfo(final int flag, final String responseStr, final int type, final Map<String, String> h) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    sendEditInfoSuccessBroadcast(ResponseParser.syncUserInfo(dbConnection, responseStr, h), flag, type);
                } catch (Exception e) {
                    AppLogger.log(e);
                    sendEditInfoFailBroadcast(0, flag, type);
                } finally {
                    // Runs on success and on failure alike, so each open is matched by exactly one
                    // close.
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void requestLogout(final String url, final Map<String, String> h) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    ApiResult result = ResponseParser.requestLogout(dbConnection, url, h);
                    sendLogoutSuccessBroadcast(result);
                } catch (Exception e) {
                    AppLogger.log(e);
                    sendLogoutFailBroadcast(0);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void sendEditInfoSuccessBroadcast(Object result, int flag, int type) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("edit_info_success");
        // The result must be Serializable, or this cast throws inside the caller's try and the
        // caller then sends the failure broadcast instead.
        broadCastIntent.putExtra("KEY_WORKER_DATA", (Serializable) result);
        broadCastIntent.putExtra("KEY_WORKER_FLAG", flag);
        // Only flag 50, the edit-info flow, carries the edit type, so receivers can tell which
        // field was saved.
        if (flag == 50) {
            broadCastIntent.putExtra("KEY_WORKER_DATA_2", type);
        }

        BroadcastHelper.sendBroadcast(broadCastIntent);
    }

    public static void sendEditInfoFailBroadcast(int errorCode, int flag, int type) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("edit_info_fail");
        broadCastIntent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        broadCastIntent.putExtra("KEY_WORKER_FLAG", flag);
        if (flag == 50) {
            broadCastIntent.putExtra("KEY_WORKER_DATA_2", type);
        }

        BroadcastHelper.sendBroadcast(broadCastIntent);
    }

    private static void sendLogoutSuccessBroadcast(ApiResult result) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("setting_logout_success");
        broadCastIntent.putExtra("KEY_WORKER_DATA", result);
        BroadcastHelper.sendBroadcast(broadCastIntent);
    }

    private static void sendLogoutFailBroadcast(int errorCode) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("setting_logout_fail");
        // The failure code goes under the data key, not the error-code key that the edit
        // broadcasts use.
        broadCastIntent.putExtra("KEY_WORKER_DATA", errorCode);
        BroadcastHelper.sendBroadcast(broadCastIntent);
    }
}
