package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import android.text.TextUtils;

import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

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
        if (db.update("access", cv, "id =?", args) == 0) {
            cv.put("id", info.id);
            db.insert("access", null, cv);
        }
    }

    /** Stores the series' book ids, comma-separated, in its row. */
    public void saveSeriesBook(DbConnection db, int seriesId, Series series) {
        ContentValues cv = new ContentValues();
        cv.put("series_book_id", TextUtils.join(",", series.bookIds));
        db.update("series", cv, "series_id =?", new String[]{String.valueOf(seriesId)});
    }

    /** Stores a parsed content entry (a book or a series) under its id and type. */
    public void save(DbConnection db, int type, BannerItem item) {
        ContentValues cv = new ContentValues();
        cv.put("name", item.name);
        cv.put("cover_url", item.coverUrl);
        cv.put("update_time", item.time);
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
}
