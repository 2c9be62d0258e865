package com.bravano.vvportal.database.dao2;

import com.bravano.vvportal.model.CategoryGroup;
import android.content.ContentValues;
import android.database.Cursor;

import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.entity.CourseCard;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.dao.course.BookKindDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.model.WebItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Services (service, one per service id and type) and their web items (web_item, one per web url
 * id, with its read state); the book lists of shelved series; a user's record entries (book_entry);
 * the user's purchases (purchase) and the shelf entries they bring; the channels of a page
 * (channel) with their series; books with their purchase periods and kinds.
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

    /**
     * The argument order must match the "service_id =? AND service_type =?" selections that use
     * it.
     */
    private static String[] serviceArgs(int serviceId, int serviceType) {
        return new String[]{String.valueOf(serviceId), String.valueOf(serviceType)};
    }

    /**
     * extra is appended to the selection as SQL text: it must be empty or start with " AND ", and
     * it must add no placeholders, since only the two service arguments are bound.
     */
    private static boolean exists(DbConnection db, String table, int serviceId, int serviceType, String extra) {
        Cursor cursor = db.query(table, new String[]{"service_id"},
                "service_id =? AND service_type =?" + extra, serviceArgs(serviceId, serviceType), null, null, null);
        boolean found = cursor != null && cursor.moveToNext();
        db.closeCursor(cursor);
        return found;
    }

    /** The card settings of a course (course_card), or null when the course has none stored. */
    public CourseCard loadCard(DbConnection db, CourseDbConnection courseDb, int courseId) {
        // The projection order fixes the indexes 0 to 5 that the CourseCard constructor reads
        // below.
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
        // The row is chosen by the item's ids, not by anything in cv.
        db.update("service", cv, "service_id =? AND service_type =?", serviceArgs(item.serviceId, item.serviceType));
    }

    /**
     * Stores each service of a classification (kept in the month column, the slot its caller's
     * ServiceItem carries it in), replacing a stored row of the same service.
     */
    public void saveServices(DbConnection db, List<ServiceItem> items, int serviceClassifyId) {
        for (ServiceItem item : items) {
            ContentValues cv = new ContentValues();
            // A missing service first gets a row holding only its keys, so both paths end in the
            // same update below.
            if (!hasService(db, item.serviceId, item.serviceType)) {
                cv.put("service_id", item.serviceId);
                cv.put("service_type", item.serviceType);
                db.insert("service", null, cv);
                // Cleared so the update does not write the key columns again.
                cv.clear();
            }
            // The classification id goes into the month column; queryServices selects by month to
            // read it back.
            updateService(db, serviceClassifyId, cv, item);
        }
    }

    /** The stored services of a classification (kept in the month column), as saveServices wrote them. */
    public List<ServiceItem> queryServices(DbConnection db, int serviceClassifyId) {
        List<ServiceItem> items = new ArrayList<>();
        // The projection order matches the ServiceItem constructor arguments read by index below.
        Cursor c = db.query("service", new String[]{"service_id", "month", "title", "last_refresh", "description",
                "cover_url", "year", "service_type"}, "month =?", new String[]{String.valueOf(serviceClassifyId)}, null, null, null);
        while (c != null && c.moveToNext()) {
            items.add(new ServiceItem(c.getInt(0), c.getInt(1), c.getString(2), c.getLong(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getInt(7)));
        }
        db.closeCursor(c);
        return items;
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
        // Keyed by web_url_id. read is stored as 1 or 0, and isServiceRead matches on read = 1.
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
        // Example: stored "1,2,3", new "1,2,3,4,5" gives added 2. Empty ids, such as the single ""
        // from splitting an empty string, are not counted. Ids dropped from the list count for
        // nothing, so a list that only shrank returns false and is not stored.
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
        // The new list is stored before the user check, so it is kept even with no current user.
        db.update("series", cv, "series_id =?", new String[]{String.valueOf(seriesId)});
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return true;
        }
        // Type 2 marks a series' shelf entry.
        String[] shelfArgs = new String[]{String.valueOf(user.id),
                String.valueOf(2), String.valueOf(seriesId)};
        Cursor cursor = db.query("book_shelf", new String[]{"item_add_book_count"},
                "member_id =? AND type =? AND id =?", shelfArgs, null, null, null);
        // With no shelf row for the user nothing is counted, but true is still returned.
        if (cursor != null && cursor.moveToNext()) {
            ContentValues count = new ContentValues();
            // Adds to the stored count rather than setting it, so repeated updates accumulate.
            count.put("item_add_book_count", cursor.getInt(0) + added);
            db.update("book_shelf", count, "member_id =? AND type =? AND id =?", shelfArgs);
        }
        db.closeCursor(cursor);
        return true;
    }

    /** Replaces the user's stored record entries with the list. */
    public void saveRecords(DbConnection db, List<BookEntry> list, int userId) {
        // Only this user's entries are removed; other users' rows stay.
        db.delete("book_entry", "user_id =?", new String[]{String.valueOf(userId)});
        // One cv for all rows: user_id is put once, and the other nine keys are overwritten on
        // each pass.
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
     * Stores each bought item's period and record for its buyer (the item's source), and puts bought books
     * (type 1) and series (type 2) on the buyer's shelf with a row in the book table.
     */
    public void saveBuyItems(DbConnection db, ArrayList<PurchaseItem> items) {
        for (PurchaseItem item : items) {
            // An item without access info records period 0.
            int periodId = item.accessInfo != null ? item.accessInfo.id : 0;
            // The purchase and its record are saved for every type; only books and series go on to
            // the book table and the shelf.
            UserSession.savePurchase(db, item.source, item.id, item.type, periodId, item.endTime, item.cover, null, false);
            UserSession.savePurchaseRecord(db, item);
            if (item.type != 1 && item.type != 2) {
                continue;
            }
            // a bought book's row carries the book's own type (a media course opens in the player), a series' its kind
            int type = item.type == 1 ? item.bookType : item.type;
            String[] args = new String[]{String.valueOf(item.id), String.valueOf(type)};
            ContentValues cv = new ContentValues();
            cv.put("name", item.vipName);
            cv.put("cover_url", item.cover);
            // An existing row gets only name and cover; update_time is set, from the buy time,
            // only for a new row.
            if (db.update("book", cv, "book_id =? AND type =?", args) == 0) {
                cv.put("book_id", item.id);
                cv.put("type", type);
                cv.put("update_time", item.buyTimestamp);
                db.insert("book", null, cv);
            }
            // The shelf check uses item.type (1 or 2), not the book's own type used for the book
            // row; the entry is added only when isOnShelf gives 0.
            if (BookShelfDao.getInstance().isOnShelf(db, item.id, item.type, item.source) == 0) {
                BookShelfDao.getInstance().addToShelf(db, item.source, item.id, item.type);
            }
        }
    }

    /** Removes the user's purchases whose period has ended (expire time in seconds, 0 for none). */
    public void deleteExpired(DbConnection db, int userId) {
        // expire_time is in seconds, hence millis / 1000. Example: at 5000 s, a row expiring at
        // 4999 is removed and a row with 0 is kept.
        db.delete("purchase", "member_id =? AND expire_time > 0 AND expire_time <?",
                new String[]{String.valueOf(userId), String.valueOf(System.currentTimeMillis() / 1000L)});
    }

    /**
     * Replaces the channels of a page of the company (channel rows by company and page) and stores
     * the series each channel lists. The parser passes the page first (its companyId argument: the
     * page fragments' page id, PurchaseWorker's book-set page 5), then the app id.
     */
    public void saveChannels(DbConnection db, CourseDbConnection courseDb, ArrayList<CategoryChannel> channels,
                             int pageId, int companyId, int showType) {
        // The page's channels are cleared before re-inserting, so channels gone from the list
        // disappear; the series and book rows they named are not deleted.
        db.delete("channel", "channel_company =? AND in_page =?",
                new String[]{String.valueOf(companyId), String.valueOf(pageId)});
        for (CategoryChannel channel : channels) {
            ContentValues cv = new ContentValues();
            cv.put("channel_id", channel.id);
            cv.put("channel_company", companyId);
            cv.put("channel_company_identifier", channel.siteCode);
            cv.put("channel_app_identifier", channel.iconCode);
            cv.put("channel_name", channel.title);
            cv.put("channel_type", channel.type);
            cv.put("channel_order", channel.order);
            cv.put("channel_show_type", showType);
            cv.put("channel_page_line_count", channel.showCount);
            cv.put("channel_show_style", channel.displayType);
            cv.put("in_page", pageId);
            // Series ids in the channel's order, joined below into channel_series_id, which
            // getPageData splits back.
            ArrayList<String> seriesIds = new ArrayList<>();
            if (channel.seriesList != null) {
                for (Series series : channel.seriesList) {
                    seriesIds.add(String.valueOf(series.id));
                    saveSeries(db, series, false);
                    // the channel's rows list the series' books (getPageData reads them back)
                    if (series.books != null) saveBooks(db, courseDb, series.books);
                }
            }
            // A channel without series stores an empty string, which getPageData skips.
            cv.put("channel_series_id", TextUtils.join(",", seriesIds));
            db.insert("channel", null, cv);
            // Categories are keyed by channel id alone, not by page or company.
            saveCategories(db, channel);
        }
    }

    /** Stores a channel's categories (category_new) and their children (category_child_new), in place of the stored ones. */
    private void saveCategories(DbConnection db, CategoryChannel channel) {
        String[] channelArg = {String.valueOf(channel.id)};
        // Both tables are cleared even when groupList is null, so a channel without groups ends up
        // with none stored.
        db.delete("category_new", "category_channel_id =?", channelArg);
        db.delete("category_child_new", "category_channel_id =?", channelArg);
        if (channel.groupList == null) return;
        for (CategoryGroup group : channel.groupList) {
            ContentValues cv = new ContentValues();
            cv.put("category_id", group.categoryId);
            cv.put("category_app_id", group.libId);
            cv.put("category_app_identifier", group.libIdentifier);
            cv.put("category_channel_id", channel.id);
            cv.put("category_name", group.name);
            cv.put("category_book_count", group.bookCount);
            cv.put("category_open_book_count", group.openCount);
            cv.put("category_order", group.order);
            cv.put("category_cover_url", group.cover);
            cv.put("category_cover_pad", group.coverPad);
            cv.put("category_cover_phone", group.coverPhone);
            db.insert("category_new", null, cv);
            // children is iterated without a null check, so every group must carry a list,
            // possibly an empty one.
            for (BookMeta child : group.children) {
                ContentValues ccv = new ContentValues();
                ccv.put("category_child_id", child.categoryId);
                ccv.put("category_channel_id", channel.id);
                ccv.put("category_parent_id", group.categoryId);
                ccv.put("category_name", child.name);
                ccv.put("category_book_count", child.bookCount);
                ccv.put("category_order", child.order);
                db.insert("category_child_new", null, ccv);
            }
        }
    }

    /**
     * Stores the series' row and its book id list; for a series on the user's shelf, books not in
     * the stored list are counted as added (see {@link #isSeriesChanged}).
     */
    public void saveSeries(DbConnection db, Series series, boolean isDownloaded) {
        // insertSeries runs first, so the row exists before saveSeriesBook's update, which never
        // inserts.
        BookDao.getInstance().insertSeries(db, series.id, series);
        if (series.bookIds != null) {
            // Called while series_book_id still holds the previous list; saveSeriesBook replaces
            // it right after.
            BookShelfDao.getInstance().addSeriesUpdate(db, series.id, TextUtils.join(",", series.bookIds), isDownloaded);
            BookDao.getInstance().saveSeriesBook(db, series.id, series);
        }
    }

    /** Stores the series as {@link #saveSeries} does and, when asked, tells the lists that books changed. */
    public void updateSeries(DbConnection db, Series series, boolean isDownloaded, boolean notify) {
        saveSeries(db, series, isDownloaded);
        if (notify) {
            BroadcastHelper.notifyBookListChanged();
        }
    }

    /** Whether the current user's shelf entry of the series has books added since it was last opened. */
    public boolean isSeriesChanged(DbConnection db, Series series, boolean isDownloaded) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return false;
        }
        Cursor cursor = db.query("book_shelf", new String[]{"item_add_book_count"}, "member_id =? AND type =? AND id =?",
                new String[]{String.valueOf(user.id), String.valueOf(2), String.valueOf(series.id)}, null, null, null);
        // True only for a positive item_add_book_count; no user, no row or a null cursor all give
        // false.
        boolean changed = cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0;
        db.closeCursor(cursor);
        return changed;
    }

    /**
     * Stores a series' thumbnail and, when the server lists books the local series lacks (newCount),
     * its new book id list, counting them on the shelf; returns whether a shelved series changed.
     */
    public boolean updateSeriesBooks(DbConnection db, int seriesId, String thumbnail, boolean isDownloaded,
                                     String bookIds, int newCount, ArrayList<String> newBookIds) {
        ContentValues cv = new ContentValues();
        // The thumbnail is written whether or not books changed.
        cv.put("series_thumb", thumbnail);
        db.update("series", cv, "series_id =?", new String[]{String.valueOf(seriesId)});
        // Short-circuit: with newCount 0, addSeriesUpdate is not called and false is returned.
        return newCount > 0 && BookShelfDao.getInstance().addSeriesUpdate(db, seriesId, bookIds, isDownloaded);
    }

    /** Stores the series as a card of the lists (its book row), with its books' rows when asked. */
    public void insertSeriesCard(DbConnection db, Series series, boolean withBooks) {
        // The series' row in the book table is keyed by the series' type, and each book's row by
        // the book's own type.
        BookDao.getInstance().save(db, series.type, series);
        if (withBooks && series.books != null) {
            for (BookItem book : series.books) {
                BookDao.getInstance().save(db, book.type, book);
            }
        }
    }

    public void insertSeriesCards(DbConnection db, ArrayList<Series> seriesList, boolean withBooks) {
        for (Series series : seriesList) {
            insertSeriesCard(db, series, withBooks);
        }
    }

    /** Stores the book's row, its purchase periods and (in the course database) its kind. */
    public void saveBook(DbConnection db, CourseDbConnection courseDb, BookItem book) {
        if (book == null) {
            return;
        }
        BookDao.getInstance().save(db, book.type, book);
        if (book.accessInfos != null) {
            for (AccessInfo info : book.accessInfos) {
                // A fresh ContentValues for each record, so keys do not carry over between
                // periods.
                BookDao.getInstance().insertAccess(db, new ContentValues(), info);
            }
        }
        if (book.kindInfo != null) {
            // The kind goes to the course database; everything else goes to the main one.
            BookKindDao.getInstance().save(courseDb, book.kindInfo);
        }
    }

    public void saveBooks(DbConnection db, CourseDbConnection courseDb, ArrayList<BookItem> books) {
        for (BookItem book : books) {
            saveBook(db, courseDb, book);
        }
    }

    /**
     * A book from the cursor's row of the book table (book_id, type, name, cover_url, update_time,
     * charge_type); bought (charge state 1) when the current member holds a purchase of it.
     */
    public BookItem parseBook(DbConnection conn, CourseDbConnection cConn, Cursor c, boolean isDetail,
                              ArrayList<String> identifierList, boolean withRecord, boolean withDownload) {
        BookItem book = new BookItem(c.getInt(c.getColumnIndex("book_id")), c.getInt(c.getColumnIndex("type")));
        book.name = c.getString(c.getColumnIndex("name"));
        book.coverUrl = c.getString(c.getColumnIndex("cover_url"));
        book.time = c.getLong(c.getColumnIndex("update_time"));
        book.chargeType = c.getInt(c.getColumnIndex("charge_type"));
        // chargeState is 1 when verifyItem finds the purchase, otherwise 0.
        book.chargeState = DetailLogger.verifyItem(conn, book.id, book.type, 0, null, null, null, false) ? 1 : 0;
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
        // The comma list as saveSeriesBook wrote it; null or empty gives no ids.
        String bookAll = c.getString(c.getColumnIndex("series_book_id"));
        if (!TextUtils.isEmpty(bookAll)) {
            series.bookIds.addAll(Arrays.asList(bookAll.split(",")));
        }
        series.books = new ArrayList<>();
        if (withBooks) {
            for (String bookId : series.bookIds) {
                // Looked up by book_id alone, so when an id has rows of several types, the first
                // row returned is used.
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

    /** The search history (search_record), newest first. */
    public ArrayList<String> getSearchRecords(DbConnection db) {
        // rowid DESC orders searches stored with the same time, latest insert first.
        return readStrings(db.query("search_record", new String[]{"keyword"}, null, null, null, null, "time DESC, rowid DESC"), db);
    }

    /** The hot search keywords last fetched (search_keyword), in their order. */
    public ArrayList<String> getKeywords(DbConnection db) {
        // Ordered by order_no as stored.
        return readStrings(db.query("search_keyword", new String[]{"keyword"}, null, null, null, null, "order_no"), db);
    }

    /**
     * Reads column 0, so callers must project just the wanted text column. The cursor is closed
     * here, including when it is empty.
     */
    private static ArrayList<String> readStrings(Cursor cursor, DbConnection db) {
        ArrayList<String> list = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        db.closeCursor(cursor);
        return list;
    }

    /** A stored series by id (see parseSeries), or null when it is not stored. */
    public Series getSeries(DbConnection db, CourseDbConnection cdb, int seriesId, boolean withBooks, boolean isDetail,
                            ArrayList<String> identifierList, boolean withRecord, int pageId) {
        Cursor c = db.rawQuery("SELECT * FROM series WHERE series_id =?", new String[]{String.valueOf(seriesId)});
        Series series = c != null && c.moveToNext() ? parseSeries(db, cdb, c, withBooks, isDetail, identifierList, withRecord, pageId) : null;
        db.closeCursor(c);
        return series;
    }

    /**
     * The channels saveChannels stored for a page (in channel order), each with its stored series
     * and their books. The rows keep id, company, codes, name, type, order, rows shown and display
     * type; the rest of a channel is not stored and stays at its default.
     */
    public ArrayList<CategoryChannel> getPageData(DbConnection db, CourseDbConnection cdb, int pageId, int appId, int orgId, boolean orgPage) {
        ArrayList<CategoryChannel> channels = new ArrayList<>();
        // Filtered by in_page alone, so rows of every company stored for that page come back.
        Cursor c = db.rawQuery("SELECT * FROM channel WHERE in_page =? ORDER BY channel_order", new String[]{String.valueOf(pageId)});
        while (c != null && c.moveToNext()) {
            ArrayList<Series> seriesList = new ArrayList<>();
            String seriesIds = c.getString(c.getColumnIndex("channel_series_id"));
            if (!TextUtils.isEmpty(seriesIds)) {
                for (String id : seriesIds.split(",")) {
                    // Ids come from saveChannels' joined ints; series no longer stored are
                    // skipped.
                    Series series = getSeries(db, cdb, Integer.parseInt(id), true, false, null, false, pageId);
                    if (series != null) {
                        seriesList.add(series);
                    }
                }
            }
            channels.add(new CategoryChannel(c.getInt(c.getColumnIndex("channel_id")), c.getInt(c.getColumnIndex("channel_company")),
                    c.getString(c.getColumnIndex("channel_company_identifier")), c.getString(c.getColumnIndex("channel_app_identifier")),
                    c.getInt(c.getColumnIndex("channel_type")), c.getString(c.getColumnIndex("channel_name")), 0, 0,
                    c.getInt(c.getColumnIndex("channel_order")), null, null, c.getInt(c.getColumnIndex("channel_page_line_count")),
                    0, 0, 0, 0, 0, 0, null, 0, 0, 0,
                    seriesList, getCategories(db, c.getInt(c.getColumnIndex("channel_id"))), 0, 0, 0, 0, 0, null, new ArrayList<>(), new ArrayList<>(), 0, 0,
                    new ArrayList<>(), null, c.getInt(c.getColumnIndex("channel_show_style")), 0, null, null, 0, 0, 0, 0, new ArrayList<>()));
        }
        db.closeCursor(c);
        return channels;
    }

    /** The book-set page's channels (the page of the given type, see getPageData). */
    public ArrayList<CategoryChannel> getBookSets(DbConnection db, CourseDbConnection cdb, int pageType) {
        // pageType is used as the page id, with the remaining arguments fixed at -1, -1 and false.
        return getPageData(db, cdb, pageType, -1, -1, false);
    }

    /** The stored services: [0] those of service type 1, [1] the others, each newest refresh first. */
    public ArrayList<ArrayList<ServiceItem>> getServices(DbConnection db, int appId) {
        ArrayList<ArrayList<ServiceItem>> lists = new ArrayList<>();
        lists.add(new ArrayList<>());
        lists.add(new ArrayList<>());
        // One pass splits the rows by type; the ORDER BY keeps each list newest first.
        Cursor c = db.rawQuery("SELECT * FROM service ORDER BY last_refresh DESC", null);
        while (c != null && c.moveToNext()) {
            int type = c.getInt(c.getColumnIndex("service_type"));
            // Type 1 goes to index 0; any other type, including 0, goes to index 1.
            lists.get(type == 1 ? 0 : 1).add(new ServiceItem(c.getInt(c.getColumnIndex("service_id")), c.getInt(c.getColumnIndex("month")),
                    c.getString(c.getColumnIndex("title")), c.getLong(c.getColumnIndex("last_refresh")),
                    c.getString(c.getColumnIndex("description")), c.getString(c.getColumnIndex("cover_url")),
                    c.getInt(c.getColumnIndex("year")), type));
        }
        db.closeCursor(c);
        return lists;
    }

    /** The user's stored record entries (saveRecords), in their sort order. */
    public ArrayList<BookEntry> getMessages(DbConnection db, CourseDbConnection cdb, int appId, int userId) {
        ArrayList<BookEntry> list = new ArrayList<>();
        // Only this user's rows, ordered by sort_order as saveRecords stored it.
        Cursor c = db.rawQuery("SELECT * FROM book_entry WHERE user_id =? ORDER BY sort_order", new String[]{String.valueOf(userId)});
        while (c != null && c.moveToNext()) {
            list.add(new BookEntry(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("title")),
                    c.getString(c.getColumnIndex("cover")), c.getLong(c.getColumnIndex("time")), c.getInt(c.getColumnIndex("status")),
                    c.getString(c.getColumnIndex("subtitle")), c.getString(c.getColumnIndex("url")), null,
                    c.getInt(c.getColumnIndex("position")), c.getInt(c.getColumnIndex("sort_order")), 0, null));
        }
        db.closeCursor(c);
        return list;
    }

    /** The stored categories of a channel (-1: all), in their order. */
    public List<CategoryGroup> getCategories(DbConnection db, int channelId) {
        List<CategoryGroup> list = new ArrayList<>();
        // -1 selects the categories of every channel.
        Cursor c = channelId == -1 ? db.rawQuery("SELECT * FROM category_new ORDER BY category_order", null)
                : db.rawQuery("SELECT * FROM category_new WHERE category_channel_id =? ORDER BY category_order", new String[]{String.valueOf(channelId)});
        while (c != null && c.moveToNext()) {
            ArrayList<BookMeta> children = new ArrayList<>();
            int groupId = c.getInt(c.getColumnIndex("category_id"));
            // Children are matched by parent id and by the parent's own channel, so the same
            // category id under two channels keeps its children apart.
            Cursor cc = db.rawQuery("SELECT * FROM category_child_new WHERE category_parent_id =? AND category_channel_id =? ORDER BY category_order",
                    new String[]{String.valueOf(groupId), String.valueOf(c.getInt(c.getColumnIndex("category_channel_id")))});
            while (cc != null && cc.moveToNext()) {
                children.add(new BookMeta(cc.getInt(cc.getColumnIndex("category_child_id")), groupId, cc.getString(cc.getColumnIndex("category_name")),
                        cc.getInt(cc.getColumnIndex("category_book_count")), cc.getInt(cc.getColumnIndex("category_order"))));
            }
            // The inner cursor is closed for each group before the next one is opened.
            db.closeCursor(cc);
            list.add(new CategoryGroup(groupId, c.getInt(c.getColumnIndex("category_app_id")),
                    c.getString(c.getColumnIndex("category_app_identifier")), 0, null, c.getString(c.getColumnIndex("category_name")),
                    c.getInt(c.getColumnIndex("category_book_count")), children, c.getInt(c.getColumnIndex("category_order")),
                    c.getInt(c.getColumnIndex("category_open_book_count")), c.getString(c.getColumnIndex("category_cover_url")),
                    c.getInt(c.getColumnIndex("category_channel_id")), c.getString(c.getColumnIndex("category_cover_pad")),
                    c.getString(c.getColumnIndex("category_cover_phone"))));
        }
        db.closeCursor(c);
        return list;
    }
}
