/*
 * Writes and deletes book_ad_record rows through prepared statements tied to a RoomDatabase, and
 * wraps each call in its own transaction.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.database.entity.AdRecord;

import java.util.List;

/**
 * Room DAO for the book_ad_record table, in the form Room's compiler gives.
 */
public final class AdDbImpl implements AdDb {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<AdRecord> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public AdDbImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AdRecord>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a record whose key is already stored overwrite that row instead
                // of failing, so the table keeps one row, the newer one.
                return "INSERT OR REPLACE INTO `book_ad_record` (`adId`,`bookId`,`bookCId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdRecord value) {
                // Parameter indexes are 1-based and follow the column list in the query: adId,
                // bookId, bookCId.
                stmt.bindLong(1, value.getAdId());
                stmt.bindLong(2, value.getBookId());
                stmt.bindLong(3, value.getBookCId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM book_ad_record WHERE bookId=? AND bookCId=?";
            }
        };
    }

    @Override
    public void delete(int bookId, int bookCId) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is compiled once and reused. It is released in finally, after the
        // transaction ends; without the release it stays taken, and later calls would compile a
        // new one each time.
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        _stmt.bindLong(1, bookId);
        _stmt.bindLong(2, bookCId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<AdRecord> records) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All records go in one transaction, so an exception from any insert skips
            // setTransactionSuccessful and none of the list is kept; an empty list commits
            // nothing.
            this.insertionAdapter.insert(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
