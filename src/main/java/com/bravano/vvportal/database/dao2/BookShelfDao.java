/*
 * Manages book_shelf rows, which are keyed by member_id, id and type. The queries here use type 1
 * for books and type 2 for series. Several methods read the signed-in user from BaseApplication
 * and do nothing when there is none; the others take a member id directly. copyShelfToMember calls
 * isOnShelf to avoid duplicating entries. addSeriesUpdate joins the shelf with series and passes
 * the decision to CourseCardRepository.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.ShelfItem;

import java.util.ArrayList;

public class BookShelfDao {
    private static volatile BookShelfDao instance = null;

    private BookShelfDao() {
    }

    public static BookShelfDao getInstance() {
        if (instance == null) {
            synchronized (BookShelfDao.class) {
                if (instance == null) {
                    instance = new BookShelfDao();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes only type 1 rows of the current user. The args array is built once and only its id
     * slot changes for each item. An empty list, or no signed-in user, deletes nothing.
     */
    public void removeBooks(DbConnection conn, ArrayList<ShelfItem> items) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            String[] args = new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), "", String.valueOf(1)};
            for (ShelfItem item : items) {
                args[1] = String.valueOf(item.content.id);
                conn.delete("book_shelf", "member_id =? AND id =? AND type =?", args);
            }
        }
    }

    /**
     * Adds a row with order_no 0 and the current time in milliseconds, and returns what
     * conn.insert reports. Nothing here checks for an existing entry, so isOnShelf is the way to
     * avoid duplicates.
     */
    public long addToShelf(DbConnection conn, int userId, int id, int type) {
        ContentValues values = new ContentValues();
        values.put("member_id", userId);
        values.put("id", id);
        values.put("type", type);
        values.put("add_time", System.currentTimeMillis());
        values.put("order_no", 0);
        return conn.insert("book_shelf", "id", values);
    }

    /**
     * Copies each shelf row of fromId to toId and keeps its add_time, order_no and
     * item_add_book_count. Rows whose id and type are already on toId's shelf are skipped.
     * Example: if fromId has (5, type 1) and (7, type 2) and toId already has (5, type 1), only
     * (7, type 2) is inserted.
     */
    public void copyShelfToMember(DbConnection conn, int fromId, int toId) {

        Cursor c = conn.query("book_shelf", null, "member_id =?", new String[]{String.valueOf(fromId)}, null, null, null);

        if (c != null) {

            // One ContentValues is reused for every copied row; insertRow clears it each time.
            ContentValues values = new ContentValues();

            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                int type = c.getInt(c.getColumnIndex("type"));

                if (isOnShelf(conn, id, type, toId) != 1) {
                    long time = c.getLong(c.getColumnIndex("add_time"));
                    int orderNo = c.getInt(c.getColumnIndex("order_no"));
                    int itemAddBookCount = c.getInt(c.getColumnIndex("item_add_book_count"));
                    insertRow(conn, values, toId, id, type, time, orderNo, itemAddBookCount);
                }
            }

            c.close();
        }
    }

    private void insertRow(DbConnection conn, ContentValues values, int userId, int id, int type, long addTime, int orderNo, int itemAddBookCount) {
        // Clearing first stops keys left from the previous row from leaking into this insert.
        values.clear();
        values.put("member_id", userId);
        values.put("id", id);
        values.put("type", type);
        values.put("add_time", addTime);
        values.put("order_no", orderNo);
        values.put("item_add_book_count", itemAddBookCount);

        conn.insert("book_shelf", "id", values);
    }

    /**
     * Returns false when there is no user, when the series is not on the user's shelf, or when it
     * has an empty series_identifier. Otherwise the result comes from
     * CourseCardRepository.checkSeriesUpdate.
     */
    public boolean addSeriesUpdate(DbConnection conn, int seriesId, String updateContent, boolean isDownloaded) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            Cursor cursor = conn.rawQuery("SELECT bs.item_add_book_count,s.series_book_id,s.series_identifier" +
                    " FROM book_shelf AS bs" +
                    " INNER JOIN series AS s ON bs.id = s.series_id" +
                    " WHERE bs.member_id =? AND bs.type =? AND bs.id =?", new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(2), String.valueOf(seriesId)});
            String seriesBookId = "";
            String seriesIdentifier = "";
            if (cursor != null) {
                // If several joined rows match, the values from the last row win.
                while (cursor.moveToNext()) {
                    seriesBookId = cursor.getString(cursor.getColumnIndex("series_book_id"));
                    seriesIdentifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
                }
            }
            conn.closeCursor(cursor);

            // TextUtils.isEmpty is also true for null, so a null identifier from the cursor skips
            // the update check as well.
            if (!TextUtils.isEmpty(seriesIdentifier)) {
                return CourseCardRepository.getInstance().checkSeriesUpdate(conn, seriesId, updateContent, seriesBookId, isDownloaded);
            }
        }
        return false;
    }

    /**
     * Returns 1 when at least one row matches member, id and type, and 0 otherwise, including when
     * the cursor is null.
     */
    public int isOnShelf(DbConnection conn, int id, int type, int memberId) {
        int result = 0;

        String[] params = {String.valueOf(memberId), String.valueOf(id), String.valueOf(type)};
        Cursor c = conn.query("book_shelf", new String[]{"id"}, "member_id =? AND id =? AND type =?", params, null, null, null);

        if (c != null && c.getCount() != 0) {
            result = 1;
        }

        conn.closeCursor(c);

        return result;
    }

    /**
     * Zeroes item_add_book_count on the current user's type 2 row for this series. Without a
     * signed-in user it does nothing.
     */
    public void resetAddBookCount(DbConnection conn, int seriesId) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            ContentValues values = new ContentValues();
            values.put("item_add_book_count", 0);
            conn.update("book_shelf", values, "member_id =? AND type =? AND id =?", new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(2), String.valueOf(seriesId)});
        }
    }

}
