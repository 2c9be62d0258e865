package com.bravano.vvportal.database.dao2;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import android.text.TextUtils;

import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;
import java.util.Map;

/**
 * Series rows (series, one per series_id, with its book id list), content rows (book, one per id
 * and type) and the access (purchase period) records of items (access, one per record id).
 */
public class BookDao {

    private BookDao() {
    }

    private static volatile BookDao instance;

    public static BookDao getInstance() {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao();
                }
            }
        }
        return instance;
    }

    /**
     * Upsert keyed by the seriesId argument, not series.id. series_sell_status and series_book_id
     * are not in cv, so an update keeps their stored values.
     */
    public void insertSeries(DbConnection db, int seriesId, Series series) {
        ContentValues cv = new ContentValues();
        cv.put("series_identifier", series.identifier);
        cv.put("series_company_id", series.companyId);
        cv.put("series_company_identifier", series.companyIdentifier);
        cv.put("series_name", series.name);
        cv.put("series_short_name", series.shortName);
        cv.put("series_type", series.type);
        cv.put("series_cover", series.coverUrl);
        cv.put("series_current_price", series.price);
        cv.put("series_original_price", series.originalPrice);
        cv.put("series_url", series.url);
        cv.put("series_channel_cover", series.channelCover);
        cv.put("series_thumb", series.thumbUrl);
        cv.put("update_time", series.time);
        cv.put("series_intro", series.intro);
        cv.put("series_page_id", series.pageId);
        cv.put("cover_show_status", series.coverShowStatus);
        String[] args = new String[]{String.valueOf(seriesId)};
        if (db.update("series", cv, "series_id =?", args) == 0) {
            cv.put("series_id", seriesId);
            db.insert("series", null, cv);
        }
    }

    /** The stored sell status of the series (series_sell_status), or 0 when it is not stored. */
    public int getSeriesStatus(DbConnection db, int seriesId) {
        // 0 also stands for "not stored", so a stored status of 0 cannot be told apart from a
        // missing row.
        int status = 0;
        Cursor cursor = db.query("series", new String[]{"series_sell_status"}, "series_id =?",
                new String[]{String.valueOf(seriesId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            status = cursor.getInt(0);
        }
        db.closeCursor(cursor);
        return status;
    }

    /** Stores the access record in cv, which the caller hands in to be filled. */
    public void insertAccess(DbConnection db, ContentValues cv, AccessInfo info) {
        // Keys the caller already put in cv are written along with these.
        cv.put("item_id", info.itemId);
        cv.put("type", info.type);
        cv.put("use_period_status", info.usePeriodStatus);
        cv.put("use_period", info.usePeriod);
        cv.put("pre_sale_start", info.preSaleStart);
        cv.put("pre_sale_end", info.preSaleEnd);
        cv.put("is_active", info.isActive);
        cv.put("sales_start_time", info.salesStartTime);
        cv.put("sales_stop_time", info.salesStopTime);
        cv.put("sales_price", info.salesPrice);
        cv.put("price_real", info.priceReal);
        String[] args = new String[]{String.valueOf(info.id)};
        // Keyed by the record id; id joins cv only on the insert path.
        if (db.update("access", cv, "id =?", args) == 0) {
            cv.put("id", info.id);
            db.insert("access", null, cv);
        }
    }

    /** Stores the series' book ids, comma-separated, in its row. */
    public void saveSeriesBook(DbConnection db, int seriesId, Series series) {
        ContentValues cv = new ContentValues();
        // Example: bookIds [12, 15, 20] becomes "12,15,20". bookIds must not be null (saveSeries
        // checks this). This only updates, so a series with no stored row gets nothing.
        cv.put("series_book_id", TextUtils.join(",", series.bookIds));
        db.update("series", cv, "series_id =?", new String[]{String.valueOf(seriesId)});
    }

    /** Stores a parsed content entry (a book or a series) under its id and type. */
    public void save(DbConnection db, int type, BannerItem item) {
        ContentValues cv = new ContentValues();
        cv.put("name", item.name);
        cv.put("cover_url", item.coverUrl);
        cv.put("update_time", item.time);
        // Only a BookItem sets charge_type. A series row keeps its stored value, or takes the
        // column default on insert.
        if (item instanceof BookItem) cv.put("charge_type", ((BookItem) item).chargeType);
        // The key is the pair (book_id, type), so one id can have a separate row for each type.
        String[] args = new String[]{String.valueOf(item.id), String.valueOf(type)};
        if (db.update("book", cv, "book_id =? AND type =?", args) == 0) {
            cv.put("book_id", item.id);
            cv.put("type", type);
            db.insert("book", null, cv);
        }
    }

    /** Writes the book's name, cover and time over every stored row of that book id. */
    public void updateBook(DbConnection db, int bookId, BookItem book) {
        ContentValues cv = new ContentValues();
        cv.put("name", book.name);
        cv.put("cover_url", book.coverUrl);
        cv.put("update_time", book.time);
        db.update("book", cv, "book_id =?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Drops the purchases an older version stored (up to 2.19); the next purchase sync stores them
     * again (ResponseParser.syncRecords, which sets AppSettings' version219Stuff to 2).
     */
    public void clearLegacyRows(DbConnection db) {
        db.delete("purchase", null, null);
    }

    /**
     * Picks the bought items that are new or renewed (no stored purchase of the buyer, or another
     * expire time than stored) and puts them in the maps by id: books (type 1) with their name and
     * end time, series (type 2) with their identifier and end time.
     */
    public void splitBuyItems(DbConnection db, Map<String, String> bookNames, Map<String, String> bookEndTimes,
                              Map<String, String> seriesIdentifiers, Map<String, String> seriesEndTimes,
                              ArrayList<PurchaseItem> items) {
        for (PurchaseItem item : items) {
            // One query per item, keyed by the buyer (source), the item id and the type.
            Cursor cursor = db.query("purchase", new String[]{"expire_time"}, "member_id =? AND id =? AND type =?",
                    new String[]{String.valueOf(item.source), String.valueOf(item.id), String.valueOf(item.type)},
                    null, null, null);
            // An item is skipped only when a row exists and its expire_time equals endTime. A
            // missing row or a null cursor counts as new or renewed.
            boolean unchanged = cursor != null && cursor.moveToNext() && cursor.getLong(0) == item.endTime;
            // Closed before the continue, so skipped items leave no cursor open.
            db.closeCursor(cursor);
            if (unchanged) {
                continue;
            }
            // Map keys are the item id as text; a later item with the same id overwrites the
            // earlier one. Types other than 1 and 2 go into no map.
            String id = String.valueOf(item.id);
            if (item.type == 1) {
                bookNames.put(id, item.vipName);
                bookEndTimes.put(id, String.valueOf(item.endTime));
            } else if (item.type == 2) {
                seriesIdentifiers.put(id, item.identifier);
                seriesEndTimes.put(id, String.valueOf(item.endTime));
            }
        }
    }

    /** The identifiers of the books whose extended information is stored (book_extend). */
    public ArrayList<String> getIdentifierList(DbConnection db) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = db.query("book_extend", new String[]{"book_identifier"}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        db.closeCursor(cursor);
        return list;
    }

    /** Stores an order the server created (pay_order, one per order number) until it is paid or dropped. */
    public void saveOrder(DbConnection db, OrderInfo order) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", order.userId);
        cv.put("item_id", order.itemId);
        cv.put("item_type", order.itemType);
        // An order without access info stores period_id 0; deleteFailedOrder must then be given
        // periodId 0 to match it.
        cv.put("period_id", order.accessInfo != null ? order.accessInfo.id : 0);
        cv.put("period_type", order.periodType);
        cv.put("company_id", order.companyId);
        cv.put("company_identifier", order.companyIdentifier);
        cv.put("name", order.bookName);
        cv.put("total_price", order.totalPrice);
        cv.put("pay_type", order.payType);
        cv.put("pay_status", order.payStatus);
        cv.put("order_state", order.orderState);
        cv.put("time", order.timeStamp);
        String[] args = new String[]{order.orderNo};
        // Keyed by order_no, the same key deleteOrder and updateOrderStatus match on; order_no
        // joins cv only for the insert.
        if (db.update("pay_order", cv, "order_no =?", args) == 0) {
            cv.put("order_no", order.orderNo);
            db.insert("pay_order", null, cv);
        }
    }

    public void deleteOrder(DbConnection db, OrderInfo order) {
        db.delete("pay_order", "order_no =?", new String[]{order.orderNo});
    }

    /** Sets the stored order's state (4: paid with the pay service, waiting for the server). */
    public void updateOrderStatus(DbConnection db, OrderInfo order, int state) {
        ContentValues cv = new ContentValues();
        cv.put("order_state", state);
        db.update("pay_order", cv, "order_no =?", new String[]{order.orderNo});
    }

    /** Removes the user's stored order of the item and period whose creation failed. */
    public void deleteFailedOrder(DbConnection db, int userId, int itemId, int periodId, int itemType) {
        // All four values must match the stored row, including period_id 0 for an order saved
        // without access info.
        db.delete("pay_order", "user_id =? AND item_id =? AND period_id =? AND item_type =?",
                new String[]{String.valueOf(userId), String.valueOf(itemId), String.valueOf(periodId), String.valueOf(itemType)});
    }

    /** Whether the user has a stored order that is not finished (finished orders are removed). */
    public boolean hasUnfinishedOrder(DbConnection db, int userId) {
        // Any stored row of the user counts; pay_status and order_state are not checked.
        Cursor cursor = db.query("pay_order", new String[]{"order_no"}, "user_id =?",
                new String[]{String.valueOf(userId)}, null, null, null);
        boolean found = cursor != null && cursor.moveToNext();
        db.closeCursor(cursor);
        return found;
    }

    /** The current user's purchase state of a goods entry: 2 when a purchase of that period is stored, else 1. */
    public int getPurchaseState(DbConnection db, int periodId) {
        // With no current user, member id 0 is looked up instead.
        UserInfo user = BaseApplication.instance.getCurrentUser();
        Cursor cursor = db.query("purchase", new String[]{"id"}, "member_id =? AND period_id =?",
                new String[]{String.valueOf(user != null ? user.id : 0), String.valueOf(periodId)}, null, null, null);
        boolean bought = cursor != null && cursor.moveToNext();
        db.closeCursor(cursor);
        return bought ? 2 : 1;
    }

    /** The current user's stored purchases (purchase rows with the bought item's name), newest period end first. */
    public ArrayList<PurchaseItem> getPurchases(DbConnection db, CourseDbConnection cdb) {
        ArrayList<PurchaseItem> list = new ArrayList<>();
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return list;
        }
        // The LEFT JOIN keeps purchases that have no book row. A purchase matches a book only when
        // both book_id and type are equal.
        Cursor c = db.rawQuery("SELECT p.*, b.name FROM purchase AS p LEFT JOIN book AS b ON b.book_id = p.id AND b.type = p.type"
                + " WHERE p.member_id =? ORDER BY p.expire_time DESC", new String[]{String.valueOf(user.id)});
        while (c != null && c.moveToNext()) {
            // Only id, type, name, cover and expire_time come from the row; the buyer is the
            // current user, and every other field takes 0, null or false.
            list.add(new PurchaseItem(c.getInt(c.getColumnIndex("id")), null, 0, null, 0, c.getInt(c.getColumnIndex("type")),
                    user.id, 0, c.getString(c.getColumnIndex("name")), 0, c.getString(c.getColumnIndex("cover")), null, null, 0, null,
                    0, 0, c.getLong(c.getColumnIndex("expire_time")), null, false, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        }
        db.closeCursor(c);
        return list;
    }

    /**
     * The member's purchase records of one item (its type and id) bought in the company, as the
     * purchase sync stored them (UserSession.savePurchaseRecord).
     */
    public ArrayList<PurchaseItem> queryPurchaseRecords(DbConnection db, int memberId, int type, int id, int buyCompanyId) {
        ArrayList<PurchaseItem> list = new ArrayList<>();
        Cursor c = db.query("purchase", null, "member_id =? AND type =? AND id =? AND buy_company_id =?",
                new String[]{String.valueOf(memberId), String.valueOf(type), String.valueOf(id), String.valueOf(buyCompanyId)},
                null, null, "buy_time DESC");
        while (c != null && c.moveToNext()) {
            // out_of_date becomes true only when it is stored as 1.
            list.add(new PurchaseItem(c.getInt(c.getColumnIndex("id")), null, 0, null, c.getInt(c.getColumnIndex("buy_company_id")),
                    c.getInt(c.getColumnIndex("type")), c.getInt(c.getColumnIndex("member_id")), 0, c.getString(c.getColumnIndex("name")),
                    0, c.getString(c.getColumnIndex("cover")), null, null, 0, null, c.getLong(c.getColumnIndex("buy_time")),
                    c.getLong(c.getColumnIndex("start_time")), c.getLong(c.getColumnIndex("expire_time")), null,
                    c.getInt(c.getColumnIndex("out_of_date")) == 1, 0, c.getString(c.getColumnIndex("lesson_id")),
                    c.getInt(c.getColumnIndex("buy_type")), c.getDouble(c.getColumnIndex("price")),
                    c.getInt(c.getColumnIndex("team_buying_status")), c.getInt(c.getColumnIndex("team_status")),
                    c.getDouble(c.getColumnIndex("team_price")), 0, c.getInt(c.getColumnIndex("team_total")),
                    c.getLong(c.getColumnIndex("team_end")), 0, c.getInt(c.getColumnIndex("team_cnt")),
                    c.getInt(c.getColumnIndex("is_active"))));
        }
        db.closeCursor(c);
        return list;
    }
}
