/*
 * Persists BookcaseRecord rows in the BookcaseRecord table for a Room database. The constructor
 * builds three reusable statements: an INSERT OR REPLACE adapter over userId, bookId,
 * bookCompanyId and addTime; a delete of all rows for one user; and a delete of one row matched on
 * all three ids. Both finders use the same row mapping and sort by addTime with the largest value
 * first, and one of them caps the count with a bound LIMIT. Every write runs in its own
 * transaction, while reads run outside any.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class BookcaseRecordDaoImpl implements com.bravano.vvportal.database.dao.BookcaseRecordDao {
    private final androidx.room.RoomDatabase database;

    private final androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.BookcaseRecord> insertionAdapter;

    /**
     * Prepared once and reused across calls. Each use must acquire it, bind the arguments, execute
     * it and release it.
     */
    private final androidx.room.SharedSQLiteStatement deleteByUserIdStatement;

    private final androidx.room.SharedSQLiteStatement deleteByKeyStatement;

    public BookcaseRecordDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.BookcaseRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `BookcaseRecord` (`userId`,`bookId`,`bookCompanyId`,`addTime`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, com.bravano.vvportal.database.entity.BookcaseRecord value) {
                // The bind order must match the column list above: userId, bookId, bookCompanyId,
                // then addTime.
                stmt.bindLong(1, value.getUserId());
                stmt.bindLong(2, value.getBookId());
                stmt.bindLong(3, value.getBookCompanyId());
                stmt.bindLong(4, value.getAddTime());
            }
        };
        this.deleteByUserIdStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM BookcaseRecord WHERE userId=? ";
                return _query;
            }
        };
        this.deleteByKeyStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM BookcaseRecord WHERE userId=? AND bookId=? AND bookCompanyId=?";
                return _query;
            }
        };
    }

    @Override
    public List<com.bravano.vvportal.database.entity.BookcaseRecord> findByUserIdWithLimit(int userId, int limit) {
        // LIMIT is bound like any other argument. With limit 5 and twelve records for the user,
        // the five with the greatest addTime come back, largest first. A limit of 0 gives an empty
        // list, and SQLite treats a negative limit as no limit.
        final String sql = "SELECT * FROM BookcaseRecord WHERE userId=? ORDER BY addTime DESC LIMIT ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBookId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCompanyId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
            final int _cursorIndexOfAddTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
            // Rows are added in cursor order, so the list keeps the addTime DESC sort. Rows with
            // equal addTime have no defined order among themselves.
            final List<com.bravano.vvportal.database.entity.BookcaseRecord> _result = new ArrayList<com.bravano.vvportal.database.entity.BookcaseRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final com.bravano.vvportal.database.entity.BookcaseRecord _item;
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpBookId;
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                final int _tmpBookCompanyId;
                _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
                final long _tmpAddTime;
                _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                _item = new com.bravano.vvportal.database.entity.BookcaseRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpAddTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByUserId(int userId) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction begins. The release in
        // finally hands it back for the next call even if the delete throws.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteByUserIdStatement.acquire();
        _stmt.bindLong(1, userId);
        this.database.beginTransaction();
        try {
            // Deletes every record of the user. For a user with no records, zero rows are affected
            // and the call still commits.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByUserIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByKey(int userId, int bookId, int bookCompanyId) {
        this.database.assertNotSuspendingTransaction();
        // Follows the same acquire, bind, execute and release cycle as deleteByUserId, with three
        // arguments bound in the order of the WHERE clause.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteByKeyStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, bookCompanyId);
        this.database.beginTransaction();
        try {
            // Removes only rows matching all three ids. If none match, the call still commits with
            // zero rows changed.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByKeyStatement.release(_stmt);
        }
    }

    @Override
    public void insert(com.bravano.vvportal.database.entity.BookcaseRecord bookcaseRecord) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The single write runs in a transaction so it commits as a unit. An existing row that
            // conflicts on a key is replaced.
            this.insertionAdapter.insert(bookcaseRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<com.bravano.vvportal.database.entity.BookcaseRecord> findByUserId(int userId) {
        // Same query as findByUserIdWithLimit without the LIMIT, so it returns all of the user's
        // records, largest addTime first. An unknown user gives an empty list, not null.
        final String sql = "SELECT * FROM BookcaseRecord WHERE userId=? ORDER BY addTime DESC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBookId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCompanyId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
            final int _cursorIndexOfAddTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
            final List<com.bravano.vvportal.database.entity.BookcaseRecord> _result = new ArrayList<com.bravano.vvportal.database.entity.BookcaseRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final com.bravano.vvportal.database.entity.BookcaseRecord _item;
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpBookId;
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                final int _tmpBookCompanyId;
                _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
                final long _tmpAddTime;
                _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                _item = new com.bravano.vvportal.database.entity.BookcaseRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpAddTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and pooled query are released on every exit path.
            _cursor.close();
            _statement.release();
        }
    }
}
