/*
 * Reads and writes course-database tables through a CourseDbConnection that the caller opens and
 * passes in; none of these methods begins a transaction. Single-value lookups go through
 * queryLong, which yields 0 when no row matches, so a missing row reads like a stored 0 and status
 * checks then come out false. Download bookkeeping runs as a cycle: saveDownloadList replaces a
 * book's file list and resource row, the query methods pick out files still pending (done 0,
 * deleted 0), saveDownloadInfo marks one file done, and the count methods compare totals with
 * finished files. queryBook builds a course from media_book, course_media joined with
 * lesson_download, and media_chapter, and links menu entries and lessons both ways.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.util.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's menu (course_menu): its chapters and lessons in order, by the course's book id; and
 * the time of the course's stored detail (media_book); and the download side: a book's resource
 * (resource), its files (download_item, pending until saveDownloadInfo marks them done) and media
 * downloads (media_download).
 */
public class CourseDao {

    /**
     * Only getInstance creates the single instance.
     */
    private CourseDao() {
    }

    /**
     * volatile makes the instance written inside the synchronized block visible in full to threads
     * that read it without the lock.
     */
    private static volatile CourseDao instance;

    /**
     * Double-checked: the outer check avoids locking once the instance exists, and the inner one
     * keeps two racing first callers from each building one.
     */
    public static CourseDao getInstance() {
        if (instance == null) {
            synchronized (CourseDao.class) {
                if (instance == null) {
                    instance = new CourseDao();
                }
            }
        }
        return instance;
    }

    public void deleteCourseMenus(CourseDbConnection db, int courseId) {
        // Clears the course's menu, so that insertCourseMenus can write a new one without rows of
        // the old menu staying beside it.
        db.delete("course_menu", "book_id =?", new String[]{String.valueOf(courseId)});
    }

    public void insertCourseMenus(CourseDbConnection db, List<CourseMenuItem> menuList) {
        // One ContentValues is reused for every item. Each pass puts the same fourteen keys again,
        // so no value carries over from one item to the next.
        ContentValues cv = new ContentValues();
        // An empty list inserts nothing; a null list throws NullPointerException.
        for (CourseMenuItem item : menuList) {
            cv.put("book_id", item.bookId);
            cv.put("id", item.id);
            cv.put("parent_id", item.parentId);
            cv.put("name", item.name);
            cv.put("level", item.level);
            cv.put("position", item.position);
            cv.put("item_type", item.itemType);
            cv.put("lesson_id", item.lessonId);
            cv.put("lesson_position", item.lessonPosition);
            cv.put("category_type", item.categoryType);
            cv.put("cover", item.cover);
            cv.put("name_display", item.nameDisplay);
            cv.put("show_status", item.showStatus);
            cv.put("start_time", item.startTime);
            db.insert("course_menu", null, cv);
        }
    }

    /** The update time of the course's stored detail, or 0 when it was never stored. */
    public long getUpdateTime(CourseDbConnection db, int courseId) {
        long time = 0;
        Cursor cursor = db.query("media_book", new String[]{"update_time"}, "course_id =?",
                new String[]{String.valueOf(courseId)}, null, null, null);
        // Only the first matching row is read.
        if (cursor != null && cursor.moveToNext()) {
            time = cursor.getLong(0);
        }
        db.closeCursor(cursor);
        return time;
    }

