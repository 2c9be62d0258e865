/*
 * Runs purchase-related syncs on the application executor and reports each result by a broadcast
 * with a fixed action: the buy list goes through syncRecords, and a channel page through
 * parseChannelPage with fixed page arguments. Every path closes the connections it opened in
 * finally.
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

public class PurchaseWorker {

    /**
     * Package-visible entry for other classes here; it sends the same plain intent as
     * broadcastAction.
     */
    static void broadcastFailure(String action) {
        broadcastAction(action);
    }

    private static void broadcastAction(String action) {
        BroadcastHelper.sendBroadcast(new Intent(action));
    }

    private static void broadcastSuccess(String action) {
        BroadcastHelper.sendBroadcast(new Intent(action));
    }

    public static void fetchBuyList(final String key, final int courseId) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    // syncRecords returns a code where only 1 means success; any other code and
                    // any exception send get_buy_list_fail.
                    int errorCode = ResponseParser.syncRecords(dbConnection, key, courseId);
                    if (1 == errorCode) {
                        broadcastSuccess("get_buy_list_success");
                    } else {
                        broadcastFailure("get_buy_list_fail");
                    }
                } catch (Exception e) {
                    AppLogger.log(e);
                    broadcastFailure("get_buy_list_fail");
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void fetchPageData(final String url) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection cDbConnection = CourseDbHolder.getInstance().openDatabase();
            try {
                // The url argument is passed where the parser takes the response text, with page
                // type 8, page id 5 and the other arguments fixed. A first value of 1 sends the
                // success broadcast and then a general data-changed notice.
                if (((Integer) ResponseParser.parseChannelPage(dbConnection, cDbConnection, url, 8, 5, 1475918356, 0, "", -1).first).intValue() == 1) {
                    broadcastSuccess("get_page_data_success");
                    BroadcastHelper.sendDataChanged();
                } else {
                    broadcastAction("get_page_data_fail");
                }
            } catch (Exception e) {
                AppLogger.log(e);
                broadcastAction("get_page_data_fail");
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }
}
