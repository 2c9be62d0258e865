package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.entity.CourseCard;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.WebItem;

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

    /** The card settings of a course (course_card), or null when the course has none stored. */
    public CourseCard loadCard(DbConnection db, CourseDbConnection courseDb, int courseId) {
        Cursor cursor = db.query("course_card", new String[]{"course_id", "card_display_type",
                "card_background_color", "is_collect", "is_collected_group", "is_error_item"},
                "course_id =?", new String[]{String.valueOf(courseId)}, null, null, null);
        CourseCard card = null;
        if (cursor != null && cursor.moveToNext()) {
            card = new CourseCard(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getInt(5));
        }
        db.closeCursor(cursor);
        return card;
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
}
