/*
 * Parses a list-loading response into the main and course databases on the executor and reports
 * the outcome by a broadcast whose action ends with the caller's suffix, so each screen can listen
 * for its own result.
 */
package com.bravano.vvportal.bookopen;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ResponseParser;

import java.io.Serializable;

public class MoreWorker {

    public static void loadMore(final String suffix, final String response) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();
            try {
                // The parsed result must be Serializable; a failing cast here is caught below and
                // becomes the failure broadcast.
                sendMoreSuccessBroadcast(ResponseParser.parseBooks(dbConnection, courseDbConnection, response), suffix);
            } catch (Exception e) {
                AppLogger.log(e);
                sendMoreFailBroadcast(0, suffix);
            } finally {
                // Both connections are closed in finally, so each open is matched on success and
                // on failure.
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    private static void sendMoreFailBroadcast(int errorCode, String suffix) {
        // The suffix is appended as is, so a null suffix gives the action more_failnull.
        Intent broadCastIntent = new Intent("more_fail" + suffix);
        broadCastIntent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        BroadcastHelper.sendBroadcast(broadCastIntent);
    }

    private static void sendMoreSuccessBroadcast(Object result, String suffix) {
        Intent broadCastIntent = new Intent("more_success" + suffix);
        broadCastIntent.putExtra("KEY_WORKER_DATA", (Serializable) result);
        BroadcastHelper.sendBroadcast(broadCastIntent);
    }
}
