package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.WebItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Services (service, one per service id and type) and their web items (web_item, one per web url
 * id, with its read state); the book lists of shelved series; a user's record entries (book_entry).
 */
public class CourseCardRepository {

    private CourseCardRepository() {
    }

    private static volatile CourseCardRepository instance;

    public static CourseCardRepository getInstance() {
        if (instance == null) {
            synchronized (CourseCardRepository.class) {
                if (instance == null) {
                    instance = new CourseCardRepository();
                }
            }
        }
        return instance;
    }

    private static String[] serviceArgs(int serviceId, int serviceType) {
        return new String[]{String.valueOf(serviceId), String.valueOf(serviceType)};
    }

    private static boolean exists(DbConnection db, String table, int serviceId, int serviceType, String extra) {
        Cursor cursor = db.query(table, new String[]{"service_id"},
                "service_id =? AND service_type =?" + extra, serviceArgs(serviceId, serviceType), null, null, null);
        boolean found = cursor != null && cursor.moveToNext();
        db.closeCursor(cursor);
        return found;
    }

    public boolean hasService(DbConnection db, int serviceId, int serviceType) {
        return exists(db, "service", serviceId, serviceType, "");
    }

    /** Whether a web item of this service has been read. */
    public boolean isServiceRead(DbConnection db, int serviceId, int serviceType) {
        return exists(db, "web_item", serviceId, serviceType, " AND read = 1");
    }

    /** Writes the item's fields into cv, which the caller hands in, over the service's row. */
    public void updateService(DbConnection db, int month, ContentValues cv, ServiceItem item) {
        cv.put("month", month);
        cv.put("title", item.title);
        cv.put("last_refresh", item.lastRefresh);
        cv.put("description", item.description);
        cv.put("cover_url", item.coverUrl);
        cv.put("year", item.year);
        db.update("service", cv, "service_id =? AND service_type =?", serviceArgs(item.serviceId, item.serviceType));
    }

    /**
     * Stores each service of a classification (kept in the month column, the slot its caller's
     * ServiceItem carries it in), replacing a stored row of the same service.
     */
    public void saveServices(DbConnection db, List<ServiceItem> items, int serviceClassifyId) {
        for (ServiceItem item : items) {
            ContentValues cv = new ContentValues();
            if (!hasService(db, item.serviceId, item.serviceType)) {
                cv.put("service_id", item.serviceId);
                cv.put("service_type", item.serviceType);
                db.insert("service", null, cv);
                cv.clear();
            }
            updateService(db, serviceClassifyId, cv, item);
        }
    }

    public void saveWebItem(DbConnection db, WebItem item) {
        ContentValues cv = new ContentValues();
        cv.put("series_id", item.seriesId);
        cv.put("service_id", item.serviceId);
        cv.put("service_type", item.serviceType);
        cv.put("title", item.title);
        cv.put("description", item.description);
        cv.put("url", item.url);
        cv.put("cover_url", item.coverUrl);
        cv.put("web_order", item.webOrder);
        cv.put("read", item.read ? 1 : 0);
        cv.put("start_time", item.startTime);
        String[] args = new String[]{String.valueOf(item.webUrlId)};
        if (db.update("web_item", cv, "web_url_id =?", args) == 0) {
            cv.put("web_url_id", item.webUrlId);
            db.insert("web_item", null, cv);
        }
    }

