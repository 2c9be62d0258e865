/*
 * Stores one trial row per book by updating the book's existing book_trial row, or inserting one
 * when there is none. MicroLibRelation.getTrial reads the row back. The instance is a lazily
 * created singleton.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookTrial;

/**
 * One book_trial row per book: the trial terms from the book's book_trial_info; a new trial
 * replaces the stored one.
 */
public class BookTrialRelation {

    private BookTrialRelation() {
    }

    private static volatile BookTrialRelation instance;

    public static BookTrialRelation getInstance() {
        if (instance == null) {
            synchronized (BookTrialRelation.class) {
                if (instance == null) {
                    instance = new BookTrialRelation();
                }
            }
        }
        return instance;
    }

    public void save(BookTrial trial, int bookId) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        // These nine columns are the ones getTrial reads back, in this same order.
        cv.put("company_id", trial.companyId);
        cv.put("type", trial.type);
        cv.put("search_limit", trial.searchLimit);
        cv.put("item_limit", trial.itemLimit);
        cv.put("book_identifier", trial.bookIdentifier);
        cv.put("use_type", trial.useType);
        cv.put("use_time", trial.useTime);
        cv.put("start_date", trial.startDate);
        cv.put("end_date", trial.endDate);
        String[] args = new String[]{String.valueOf(bookId)};
        // update returns the number of rows it changed. Zero means the book has no row yet, so
        // book_id is added and a row is inserted. For example, the first save for book 7 inserts a
        // row, and a later save updates that same row with no second insert.
        if (db.update("book_trial", cv, "book_id =?", args) == 0) {
            // book_id is written only on insert, because on update the where clause already picks
            // the row.
            cv.put("book_id", bookId);
            db.insert("book_trial", null, cv);
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
