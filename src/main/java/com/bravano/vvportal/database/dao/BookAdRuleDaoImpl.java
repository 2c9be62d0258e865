/*
 * Stores and fetches AdTactics rows in book_ad_rule, matched in queries by bookId and bookCId.
 * insert writes one rule through a prepared INSERT OR REPLACE adapter inside a transaction.
 * findByBookAndCompany runs a two-argument select and rebuilds at most one AdTactics from the
 * first row.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

public final class BookAdRuleDaoImpl implements com.bravano.vvportal.database.dao.BookAdRuleDao {
    private final androidx.room.RoomDatabase database;

    private final androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.AdTactics> insertionAdapter;

    public BookAdRuleDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        // Binds skipStatus, bookId and bookCId to the three placeholders in that order. The
        // positions in bind must stay in step with the column list in createQuery.
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.AdTactics>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `book_ad_rule` (`skipStatus`,`bookId`,`bookCId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, com.bravano.vvportal.database.entity.AdTactics value) {
                stmt.bindLong(1, value.getSkipStatus());
                stmt.bindLong(2, value.getBookId());
                stmt.bindLong(3, value.getBookCId());
            }
        };

    }

    @Override
    public void insert(com.bravano.vvportal.database.entity.AdTactics newBookAdRule) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Even this single insert runs in a transaction, so it commits or rolls back as a
            // unit. A key collision replaces the old rule rather than failing.
            this.insertionAdapter.insert(newBookAdRule);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public com.bravano.vvportal.database.entity.AdTactics findByBookAndCompany(int bookId, int bookCompanyId) {
        final String sql = "SELECT * FROM book_ad_rule WHERE bookId=? AND bookCId=?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        // bookId fills the first placeholder and bookCompanyId the second, matching the order of
        // bookId=? AND bookCId=?.
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookCompanyId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfSkipStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "skipStatus");
            final int _cursorIndexOfBookId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCId");
            final com.bravano.vvportal.database.entity.AdTactics _result;
            // Returns null when no rule matches. If several rows match, only the first is read,
            // and with no ORDER BY, SQLite decides which row that is.
            if(_cursor.moveToFirst()) {
                final int _tmpSkipStatus;
                _tmpSkipStatus = _cursor.getInt(_cursorIndexOfSkipStatus);
                final int _tmpBookId;
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                final int _tmpBookCId;
                _tmpBookCId = _cursor.getInt(_cursorIndexOfBookCId);
                _result = new com.bravano.vvportal.database.entity.AdTactics(_tmpSkipStatus,_tmpBookId,_tmpBookCId);
            }  else  {
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup runs whether mapping succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