    /**
     * Compares a series' new book id list (comma-separated) with the stored one. Books not stored
     * before are counted into the current user's shelf row of the series (item_add_book_count) and
     * the new list is stored; returns whether there were any.
     */
    public boolean checkSeriesUpdate(DbConnection db, int seriesId, String updateContent, String seriesBookId, boolean isDownloaded) {
        List<String> known = Arrays.asList(seriesBookId.split(","));
        int added = 0;
        for (String id : updateContent.split(",")) {
            if (!id.isEmpty() && !known.contains(id)) {
                added++;
            }
        }
        if (added == 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("series_book_id", updateContent);
        db.update("series", cv, "series_id =?", new String[]{String.valueOf(seriesId)});
        String[] shelfArgs = new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id),
                String.valueOf(2), String.valueOf(seriesId)};
        Cursor cursor = db.query("book_shelf", new String[]{"item_add_book_count"},
                "member_id =? AND type =? AND id =?", shelfArgs, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            ContentValues count = new ContentValues();
            count.put("item_add_book_count", cursor.getInt(0) + added);
            db.update("book_shelf", count, "member_id =? AND type =? AND id =?", shelfArgs);
        }
        db.closeCursor(cursor);
        return true;
    }

    /** Replaces the user's stored record entries with the list. */
    public void saveRecords(DbConnection db, List<BookEntry> list, int userId) {
        db.delete("book_entry", "user_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        for (BookEntry entry : list) {
            cv.put("id", entry.id);
            cv.put("title", entry.title);
            cv.put("subtitle", entry.subtitle);
            cv.put("cover", entry.cover);
            cv.put("status", entry.status);
            cv.put("position", entry.position);
            cv.put("time", entry.time);
            cv.put("url", entry.url);
            cv.put("sort_order", entry.sortOrder);
            db.insert("book_entry", null, cv);
        }
    }

    /**
     * A book from the cursor's row of the book table (book_id, type, name, cover_url, update_time).
     */
    public BookItem parseBook(DbConnection conn, CourseDbConnection cConn, Cursor c, boolean isDetail,
                              ArrayList<String> identifierList, boolean withRecord, boolean withDownload) {
        BookItem book = new BookItem(c.getInt(c.getColumnIndex("book_id")), c.getInt(c.getColumnIndex("type")));
        book.name = c.getString(c.getColumnIndex("name"));
        book.coverUrl = c.getString(c.getColumnIndex("cover_url"));
        book.time = c.getLong(c.getColumnIndex("update_time"));
        return book;
    }

    /**
     * A series from the cursor's row of the series table; with withBooks its stored books
     * (series_book_id, in that order; ids without a book row are left out) fill series.books.
     */
    public Series parseSeries(DbConnection conn, CourseDbConnection cConn, Cursor c, boolean withBooks, boolean isDetail,
                              ArrayList<String> identifierList, boolean withRecord, int pageId) {
        Series series = new Series(c.getInt(c.getColumnIndex("series_id")), c.getInt(c.getColumnIndex("series_type")));
        series.identifier = c.getString(c.getColumnIndex("series_identifier"));
        series.companyId = c.getInt(c.getColumnIndex("series_company_id"));
        series.companyIdentifier = c.getString(c.getColumnIndex("series_company_identifier"));
        series.name = c.getString(c.getColumnIndex("series_name"));
        series.shortName = c.getString(c.getColumnIndex("series_short_name"));
        series.coverUrl = c.getString(c.getColumnIndex("series_cover"));
        series.price = c.getDouble(c.getColumnIndex("series_current_price"));
        series.originalPrice = c.getDouble(c.getColumnIndex("series_original_price"));
        series.url = c.getString(c.getColumnIndex("series_url"));
        series.channelCover = c.getString(c.getColumnIndex("series_channel_cover"));
        series.thumbUrl = c.getString(c.getColumnIndex("series_thumb"));
        series.time = c.getLong(c.getColumnIndex("update_time"));
        series.intro = c.getString(c.getColumnIndex("series_intro"));
        series.pageId = c.getInt(c.getColumnIndex("series_page_id"));
        series.coverShowStatus = c.getInt(c.getColumnIndex("cover_show_status"));
        series.bookIds = new ArrayList<>();
        String bookAll = c.getString(c.getColumnIndex("series_book_id"));
        if (!TextUtils.isEmpty(bookAll)) {
            series.bookIds.addAll(Arrays.asList(bookAll.split(",")));
        }
        series.books = new ArrayList<>();
        if (withBooks) {
            for (String bookId : series.bookIds) {
                Cursor bc = conn.rawQuery("SELECT * FROM book WHERE book_id =?", new String[]{bookId});
                if (bc != null && bc.moveToNext()) {
                    series.books.add(parseBook(conn, cConn, bc, isDetail, identifierList, withRecord, false));
                }
                conn.closeCursor(bc);
            }
        }
        return series;
    }

    /** The stored book, or null when there is no row of it. */
    public BookItem getBookItem(DbConnection conn, CourseDbConnection cConn, int bookId) {
        BookItem book = null;
        Cursor c = conn.rawQuery("SELECT * FROM book WHERE book_id =?", new String[]{String.valueOf(bookId)});
        if (c != null && c.moveToNext()) {
            book = parseBook(conn, cConn, c, false, null, false, false);
        }
        conn.closeCursor(c);
        return book;
    }

    public BookItem queryBook(DbConnection conn, CourseDbConnection cConn, int bookId) {
        return getBookItem(conn, cConn, bookId);
    }
}
