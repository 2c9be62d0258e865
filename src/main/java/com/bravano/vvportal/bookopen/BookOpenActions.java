package com.bravano.vvportal.bookopen;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.Map;

/** The shelf screen's background jobs; each answers the shelf with a "bs_success"/"bs_fail" broadcast or a callback. */
public class BookOpenActions {

    private BookOpenActions() {
    }

    /**
     * Worker 72 (the shelf cell's buy button on an item not in hand): the item's order through the
     * app's pay request. Once the server has it paid the purchase completes (PayHelper.completeOrder)
     * and the shelf hears success, else failure; either with the worker flag, the item's id and type.
     */
    public static void startWorker(int flag, int id, int type, int userId) {
        // The intent starts as failure and only a paid order turns it into "bs_success", so every
        // other outcome (request error, parse exception, null order, other pay status) reports
        // failure with the same flag, id and type extras.
        Intent intent = new Intent("bs_fail");
        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_BOOKSHELF_ITEM_ID", id);
        intent.putExtra("KEY_BOOKSHELF_TYPE", type);
        try {
            ApiRequests.requestDefaultPayOrderInfo(type, String.valueOf(id), new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // Parsing and completing the order use the database, so they run on the
                    // database executor rather than on the callback's thread.
                    BaseApplication.instance.dbExecutor.execute(() -> {
                        DbConnection db = DatabaseManager.getInstance().openDatabase();
                        try {
                            OrderInfo order = ResponseParser.parseOrder(db, response, id, null, type, BaseApplication.instance.appInfo.companyId,
                                    "", userId, null, null, null, null, null, 0, headers, "", 1, false, null);
                            // Only payStatus 2 completes the purchase; any other status, or no
                            // order, leaves the failure action.
                            if (order != null && order.payStatus == 2) {
                                PayHelper.completeOrder(db, order);
                                intent.setAction("bs_success");
                            }
                        } catch (Exception e) {
                            AppLogger.log(e);
                        } finally {
                            // Runs on every path, a parse exception included, so each openDatabase
                            // is paired with one close.
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        // Sent once per response and only after the database is closed, whether
                        // the order completed or not.
                        BroadcastHelper.sendBroadcast(intent);
                    });
                }

                @Override
                public void onError(Throwable error) {
                    BroadcastHelper.sendBroadcast(intent);
                }
            });
        } catch (Exception e) {
            // A request that cannot even be sent still answers the shelf with failure, so the
            // shelf is not left waiting.
            AppLogger.log(e);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /** The shelf items' update check: the server here offers none, so it finishes at once (done runs on the main thread). */
    public static void requestItemUpdate(String tag, Runnable done, ArrayList<ShelfItem> items) {
        // Posted rather than run in place, so done always runs on the main thread and only after
        // this call has returned.
        new Handler(Looper.getMainLooper()).post(done);
    }

    /**
     * The user's purchase records from the server onto the shelf (ResponseParser.syncRecords puts
     * the bought books and series there); done runs on the main thread when it is over, either way.
     */
    public static void requestRecordUpdate(String tag, Runnable done) {
        // Every path ends in exactly one main.post(done): success after the records are stored, a
        // server error, or a request that could not be sent.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            ApiRequests.getConsumptionRecord(tag, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    BaseApplication.instance.dbExecutor.execute(() -> {
                        DbConnection db = DatabaseManager.getInstance().openDatabase();
                        try {
                            // the records come as they are, unciphered (syncRecords parses them directly)
                            ResponseParser.syncRecords(db, response, BaseApplication.instance.getCurrentUser().id);
                        } catch (Exception e) {
                            AppLogger.log(e);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        // Posted after the database is closed, so done runs only once syncRecords
                        // has finished or failed.
                        main.post(done);
                    });
                }

                @Override
                public void onError(Throwable error) {
                    main.post(done);
                }
            });
        } catch (Exception e) {
            AppLogger.log(e);
            main.post(done);
        }
    }
}
