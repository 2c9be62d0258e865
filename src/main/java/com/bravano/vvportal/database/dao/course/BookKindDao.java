/*
 * Saves a book's kind and play rule on book_kind as an update-or-insert, through one shared,
 * lazily created instance.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;

import com.bravano.vvportal.database.entity.BookKindInfo;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

/**
 * One book_kind row per book: its kind and play rule.
 */
public class BookKindDao {

    private BookKindDao() {
    }

    /**
     * volatile makes a thread that reads the field without the lock see a fully built instance.
     */
    private static volatile BookKindDao instance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static BookKindDao getInstance() {
        if (instance == null) {
            synchronized (BookKindDao.class) {
                if (instance == null) {
                    instance = new BookKindDao();
                }
            }
        }
        return instance;
    }

    public void save(CourseDbConnection db, BookKindInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("book_kind", info.bookKind);
        cv.put("play_rule_type", info.playRuleType);
        String[] args = new String[]{String.valueOf(info.bookId)};
        // The update runs first. Only when it changes zero rows is book_id added and a new row
        // inserted, so a book saved twice keeps a single row.
        if (db.update("book_kind", cv, "book_id =?", args) == 0) {
            cv.put("book_id", info.bookId);
            db.insert("book_kind", null, cv);
        }
    }
}