    /**
     * Turns each value into text with String.valueOf, so args(3, 7) gives {"3", "7"}. Because
     * Object... accepts an Object[] as it is, args(list.toArray()) yields one string per list
     * element.
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    /**
     * Returns the first column of the first row, or 0 when the cursor is null or has no row.
     * Counts, flags and sizes all read through this.
     */
    private long queryLong(CourseDbConnection db, String sql, String[] args) {
        long value = 0;
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null && cursor.moveToNext()) {
            value = cursor.getLong(0);
        }
        db.closeCursor(cursor);
        return value;
    }

    /**
     * The column name goes into the projection as given, and callers here pass fixed names.
     * Returns null when the book has no resource row.
     */
    private String queryText(CourseDbConnection db, String column, int bookId) {
        String value = null;
        Cursor cursor = db.query("resource", new String[]{column}, "book_id =?", args(bookId), null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        db.closeCursor(cursor);
        return value;
    }

    /**
     * Update only: a book without a resource row is left unchanged, unlike saveDownloadList, which
     * inserts the row.
     */
    private void updateResource(CourseDbConnection db, int bookId, String column, long value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        db.update("resource", cv, "book_id =?", args(bookId));
    }

    /** The book's download is complete (download status 3). */
    public boolean hasDownloaded(CourseDbConnection db, int bookId) {
        // A book with no download row reads as status 0 and so counts as not downloaded.
        return queryLong(db, "SELECT status FROM download WHERE book_id =?", args(bookId)) == 3;
    }

    /** Every listed file of the book is downloaded (and at least one is listed). */
    public boolean isComplete(CourseDbConnection db, int bookId) {
        // Both counts are needed. With no listed files the pending count is also 0, and the first
        // test keeps that case from reading as complete. Example: 5 listed files with 2 pending
        // gives 5 > 0 but 2 ≠ 0, so false.
        return queryLong(db, "SELECT COUNT(*) FROM download_item WHERE book_id =? AND deleted = 0", args(bookId)) > 0
                && queryLong(db, "SELECT COUNT(*) FROM download_item WHERE book_id =? AND deleted = 0 AND done = 0", args(bookId)) == 0;
    }

    /** The book's file list changed since its download started. */
    public boolean hasChanges(CourseDbConnection db, int bookId) {
        // Only a stored 1 counts; a missing resource row reads as 0, so false.
        return queryLong(db, "SELECT changed FROM resource WHERE book_id =?", args(bookId)) == 1;
    }

    public boolean needsPurchase(CourseDbConnection db, int bookId) {
        // As with hasChanges, a book without a resource row reads as not needing purchase.
        return queryLong(db, "SELECT need_buy FROM resource WHERE book_id =?", args(bookId)) == 1;
    }

    /** The book's two resume offsets: [offset, first_offset]. */
    public int[] queryOffsets(CourseDbConnection db, int bookId) {
        // Both entries stay 0 when the book has no resource row.
        int[] offsets = new int[2];
        Cursor cursor = db.query("resource", new String[]{"offset", "first_offset"}, "book_id =?", args(bookId), null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            offsets[0] = cursor.getInt(0);
            offsets[1] = cursor.getInt(1);
        }
        db.closeCursor(cursor);
        return offsets;
    }

    public int[] countMedia(CourseDbConnection db, int bookId) {
        // Gives the same [offset, first_offset] pair as queryOffsets.
        return queryOffsets(db, bookId);
    }

    public String getTextPath(CourseDbConnection db, int bookId) {
        return queryText(db, "text_path", bookId);
    }

    public String getDataPath(CourseDbConnection db, int bookId) {
        return queryText(db, "data_path", bookId);
    }

    /** The book's resource row, or null when none is stored. */
    public ResourceItem getResourceItem(CourseDbConnection db, int bookId) {
        ResourceItem item = null;
        // A null projection reads every column of the row. item.id comes from the argument, not
        // from the row.
        Cursor c = db.query("resource", null, "book_id =?", args(bookId), null, null, null);
        if (c != null && c.moveToNext()) {
            item = new ResourceItem();
            item.id = bookId;
            item.folderName = c.getString(c.getColumnIndex("folder_name"));
            item.dataPath = c.getString(c.getColumnIndex("data_path"));
            item.authPath = c.getString(c.getColumnIndex("auth_path"));
            item.pagePath = c.getString(c.getColumnIndex("page_path"));
            item.keyFolderPath = c.getString(c.getColumnIndex("key_folder_path"));
            item.keyFileName = c.getString(c.getColumnIndex("key_file_name"));
            item.pkeyFileName = c.getString(c.getColumnIndex("pkey_file_name"));
            item.fullPageCount = c.getInt(c.getColumnIndex("full_page_count"));
            item.trialPageCount = c.getInt(c.getColumnIndex("trial_page_count"));
            item.size = c.getLong(c.getColumnIndex("size"));
            item.offset = c.getInt(c.getColumnIndex("offset"));
            item.firstOffset = c.getInt(c.getColumnIndex("first_offset"));
        }
        db.closeCursor(c);
        return item;
    }

    public ResourceItem queryResourceItem(CourseDbConnection db, int bookId) {
        // Same result as getResourceItem.
        return getResourceItem(db, bookId);
    }

    /** Stores a resource row for the task's book when it has none. */
    public void updateResourceItem(CourseDbConnection db, DownloadTask task, ResourceItem item) {
        // Writes only when no item is given; the new row holds just book_id, and its other columns
        // take their table defaults. A non-null item writes nothing.
        if (item == null) {
            ContentValues cv = new ContentValues();
            cv.put("book_id", task.id);
            db.insert("resource", null, cv);
        }
    }

    public void updateResourceSize(CourseDbConnection db, int bookId, long size) {
        updateResource(db, bookId, "size", size);
    }

    public void updateResourceProgress(CourseDbConnection db, int bookId, int progress) {
        // Stored through the long-valued helper; getResourceProgress casts it back to int.
        updateResource(db, bookId, "progress", progress);
    }

    public long getResourceSize(CourseDbConnection db, int bookId) {
        return queryLong(db, "SELECT size FROM resource WHERE book_id =?", args(bookId));
    }

    public int getResourceProgress(CourseDbConnection db, int bookId) {
        return (int) queryLong(db, "SELECT progress FROM resource WHERE book_id =?", args(bookId));
    }

    public void updateAuthTime(CourseDbConnection db, int bookId, long time) {
        // Like the other resource updates, this is a no-op when the book has no resource row.
        updateResource(db, bookId, "auth_time", time);
    }

    /** The media item's stored course detail (media_book), or null. */
    public CourseInfo getMediaInfo(CourseDbConnection db, int id, int type, int parentId) {
        CourseInfo info = null;
        Cursor c = db.query("media_book", null, "course_id =?", args(id), null, null, null);
        if (c != null && c.moveToNext()) {
            // The id and the first nine fields come from the row, and every later constructor
            // argument is a zero or null.
            info = new CourseInfo(id, c.getInt(c.getColumnIndex("type")), c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("author")), c.getString(c.getColumnIndex("cover")),
                    c.getString(c.getColumnIndex("intro")), c.getLong(c.getColumnIndex("update_time")),
                    c.getInt(c.getColumnIndex("current_lesson")), c.getInt(c.getColumnIndex("lesson_count")),
                    0, null, null, 0, 0, null, null);
        }
        db.closeCursor(c);
        return info;
    }

    /** Stores a media download row for the item when it has none. */
    public void updateMediaInfo(CourseDbConnection db, int id, CourseInfo info) {
        // Inserts only when no media_download row has the id, so a repeated call keeps the stored
        // size and progress.
        if (queryLong(db, "SELECT COUNT(*) FROM media_download WHERE id =?", args(id)) == 0) {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            // Without info, the type column is left to its table default.
            if (info != null) {
                cv.put("type", info.type);
            }
            db.insert("media_download", null, cv);
        }
    }

    public void updateMediaSize(CourseDbConnection db, int id, long size) {
        ContentValues cv = new ContentValues();
        cv.put("size", size);
        // Changes nothing when the item has no media_download row.
        db.update("media_download", cv, "id =?", args(id));
    }

    public void updateMediaProgress(CourseDbConnection db, int id, int progress) {
        ContentValues cv = new ContentValues();
        cv.put("progress", progress);
        db.update("media_download", cv, "id =?", args(id));
    }

    public long getMediaSize(CourseDbConnection db, int id) {
        return queryLong(db, "SELECT size FROM media_download WHERE id =?", args(id));
    }

    public int getMediaProgress(CourseDbConnection db, int id) {
        // The stored long is narrowed to int; a missing row gives 0.
        return (int) queryLong(db, "SELECT progress FROM media_download WHERE id =?", args(id));
    }

    private ArrayList<DownloadInfo> queryItems(CourseDbConnection db, String where, String[] whereArgs) {
        ArrayList<DownloadInfo> list = new ArrayList<>();
        // Rows come back ordered by item_index, which is the download order the callers resume
        // from.
        Cursor c = db.query("download_item", null, where, whereArgs, null, null, "item_index");
        if (c != null) {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.bookId = c.getInt(c.getColumnIndex("book_id"));
                // book_id is copied into both bookId and id, and file_type into both fileType and
                // type.
                info.id = info.bookId;
                info.companyId = c.getInt(c.getColumnIndex("company_id"));
                info.fileType = c.getInt(c.getColumnIndex("file_type"));
                info.type = info.fileType;
                info.fileId = c.getInt(c.getColumnIndex("file_id"));
                info.fileSize = c.getLong(c.getColumnIndex("file_size"));
                info.lessonId = c.getInt(c.getColumnIndex("lesson_id"));
                info.unitId = c.getInt(c.getColumnIndex("unit_id"));
                info.moduleId = c.getInt(c.getColumnIndex("module_id"));
                info.mediaId = c.getString(c.getColumnIndex("media_id"));
                info.fileName = c.getString(c.getColumnIndex("file_name"));
                info.url = c.getString(c.getColumnIndex("url"));
                info.format = c.getString(c.getColumnIndex("format"));
                info.pageNo = c.getInt(c.getColumnIndex("page_no"));
                list.add(info);
            }
        }
        db.closeCursor(c);
        // Never null: a null cursor or no matching rows gives an empty list.
        return list;
    }

    /**
     * Builds one placeholder per element: 3 elements give "?,?,?", and an empty list gives an
     * empty string.
     */
    private static String inTypes(ArrayList<Integer> types) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * bookId comes first, then the types, matching the order "book_id =? … file_type IN (…)" uses.
     * Example: bookId 12 with types [1, 4] gives {"12", "1", "4"}.
     */
    private static String[] withTypes(int bookId, ArrayList<Integer> types) {
        String[] a = new String[types.size() + 1];
        a[0] = String.valueOf(bookId);
        for (int i = 0; i < types.size(); i++) {
            a[i + 1] = String.valueOf(types.get(i));
        }
        return a;
    }

    /** The ids of the books whose download (download) has the status. */
    public ArrayList<Integer> getIdsByStatus(CourseDbConnection db, int status) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = db.query("download", new String[]{"book_id"}, "status =?", args(status), null, null, null);
        // The null check sits in the loop condition, so a null cursor yields an empty list.
        while (c != null && c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        db.closeCursor(c);
        return ids;
    }

    public void updateStatus(CourseDbConnection db, int bookId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Changes nothing when the book has no download row.
        db.update("download", cv, "book_id =?", args(bookId));
    }

    /** The listed files of the books count as removed from their lists (download_item deleted 1). */
    public void markDeleted(CourseDbConnection db, ArrayList<Integer> bookIds) {
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        // Example: bookIds [5, 9] give "book_id IN (?,?)" with arguments {"5", "9"}. Every listed
        // file of those books is flagged, downloaded or not.
        db.update("download_item", cv, "book_id IN (" + inTypes(bookIds) + ")", args(bookIds.toArray()));
    }

    /** Drops the books' download rows. */
    public void deleteByIds(CourseDbConnection db, ArrayList<Integer> bookIds) {
        // Drops only the download rows; the books' download_item and resource rows stay, and
        // markDeleted is what flags their files.
        db.delete("download", "book_id IN (" + inTypes(bookIds) + ")", args(bookIds.toArray()));
    }

    /** The book's files still to download whose file type is one of types. */
    public ArrayList<DownloadInfo> queryByTypes(CourseDbConnection db, int bookId, ArrayList<Integer> types) {
        // Files flagged as deleted are left out even when their type matches.
        return queryItems(db, "book_id =? AND done = 0 AND deleted = 0 AND file_type IN (" + inTypes(types) + ")", withTypes(bookId, types));
    }

    /** The same, for files removed from the book's list. */
    public ArrayList<DownloadInfo> queryDeletedByTypes(CourseDbConnection db, int bookId, ArrayList<Integer> types) {
        // There is no done filter here, so removed files come back whether they were downloaded or
        // not.
        return queryItems(db, "book_id =? AND deleted = 1 AND file_type IN (" + inTypes(types) + ")", withTypes(bookId, types));
    }

    public ArrayList<DownloadInfo> queryByUnit(CourseDbConnection db, int bookId, int unitId) {
        return queryItems(db, "book_id =? AND unit_id =? AND done = 0 AND deleted = 0", args(bookId, unitId));
    }

    public ArrayList<DownloadInfo> queryByModule(CourseDbConnection db, int bookId, int moduleId) {
        return queryItems(db, "book_id =? AND module_id =? AND done = 0 AND deleted = 0", args(bookId, moduleId));
    }

    /** The book's files still to download in the group, from the offset-th on. */
    public ArrayList<DownloadInfo> queryItemsFromOffset(CourseDbConnection db, int bookId, int groupId, int offset) {
        // Files at an item_index from offset on, in item_index order, so a resumed download skips
        // files before the offset.
        return queryItems(db, "book_id =? AND group_id =? AND item_index >=? AND done = 0 AND deleted = 0", args(bookId, groupId, offset));
    }

    public ArrayList<DownloadInfo> queryCourseItems(CourseDbConnection db, int bookId, int offset, int groupId, boolean firstLoad) {
        // Takes offset before groupId and passes them on as groupId, offset.
        return queryItemsFromOffset(db, bookId, groupId, offset);
    }

    public ArrayList<DownloadInfo> queryAllItems(CourseDbConnection db, int bookId, boolean firstLoad) {
        // Every pending file of the book, whatever its group or type.
        return queryItems(db, "book_id =? AND done = 0 AND deleted = 0", args(bookId));
    }

    /** The book's download info from the server: its resource row and its files replace the stored ones. */
    public void saveDownloadList(CourseDbConnection db, int bookId, ContentValues resource, List<ContentValues> items) {
        // The old list is dropped first, so files the server no longer lists do not stay behind.
        // Each passed ContentValues gets book_id put into it, which changes the caller's objects.
        db.delete("download_item", "book_id =?", args(bookId));
        for (ContentValues cv : items) {
            cv.put("book_id", bookId);
            db.insert("download_item", null, cv);
        }
        resource.put("book_id", bookId);
        // Updates the existing resource row, and inserts one only when the update touches no row.
        // book_id is already in the values, so an update writes the same book_id back.
        if (db.update("resource", resource, "book_id =?", args(bookId)) == 0) {
            db.insert("resource", null, resource);
        }
    }

    /** Marks the file downloaded. */
    public void saveDownloadInfo(CourseDbConnection db, DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("done", 1);
        // Matches on book, file type and file id. If no row matches, nothing is marked; if several
        // rows match, all of them are.
        db.update("download_item", cv, "book_id =? AND file_type =? AND file_id =?", args(info.bookId, info.fileType, info.fileId));
    }

    public int getTotalCount(CourseDbConnection db, int bookId) {
        return (int) queryLong(db, "SELECT COUNT(*) FROM download_item WHERE book_id =? AND deleted = 0", args(bookId));
    }

    public int getFinishedCount(CourseDbConnection db, int bookId) {
        // Deleted files count in neither total nor finished, so these two counts match what
        // isComplete compares.
        return (int) queryLong(db, "SELECT COUNT(*) FROM download_item WHERE book_id =? AND deleted = 0 AND done = 1", args(bookId));
    }

    public int getTextTotalCount(CourseDbConnection db, int bookId) {
        // Same as getTotalCount; there is no separate text count.
        return getTotalCount(db, bookId);
    }

    public int getTextFinishedCount(CourseDbConnection db, int bookId) {
        // Same as getFinishedCount.
        return getFinishedCount(db, bookId);
    }

    /** Stores the page a chunked download of the book got to; false when the book has no resource row. */
    public boolean updateOffset(CourseDbConnection db, int bookId, int offset) {
        ContentValues cv = new ContentValues();
        cv.put("offset", offset);
        // update returns the number of rows changed, so 0 means the book had no resource row.
        return db.update("resource", cv, "book_id =?", args(bookId)) > 0;
    }

    /**
     * The course's stored detail (media_book), or null when it was never stored, with its lessons
     * (course_media, is_exam 0), and with withExams its exams after them; the lesson at position
     * (when there is one) is marked as the one played. plainList: the lessons are a plain list (a
     * media column); otherwise it is a course, whose catalogue (media_chapter: its sections and
     * lesson entries, in order, each lesson entry holding its lesson) is read too.
     */
    public CourseInfo queryBook(CourseDbConnection db, int courseId, int type, boolean plainList, boolean withExams, int position) {
        CourseInfo info = null;
        Cursor cursor = db.query("media_book", new String[]{"name", "author", "cover", "intro", "update_time",
                "current_lesson", "lesson_count"}, "course_id =?", new String[]{String.valueOf(courseId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            // The cursor columns follow the projection order: 0 name, 1 author, 2 cover, 3 intro,
            // 4 update_time, 5 current_lesson, 6 lesson_count.
            info = new CourseInfo(courseId, type, cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4), cursor.getInt(5), cursor.getInt(6), 0L, null, null, 0, 0, null, null);
        }
        db.closeCursor(cursor);
        // With no media_book row, null is returned before any lesson or menu is read.
        if (info == null) {
            return info;
        }
        List<MediaItem> media = new ArrayList<>();
        // Lessons go in first and exams are appended after them, so position counts across both.
        // Example: 4 lessons and 2 exams with withExams, and position 5, marks the second exam.
        readMedia(db, courseId, 0, media);
        if (withExams) {
            readMedia(db, courseId, 1, media);
        }
        // A position outside the list, such as -1, marks no item.
        if (position >= 0 && position < media.size()) {
            media.get(position).selectState = 1;
        }
        info.mediaList = media;
        if (!plainList) {
            // The menu links against the same media list, exams included when withExams is set.
            info.menuItems = readMenu(db, courseId, media);
        }
        return info;
    }

    private ArrayList<CourseMenuItem> readMenu(CourseDbConnection db, int courseId, List<MediaItem> lessons) {
        ArrayList<CourseMenuItem> menu = new ArrayList<>();
        // Projection indexes: 0 id, 1 parent_id, 2 name, 3 level, 4 position, 5 item_type, 6
        // lesson_id, 7 lesson_position, 8 category_type, 9 name_display, 10 show_status. The rows
        // come back ordered by position.
        Cursor cursor = db.query("media_chapter", new String[]{"id", "parent_id", "name", "level", "position", "item_type", "lesson_id",
                "lesson_position", "category_type", "name_display", "show_status"}, "course_id =?", new String[]{String.valueOf(courseId)},
                null, null, "position");
        while (cursor != null && cursor.moveToNext()) {
            // Only entries with item_type 2 look up a lesson, by lesson_id, among the lessons
            // already read; every other entry carries none.
            MediaItem lesson = cursor.getInt(5) == 2 ? DurationFormatter.findMediaItem(lessons, cursor.getInt(6)) : null;
            // The constructor takes parent_id before id, hence index 1 and then 0. cover is passed
            // as "" and start time as 0.
            CourseMenuItem item = new CourseMenuItem(courseId, cursor.getInt(1), cursor.getInt(0), cursor.getString(2), cursor.getInt(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), lesson, false, cursor.getInt(8), "",
                    cursor.getInt(9), cursor.getInt(10), 0L);
            // The back link lets a lesson reach its menu entry. A lesson named by two entries ends
            // up linked to the later one.
            if (lesson != null) lesson.menuItem = item;
            menu.add(item);
        }
        db.closeCursor(cursor);
        return menu;
    }

    /** The course's lessons (or exams), each with its stored download state and progress (lesson_download). */
    private void readMedia(CourseDbConnection db, int courseId, int exam, List<MediaItem> out) {
        // The LEFT JOIN keeps lessons that have no lesson_download row, whose d columns then come
        // back NULL. Rows come in sort_value order.
        Cursor cursor = db.rawQuery("SELECT m.id, m.parent_id, m.title, m.url, m.duration, m.size, m.sort_value, m.type, m.alias,"
                + " d.status, d.progress FROM course_media m LEFT JOIN lesson_download d ON d.course_id = m.course_id AND d.lesson_id = m.id"
                + " WHERE m.course_id =? AND m.is_exam =? ORDER BY m.sort_value", new String[]{String.valueOf(courseId), String.valueOf(exam)});
        while (cursor != null && cursor.moveToNext()) {
            // Column use: 0 id, 1 parent_id, 7 type, 6 sort_value, 2 title, 3 url, 4 duration, 5
            // size, 8 alias. Every other constructor argument is a zero or null.
            MediaItem lesson = new MediaItem(cursor.getInt(0), cursor.getInt(1), cursor.getInt(7), cursor.getInt(6), cursor.getString(2),
                    cursor.getString(3), null, 0, cursor.getInt(4), cursor.getLong(5), 0, 0, 0, 0, 0, 0, 0, null,
                    null, 0L, 0, 0, 0, null, null, 0, 0, 0, null, 0, cursor.getString(8), 0, null, null, null, 0, null);
            lesson.downloadState = cursor.getInt(9);
            lesson.downloadProgress = cursor.getInt(10);
            out.add(lesson);
        }
        db.closeCursor(cursor);
    }

    /** The course-database part of a book (its kind, as CourseCardRepository.saveBook stores it). */
    public void saveBookItem(CourseDbConnection db, BookItem book) {
        // Nothing is stored when the book or its kind info is null.
        if (book != null && book.kindInfo != null) {
            BookKindDao.getInstance().save(db, book.kindInfo);
        }
    }

    /** The user's written answers in the source (user_answer), as text items on their pages. */
    public ArrayList<CopyTextItem> queryNoteItems(CourseDbConnection db, int sourceId, int userId) {
        ArrayList<CopyTextItem> list = new ArrayList<>();
        // The rows come in page_id order. Each answer becomes a CopyTextItem holding its text, its
        // page and its answer index.
        Cursor cursor = db.query("user_answer", new String[]{"text", "page_id", "answer_index"}, "source_id =? AND user_id =?",
                new String[]{String.valueOf(sourceId), String.valueOf(userId)}, null, null, "page_id");
        while (cursor != null && cursor.moveToNext()) {
            list.add(new CopyTextItem(cursor.getString(0), cursor.getInt(1), 0f, cursor.getInt(2), 0));
        }
        db.closeCursor(cursor);
        return list;
    }

    /** The pages of the source the user answered on (user_answer), in page order. */
    public ArrayList<Integer> queryIndexes(CourseDbConnection db, int sourceId, int userId) {
        ArrayList<Integer> list = new ArrayList<>();
        // Grouping by page_id lists each answered page once, however many answers it has.
        Cursor cursor = db.query("user_answer", new String[]{"page_id"}, "source_id =? AND user_id =?",
                new String[]{String.valueOf(sourceId), String.valueOf(userId)}, "page_id", null, "page_id");
        while (cursor != null && cursor.moveToNext()) {
            list.add(cursor.getInt(0));
        }
        db.closeCursor(cursor);
        return list;
    }
}
