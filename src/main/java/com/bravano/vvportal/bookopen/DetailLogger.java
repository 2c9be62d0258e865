package com.bravano.vvportal.bookopen;

import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.event.BookDetailEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequest;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Logs the details the response parser collects by id in pairs of maps: the book names and values of
 * a bought shelf, the series of those books, the companies of updated series, and the covers and
 * expiry times of series and books.
 */
public final class DetailLogger {
    private static final String TAG = "DetailLogger";

    private DetailLogger() {
    }

    /**
     * Whether the current member holds a purchase of the item (a purchase row for its id). When
     * providing, the answer is also kept on the scanned state. The check is logged with the item's
     * type and company.
     */
    public static boolean verifyItem(DbConnection db, int itemId, int itemType, int compyId, String compyIdentifier,
                                     String itemIdentifier, ExtState ext, boolean provide) {
        // With no current user nothing is queried and the item counts as not bought.
        UserInfo user = BaseApplication.instance.getCurrentUser();
        boolean bought = false;
        if (user != null) {
            Cursor cursor = db.query("purchase", new String[]{"id"}, "member_id =? AND id =?",
                    new String[]{String.valueOf(user.id), String.valueOf(itemId)}, null, null, null);
            // One matching row is enough; a null cursor counts as not bought.
            bought = cursor != null && cursor.moveToNext();
            db.closeCursor(cursor);
        }
        // ext is written only when provide is set and ext is not null; parseDetail passes null and
        // false, so only the return value matters there.
        if (provide && ext != null) {
            ext.purchased = bought;
        }
        AppLogger.log(TAG, "verify item " + itemId + " (" + itemIdentifier + ") type " + itemType + " company " + compyId
                + " (" + compyIdentifier + "): " + (bought ? "bought" : "not bought"));
        return bought;
    }

    /** Asks the server for a book's detail (getBookInfo, by its id and type) under the page's tag. */
    public static void requestDetail(boolean isApk, int bookType, String bookCode, String bookTitle, int bookId,
                                     String tag, ApiCallback callback) {
        AppLogger.log(TAG, "request detail " + bookId + " (" + bookCode + ") " + bookTitle);
        try {
            ApiRequests.getBookInfo(isApk, BaseApplication.instance.appInfo.companyId, String.valueOf(bookId),
                    String.valueOf(bookType), 0, tag, callback);
        } catch (Exception e) {
            // as getBookInfoById: a request that can't be built is logged, the callback not told
            ApiRequests.handleError(e);
        }
    }

    /**
     * Parses a detail answer off the main thread (called from the request's listener, whose response
     * headers decrypt it). The book is bought when the member holds a purchase of it (charge state 1).
     * A detail goes out as a BookDetailEvent with the tag; no detail as "detail_fail" plus the tag
     * with the worker flag. detailFlag is the parser's remote flag.
     */
    public static void parseDetail(String tag, int flag, String json, int userId, boolean detailFlag) {
        // The headers are read on the caller's thread, before the hand-off; the executor task only
        // uses this captured map.
        Map<String, String> headers = ApiRequest.deliveredHeaders();
        BaseApplication.instance.dbExecutor.execute(() -> {
            BookDetail detail = ResponseParser.loadAndCacheResult(new Pair<>(json, headers), detailFlag);
            // An answer that parses without a book counts as no detail and goes out as
            // "detail_fail".
            if (detail != null && detail.book != null) {
                DbConnection db = DatabaseManager.getInstance().openDatabase();
                try {
                    boolean bought = verifyItem(db, detail.book.id, detail.book.type, detail.book.companyId,
                            detail.book.companyIdentifier, detail.book.identifier, null, false);
                    // chargeState follows the local purchase table, so a book is shown bought only
                    // if this member's purchase row exists.
                    detail.book.chargeState = bought ? 1 : 0;
                } finally {
                    // Closed before the event is posted, so subscribers never run while this
                    // connection is open.
                    DatabaseManager.getInstance().closeDatabase();
                }
                AppLogger.log(TAG, "detail " + detail.book.id + " for user " + userId);
                EventBus.getDefault().post(new BookDetailEvent(tag, detail));
            } else {
                // The tag is appended to the action, so tag "p1" gives "detail_failp1"; a receiver
                // must register that exact string.
                Intent intent = new Intent("detail_fail" + tag);
                intent.putExtra("KEY_WORKER_FLAG", flag);
                BroadcastHelper.sendBroadcast(intent);
            }
        });
    }

    /**
     * Adds the book to the member's bookshelf (collect) or takes it off, then tells the page
     * ("detail_success" plus the tag, with the worker flag and IS_ADD) and the shelf.
     */
    public static void requestCollection(String tag, int flag, int userId, int itemId, int itemType, int companyId,
                                         String companyIdentifier, String itemIdentifier, boolean isAdd) {
        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                String[] args = {String.valueOf(userId), String.valueOf(itemId), String.valueOf(itemType)};
                // The row is always deleted first. Adding then leaves one row even if the item was
                // already on the shelf, and removing is the delete alone.
                db.delete("book_shelf", "member_id =? AND id =? AND type =?", args);
                if (isAdd) {
                    BookShelfDao.getInstance().addToShelf(db, userId, itemId, itemType);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                Intent fail = new Intent("detail_fail" + tag);
                fail.putExtra("KEY_WORKER_FLAG", flag);
                fail.putExtra("IS_ADD", isAdd);
                BroadcastHelper.sendBroadcast(fail);
                // On failure only the page hears, through "detail_fail" plus the tag; the shelf
                // broadcasts below are skipped, and finally still closes the database.
                return;
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
            // Success goes out after the database is closed: the page first, then the add or
            // remove with the item id, then "add_coll_to_bs", which is sent for a removal too.
            Intent done = new Intent("detail_success" + tag);
            done.putExtra("KEY_WORKER_FLAG", flag);
            done.putExtra("IS_ADD", isAdd);
            BroadcastHelper.sendBroadcast(done);
            Intent changed = new Intent(isAdd ? "book_detail_add_coll_success" : "book_detail_del_coll_success");
            changed.putExtra("KEY_DETAIL_ITEM_ID", itemId);
            BroadcastHelper.sendBroadcast(changed);
            BroadcastHelper.sendBroadcast(new Intent("add_coll_to_bs"));
        });
    }

    public static void logBookDetails(Map<String, String> keys, Map<String, String> values) {
        log("book", keys, values);
    }

    public static void logSeriesDetails(Map<String, String> keys, Map<String, String> values) {
        log("series", keys, values);
    }

    public static void logSeriesBooks(Map<String, String> companyIds, Map<String, String> companyIdentifiers) {
        log("series company", companyIds, companyIdentifiers);
    }

    public static void reportSeries(Map<String, String> covers, Map<String, String> expireTimes) {
        log("series expiry", covers, expireTimes);
    }

    public static void reportBooks(Map<String, String> covers, Map<String, String> expireTimes) {
        log("book expiry", covers, expireTimes);
    }

    // one line per id of the first map, with its entries in both maps
    private static void log(String what, Map<String, String> keys, Map<String, String> values) {
        // Ids found only in the second map are not logged; an id missing from the second map
        // prints "null".
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            AppLogger.log(TAG, what + " " + entry.getKey() + ": " + entry.getValue() + ", " + values.get(entry.getKey()));
        }
    }
}
