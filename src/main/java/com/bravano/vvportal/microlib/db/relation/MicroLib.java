package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * Request times of the micro-library APIs (micro_api_time), one per two ids, an extra integer and
 * string parameter, and the API id; ApiRequests.isCacheStaleFull compares them with its window.
 */
public class MicroLib {

    private MicroLib() {
    }

    private static volatile MicroLib instance;

    public static MicroLib getInstance() {
        if (instance == null) {
            synchronized (MicroLib.class) {
                if (instance == null) {
                    instance = new MicroLib();
                }
            }
        }
        return instance;
    }

    /**
     * All five columns form the key. paraStr is bound as text, so the same string must be passed
     * on every call.
     */
    private static final String WHERE = "first_id =? AND second_id =? AND para_integer =? AND para_str =? AND api_id =?";

    private static String[] whereArgs(int firstId, int secondId, int paraInteger, String paraStr, int apiId) {
        // The ints are turned into strings for binding, in the same order as the placeholders in
        // WHERE.
        return new String[]{String.valueOf(firstId), String.valueOf(secondId), String.valueOf(paraInteger), paraStr, String.valueOf(apiId)};
    }

    /** The stored request time, or 0 when this request has not been recorded. */
    public long getApiTime(int firstId, int secondId, int paraInteger, String paraStr, int apiId) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // 0 is the epoch, earlier than any recorded time.
        long time = 0;
        Cursor cursor = db.query("micro_api_time", new String[]{"time"}, WHERE,
                whereArgs(firstId, secondId, paraInteger, paraStr, apiId), null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            time = cursor.getLong(0);
        }
        db.closeCursor(cursor);
        DatabaseManager.getInstance().closeDatabase();
        return time;
    }

    /** Records now as the request time of a channel page of a category. */
    public void saveChannelRequestTime(int firstId, int secondId, int paraInteger, String paraStr, int apiId) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        String[] args = whereArgs(firstId, secondId, paraInteger, paraStr, apiId);
        ContentValues cv = new ContentValues();
        // Milliseconds since the epoch, taken from the device clock.
        cv.put("time", System.currentTimeMillis());
        // Update first. Only when no row matched are the key columns added and a row inserted, so
        // each key keeps one row.
        if (db.update("micro_api_time", cv, WHERE, args) == 0) {
            cv.put("first_id", firstId);
            cv.put("second_id", secondId);
            cv.put("para_integer", paraInteger);
            cv.put("para_str", paraStr);
            cv.put("api_id", apiId);
            db.insert("micro_api_time", null, cv);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Records now as the time a library's categories were loaded. */
    public void saveLoadState(int firstId, int secondId, int paraInteger, String paraStr, int apiId) {
        // Same table and key as a channel request. The two are told apart only by the ids and
        // apiId the caller passes.
        saveChannelRequestTime(firstId, secondId, paraInteger, paraStr, apiId);
    }
}
