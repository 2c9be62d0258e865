package com.bravano.vvportal.bookopen;

import android.app.Activity;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.PageSize;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao2.BookShelfManager;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.util.CacheFileUtils;

import java.util.ArrayList;

/**
 * Opens the books of the shelf and the detail pages; keeps what opening a book needs, such as the
 * size of its pages (book_page_size in the course database).
 */
public class BookLauncher {

    private BookLauncher() {
    }

    private static volatile BookLauncher instance;

    public static BookLauncher getInstance() {
        // Double-checked locking. volatile makes other threads see a fully built instance.
        if (instance == null) {
            synchronized (BookLauncher.class) {
                if (instance == null) {
                    instance = new BookLauncher();
                }
            }
        }
        return instance;
    }

    /** The stored width and height of the book's pages; 0 by 0 when not known yet. */
    public PageSize getPageSize(CourseDbConnection db, int bookId) {
        // Stays 0 by 0 when the cursor is null or has no row.
        PageSize size = new PageSize(0, 0);
        Cursor cursor = db.query("book_page_size", new String[]{"width", "height"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        // Only the first matching row is read.
        if (cursor != null && cursor.moveToNext()) {
            size = new PageSize(cursor.getInt(0), cursor.getInt(1));
        }
        db.closeCursor(cursor);
        return size;
    }

    /**
     * Opens the player screen on the lesson at {@code index} of a media book or course: its lessons
     * in order, its table of contents from each lesson's menu entry and the section above it. The
     * flag is the caller's; the player does not read it.
     */
    public void openLessonFromInfo(Activity activity, BookItem book, int index, boolean flag) {
        ArrayList<CourseMenuItem> menu = new ArrayList<>();
        for (MediaItem lesson : book.mediaList) {
            CourseMenuItem item = lesson.menuItem;
            // The new entry is stored on the lesson, so later calls reuse it rather than building
            // another.
            if (item == null) {
                // a lesson of the detail's list has no menu entry: a row of its own, as the detail's catalogue lists it
                item = lesson.menuItem = new CourseMenuItem(book.id, 0, lesson.id, lesson.title, 0, menu.size(), 2,
                        lesson.id, book.mediaList.indexOf(lesson), lesson, null, 0, 1, 0L);
            }
            // Each section is added once, just before its first lesson. contains compares with
            // equals.
            if (item.parent instanceof CourseMenuItem && !menu.contains(item.parent)) {
                menu.add((CourseMenuItem) item.parent);
            }
            menu.add(item);
        }
        // The course shares book.mediaList and the built menu; it does not copy them.
        CourseInfo course = new CourseInfo(book.id, book.type, book.name, book.author, null, book.intro, 0L, index,
                book.mediaList.size(), 0L, book.mediaList, menu, 0, book.mediaList.size(), null, null);
        MultimediaActivity.start(activity, course, book, index);
    }
    /**
     * Opens a book of the shelf: an EPUB book (type 1) in the reader, whole, from its file in the
     * book's folder; a media book on its first lesson in the player.
     */
    public void openBook(Activity activity, BookItem book) {
        // The reader gets the path of book.epub in the book's folder.
        if (ItemTypes.isBookType1(book.type)) {
            ReaderActivity.start(activity, book.id, CacheFileUtils.getBookFile(book.id, "book.epub").getPath(), 0);
        } else {
            // Only a null list is reloaded; an empty list goes straight to the player.
            if (book.mediaList == null) {
                // a shelf item carries no lessons: those the course database keeps from its detail
                CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
                CourseInfo stored = CourseDao.getInstance().queryBook(db, book.id, book.type, true, false, -1);
                // The database closes right after the query, before the player opens.
                CourseDbHolder.getInstance().closeDatabase();
                // With no stored record, nothing opens.
                if (stored == null) return;
                // The lessons stay on the book, so the next open skips the query.
                book.mediaList = stored.mediaList;
            }
            openLessonFromInfo(activity, book, 0, false);
        }
    }

    /** The detail page's open button: the same as opening the book from the shelf. */
    public void openBookWithInfo(Activity activity, BookItem book) {
        openBook(activity, book);
    }

    /** Takes the item off the user's shelf (its book_shelf row, book or series). */
    public void removeFromShelf(ShelfItem item) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // Without a signed-in user, nothing is removed.
        if (user == null) return;
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The row is found by the user, the content id and the item type together.
        BookShelfManager.getInstance().deleteItem(db, user.id, item.content.id, item.type);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Drops the book's download rows. */
    public void deleteRecords(CourseDbConnection db, ShelfItem item) {
        ArrayList<Integer> ids = new ArrayList<>();
        // A list holding only this book's id.
        ids.add(item.content.id);
        CourseDao.getInstance().deleteByIds(db, ids);
    }

    /** Deletes the book's folder with its downloaded files; realPlay is the caller's (a queued download was dropped). */
    public void deleteFiles(ShelfItem item, boolean realPlay) {
        // realPlay does not change what is deleted.
        CacheFileUtils.deleteFile(CacheFileUtils.getBookFile(item.content.id, ""));
    }
}
