package com.bravano.vvportal.bookopen;

import android.database.Cursor;
import android.util.Log;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.UserInfo;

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
        UserInfo user = BaseApplication.instance.getCurrentUser();
        boolean bought = false;
        if (user != null) {
            Cursor cursor = db.query("purchase", new String[]{"id"}, "member_id =? AND id =?",
                    new String[]{String.valueOf(user.id), String.valueOf(itemId)}, null, null, null);
            bought = cursor != null && cursor.moveToNext();
            db.closeCursor(cursor);
        }
        if (provide && ext != null) {
            ext.purchased = bought;
        }
        Log.d(TAG, "verify item " + itemId + " (" + itemIdentifier + ") type " + itemType + " company " + compyId
                + " (" + compyIdentifier + "): " + (bought ? "bought" : "not bought"));
        return bought;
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
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            Log.d(TAG, what + " " + entry.getKey() + ": " + entry.getValue() + ", " + values.get(entry.getKey()));
        }
    }
}
