/*
 * Reads back the trial row that BookTrialRelation writes for a book and turns it into a BookTrial.
 * The instance is a lazily created singleton.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookTrial;

/**
 * Reads what the micro library stored about a book: its trial terms (book_trial, written by
 * BookTrialRelation).
 */
public class MicroLibRelation {

    private MicroLibRelation() {
    }

    private static volatile MicroLibRelation instance;

    public static MicroLibRelation getInstance() {
        if (instance == null) {
            synchronized (MicroLibRelation.class) {
                if (instance == null) {
                    instance = new MicroLibRelation();
                }
            }
        }
        return instance;
    }

    /**
     * The stored trial of the book, or null when none is stored.
     */
    public BookTrial getTrial(int bookId) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The constructor below reads columns by index, so this column list and those indexes must
        // change together. For example, start_date is index 7, read as a long.
        Cursor cursor = db.query("book_trial", new String[]{"company_id", "type", "search_limit", "item_limit",
                        "book_identifier", "use_type", "use_time", "start_date", "end_date"},
                "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        BookTrial trial = null;
        // Only the first row is read. BookTrialRelation keeps at most one row per book by updating
        // before it inserts.
        if (cursor != null && cursor.moveToNext()) {
            // bookId comes from the argument rather than from a column, and the nine values follow
            // in the same order as the query's columns.
            trial = new BookTrial(bookId, cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getLong(7), cursor.getLong(8));
        }
        // The cursor is closed before the connection is released, on both the found and the
        // not-found path.
        db.closeCursor(cursor);
        DatabaseManager.getInstance().closeDatabase();
        return trial;
    }
}
