package com.bravano.vvportal.bookopen;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.model.PageSize;

/**
 * Opens the books of the shelf and the detail pages; keeps what opening a book needs, such as the
 * size of its pages (book_page_size in the course database).
 */
public class BookLauncher {

    private BookLauncher() {
    }

    private static volatile BookLauncher instance;

    public static BookLauncher getInstance() {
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
        PageSize size = new PageSize(0, 0);
        Cursor cursor = db.query("book_page_size", new String[]{"width", "height"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            size = new PageSize(cursor.getInt(0), cursor.getInt(1));
        }
        db.closeCursor(cursor);
        return size;
    }
}
