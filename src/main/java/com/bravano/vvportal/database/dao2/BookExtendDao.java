/*
 * Keeps one book_extend row per book id. save first updates that row and inserts one only when no
 * row matched.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * A book's extended introduction (book_extend: book_intr2 of its book_extend_field), one row per
 * book.
 */
public class BookExtendDao {

    private BookExtendDao() {
    }

    private static volatile BookExtendDao instance;

    public static BookExtendDao getInstance() {
        if (instance == null) {
            synchronized (BookExtendDao.class) {
                if (instance == null) {
                    instance = new BookExtendDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, int bookId, String bookIdentifier, String intro) {
        ContentValues cv = new ContentValues();
        cv.put("book_identifier", bookIdentifier);
        cv.put("book_intro", intro);
        // update returns the number of matched rows, and 0 means the book has no row yet, so the
        // id joins cv and is inserted. For example, a first save of book 7 inserts, and a second
        // save rewrites its identifier and intro in place.
        String[] args = new String[]{String.valueOf(bookId)};
        if (db.update("book_extend", cv, "book_id =?", args) == 0) {
            cv.put("book_id", bookId);
            db.insert("book_extend", null, cv);
        }
    }
}
