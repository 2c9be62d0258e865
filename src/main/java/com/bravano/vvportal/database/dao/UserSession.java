package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.qr.ItemTypes;

import java.util.ArrayList;

/**
 * Stores the signed-in user as the logged-in member row, on its own connection, and the user's
 * purchases (purchase: one row per member, entry id and type, 1 series and 2 book).
 */
public class UserSession {

    /**
     * Only static helpers; no instances.
     */
    private UserSession() {
    }

    /** The source (book) whose question bank was loaded last. */
    private static int currentSourceId;

    /**
     * Kept for later question bank calls; only the last value set is held.
     */
    public static void setCurrentSourceId(int sourceId) {
        currentSourceId = sourceId;
    }

    public static void saveUser(UserInfo userInfo) {
        // Every openDatabase here is paired with closeDatabase on the same manager.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        LocalDataStore.getInstance().saveLoggedInMember(db, userInfo);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Returned by savePurchase when the purchase was not stored before. */
    private static final long NEW_RECORD = -66666L;

    /**
     * Stores the purchase period of one entry for the member. Returns NEW_RECORD for a new row,
     * otherwise the expire time the row had before this save. The extra text and flag the callers
     * pass (null, false) are not kept.
     */
    public static long savePurchase(DbConnection db, int memberId, int id, int type, int periodId, long expireTime,
                                    String cover, String extra, boolean flag) {
        // The same key arguments serve both the lookup and the update below.
        String[] args = new String[]{String.valueOf(memberId), String.valueOf(id), String.valueOf(type)};
        Cursor cursor = db.query("purchase", new String[]{"expire_time"}, "member_id =? AND id =? AND type =?",
                args, null, null, null);
        long previous = NEW_RECORD;
        // Only the first matching row is read; its expire time becomes the return value.
        if (cursor != null && cursor.moveToNext()) {
            previous = cursor.getLong(0);
        }
        // The cursor is closed before the write.
        db.closeCursor(cursor);
        ContentValues cv = new ContentValues();
        cv.put("period_id", periodId);
        cv.put("expire_time", expireTime);
        cv.put("cover", cover);
        // The key columns are written only for a new row; an update leaves them as stored.
        if (previous == NEW_RECORD) {
            cv.put("member_id", memberId);
            cv.put("id", id);
            cv.put("type", type);
            db.insert("purchase", null, cv);
        } else {
            db.update("purchase", cv, "member_id =? AND id =? AND type =?", args);
        }
        return previous;
    }

    /**
     * Stores what the purchase record page lists of a bought item (name, price, buy time, period,
     * part or whole, team buying) on its purchase row, which savePurchase has written.
     */
    public static void savePurchaseRecord(DbConnection db, PurchaseItem item) {
        ContentValues cv = new ContentValues();
        cv.put("buy_company_id", item.buyCompanyId);
        cv.put("name", item.vipName);
        cv.put("price", item.price);
        cv.put("buy_time", item.buyTimestamp);
        cv.put("start_time", item.startTime);
        // The stored flag is the inverse of valid: a valid item gets out_of_date 0.
        cv.put("out_of_date", item.valid ? 0 : 1);
        cv.put("buy_type", item.buyType);
        cv.put("lesson_id", item.lessonId);
        cv.put("is_active", item.active);
        cv.put("team_buying_status", item.teamBuyingStatus);
        cv.put("team_status", item.teamStatus);
        cv.put("team_price", item.teamPrice);
        cv.put("team_total", item.teamSize);
        cv.put("team_end", item.teamDeadline);
        cv.put("team_cnt", item.teamJoined);
        // item.source is matched as the member id; no row is written if savePurchase has not
        // stored this key.
        db.update("purchase", cv, "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(item.source), String.valueOf(item.id), String.valueOf(item.type)});
    }

    /**
     * After a paid order: records the bought item for the member (under its normalised type, as the
     * purchase sync stores it; its period type as the period, no end known until the purchase
     * records come) and, when asked, tells the lists that purchases changed. The company and extra
     * text are not kept.
     */
    public static void refresh(DbConnection db, int memberId, int itemId, int itemType, int companyId,
                               String companyIdentifier, int periodType, String extra, boolean notify) {
        // The expire time is 0 until the purchase records bring the real end.
        savePurchase(db, memberId, itemId, ItemTypes.normalizeType(itemType), periodType, 0L, null, extra, false);
        if (notify) {
            BroadcastHelper.notifyPurchaseChanged();
        }
    }

    /** Keeps a searched keyword in the search history (search_record); a repeated keyword becomes the newest. */
    public static void addSearchHistory(String keyword) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Deleting first keeps one row per keyword, carrying the latest time.
        db.delete("search_record", "keyword =?", new String[]{keyword});
        ContentValues cv = new ContentValues();
        cv.put("keyword", keyword);
        cv.put("time", System.currentTimeMillis());
        db.insert("search_record", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    public static void clearSearchHistory() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        db.delete("search_record", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Keeps the number of books loaded for a category (type 2: a group, category_new) or a child category (type 1, category_child_new). */
    public static void saveCategoryBookCount(DbConnection db, int categoryId, int type, int count) {
        ContentValues cv = new ContentValues();
        cv.put("category_book_count", count);
        // Only type 2 goes to category_new; any other type updates category_child_new.
        if (type == 2) {
            db.update("category_new", cv, "category_id =?", new String[]{String.valueOf(categoryId)});
        } else {
            db.update("category_child_new", cv, "category_child_id =?", new String[]{String.valueOf(categoryId)});
        }
    }

    /** Takes the items off the user's shelf (book_shelf), in one go. */
    public static void deleteItems(ArrayList<ShelfItem> items) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // All the items are removed on one connection, opened and closed around the call.
        BookShelfDao.getInstance().removeBooks(db, items);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** The shelved series shows no "new books" mark any more (BookShelfDao.resetAddBookCount). */
    public static void clearSeriesFlag(int seriesId) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        BookShelfDao.getInstance().resetAddBookCount(db, seriesId);
        DatabaseManager.getInstance().closeDatabase();
    }
}
