package com.bravano.vvportal.database.dao;

import java.util.List;

/**
 * Room DAO for the book_ad_record table, in the form Room's compiler gives.
 */
public final class AdDbImpl implements com.bravano.vvportal.database.dao.AdDb {
    private final androidx.room.RoomDatabase database;

    private final androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.AdRecord> insertionAdapter;

    private final androidx.room.SharedSQLiteStatement deleteStatement;

    public AdDbImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.AdRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `book_ad_record` (`adId`,`bookId`,`bookCId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, com.bravano.vvportal.database.entity.AdRecord value) {
                stmt.bindLong(1, value.getAdId());
                stmt.bindLong(2, value.getBookId());
                stmt.bindLong(3, value.getBookCId());
            }
        };
        this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM book_ad_record WHERE bookId=? AND bookCId=?";
            }
        };
    }

    @Override
    public void delete(int bookId, int bookCId) {
        this.database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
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
    public void insertAll(List<com.bravano.vvportal.database.entity.AdRecord> records) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
