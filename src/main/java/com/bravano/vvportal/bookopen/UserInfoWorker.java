/*
 * Runs user-info requests off the calling thread and reports by broadcasts or EventBus. An edit
 * goes submitEditInfo, EditInfoTask, ApiRequests.saveUserInfo, EditInfoCallback, then
 * requestEditInfo, which stores the answer and broadcasts edit_info_success or edit_info_fail.
 * Logout parsing broadcasts setting_logout_success or setting_logout_fail. Message loading takes
 * two steps: sendRequest posts a WorkerResultEvent, and its receiver passes the answer to
 * handleResult, which stores the messages and broadcasts.
 */
package com.bravano.vvportal.bookopen;

import android.content.Intent;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ApiResult;
import com.bravano.vvportal.response2.ResponseParser;

import java.io.Serializable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInfoWorker {

    public static void submitEditInfo(final int type, final Object info) {
        // The task itself calls the API and, through EditInfoCallback, comes back to
        // requestEditInfo.
        BaseApplication.instance.executor.execute(new EditInfoTask(type, info));
    }

    /**
     * Called with flag 50 by EditInfoCallback; the parsed result is sent as is, and an exception
     * becomes a failure with error code 0.
     */
    static void requestEditInfo(final int flag, final String responseStr, final int type, final Map<String, String> headers) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    // The database opened here is closed in finally, after the broadcast has been
                    // sent.
                    sendEditInfoSuccessBroadcast(ResponseParser.syncUserInfo(dbConnection, responseStr, headers), flag, type);
                } catch (Exception e) {
                    AppLogger.log(e);
                    sendEditInfoFailBroadcast(0, flag, type);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void requestLogout(final String response, final Map<String, String> headers) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    ApiResult result = ResponseParser.requestLogout(dbConnection, response, headers);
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
        broadCastIntent.putExtra("KEY_WORKER_DATA", (Serializable) result);
        broadCastIntent.putExtra("KEY_WORKER_FLAG", flag);
        // Only flag 50 adds the edit type under KEY_WORKER_DATA_2, so receivers of other flags
        // find no type there. The result must be Serializable; in requestEditInfo a failing cast
        // is caught and sent as the failure instead.
        if (flag == 50) {
            broadCastIntent.putExtra("KEY_WORKER_DATA_2", type);
        }

        BroadcastHelper.sendBroadcast(broadCastIntent);
    }

    public static void sendEditInfoFailBroadcast(int errorCode, int flag, int type) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("edit_info_fail");
        // Same flag rule as the success broadcast; every call in these classes passes error code
        // 0.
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
        // The error code goes under KEY_WORKER_DATA, the same key that carries the ApiResult on
        // success, not under KEY_WORKER_ERROR_CODE.
        broadCastIntent.putExtra("KEY_WORKER_DATA", errorCode);
        BroadcastHelper.sendBroadcast(broadCastIntent);
    }

    /**
     * Sends a request the "Me" page makes for its user; 83 asks for the user's messages since the
     * last stored message time. The answer (or the failure) is posted as a WorkerResultEvent with
     * the user, tag and user type it was sent for, and the page hands it back to handleResult.
     */
    public static void sendRequest(boolean async, final int userId, final String tag, boolean withTag,
                                   final int requestType, boolean microLib, final int userType) {
        // Any request type but 83 returns at once with no event posted.
        if (requestType != 83) return;
        try {
            // The tag goes to the server only when withTag is set, but the posted event always
            // carries it. A success event holds the response and headers as a Pair; an error, or
            // an exception thrown while sending, posts an event with success false and null data.
            ApiRequests.getMessage(withTag ? tag : null, 0, AppSettings.getMsgTime(userId), new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    EventBus.getDefault().post(new WorkerResultEvent(requestType, true, new Pair<>(response, headers),
                            userId, tag, userType));
                }

                @Override
                public void onError(Throwable error) {
                    EventBus.getDefault().post(new WorkerResultEvent(requestType, false, null, userId, tag, userType));
                }
            });
        } catch (Exception e) {
            AppLogger.log(e);
            EventBus.getDefault().post(new WorkerResultEvent(requestType, false, null, userId, tag, userType));
        }
    }

    /**
     * Stores the messages of a type-83 answer and tells the "Me" page by the
     * personal_message_personal_success (or _fail) broadcast, on which it counts them again.
     */
    public static void handleResult(final Pair<String, Map<String, String>> response, final int requestType,
                                    final int userId, String tag, int userType) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            // The action starts as the failure and changes only after decryption and saving both
            // succeed.
            String action = "personal_message_personal_fail";
            try {
                // response must not be null: second holds the headers used to decrypt first, the
                // body.
                String body = ResponseParser.decryptResponse(response.second, response.first);
                ResponseParser.saveRecordsList(db, courseDb, body, true, userId, 0);
                action = "personal_message_personal_success";
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
            // Sent only after both connections are closed in finally.
            BroadcastHelper.sendBroadcast(new Intent(action));
        });
    }

    /**
     * Handles the answer of a "Me" page request; 80 is the user info, which becomes the current
     * user (and the personal_user_info_success broadcast), or personal_user_info_fail.
     */
    public static void parseResponse(final int requestType, final String response, final Map<String, String> headers) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            boolean ok = false;
            try {
                // ok is true only when the parsed code is 1; a thrown exception leaves it false.
                ok = ResponseParser.syncUserInfo(db, response, headers).code == 1;
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
            // Only the failure is broadcast from here; a code of 1 sends nothing from this method.
            if (!ok) {
                BroadcastHelper.sendBroadcast(new Intent("personal_user_info_fail"));
            }
        });
    }
}
