/*
 * Implements ApiDao against a RoomDatabase, writing ApiRecord values into the api table and
 * reading one back. The constructor prepares a reusable insertion adapter whose SQL column list
 * and bind positions must match. insert runs that adapter inside a transaction. getFirst opens a
 * pooled query, maps the first cursor row to a new ApiRecord, then closes the cursor and releases
 * the query in a finally block. Both methods first assert that no suspending Room transaction is
 * open on the calling thread.
 */
package com.bravano.vvportal.statistic.i;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ApiDaoImpl implements ApiDao {

    /**
     * Database shared by every statement here; transactions and query execution all go through it.
     */
    private final RoomDatabase __db;

    /**
     * Reusable INSERT OR REPLACE statement for ApiRecord, built once per DAO instance.
     */
    private final EntityInsertionAdapter<ApiRecord> __insertionAdapterOfApiRecord;

    public ApiDaoImpl(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfApiRecord = new EntityInsertionAdapter<ApiRecord>(__db) {
            public String createQuery() {
                // Column order here fixes the placeholder numbers used in bind: id is 1, time is
                // 2, and the six text columns follow as 3 to 8. Because id is bound as is, with no
                // nullif, an id of 0 is stored as 0 and OR REPLACE swaps out any row that clashes
                // with it.
                return "INSERT OR REPLACE INTO `api` (`id`,`time`,`statDomain`,`statSD`,`insertRecord`,`getRecord`,`marsSend`,`marsPull`) VALUES (?,?,?,?,?,?,?,?)";
            }

            // Null strings are bound as SQL NULL because bindString does not accept null; id and
            // time are primitives and are bound as numbers without a check.
            public void bind(SupportSQLiteStatement stmt, ApiRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.time);
                if (value.statDomain == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.statDomain);
                }
                if (value.statSD == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.statSD);
                }
                if (value.insertRecord == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.insertRecord);
                }
                if (value.getRecord == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getRecord);
                }
                if (value.marsSend == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.marsSend);
                }
                if (value.marsPull == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.marsPull);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM api";
                return _query;
            }
        };
    }


    @Override
    public void insert(ApiRecord apiRecord) {
        // Throws if called inside a suspending Room transaction on this thread, before any work
        // starts.
        __db.assertNotSuspendingTransaction();
        // The insert is committed only if setTransactionSuccessful is reached; an exception from
        // the adapter skips it, so endTransaction in finally rolls the insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfApiRecord.insert(apiRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ApiRecord getFirst() {
        // No ORDER BY or LIMIT: every row is selected and only the first one the cursor yields is
        // used, so with several rows SQLite decides which one comes back.
        final String _sql = "SELECT * FROM api";
        final int _argCount = 0;
        // Query objects come from a shared pool and must be released, which the finally block does
        // after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the row is read; a missing column
            // makes getColumnIndexOrThrow throw instead of reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfStatDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "statDomain");
            final int _cursorIndexOfStatSD = CursorUtil.getColumnIndexOrThrow(_cursor, "statSD");
            final int _cursorIndexOfInsertRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "insertRecord");
            final int _cursorIndexOfGetRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "getRecord");
            final int _cursorIndexOfMarsSend = CursorUtil.getColumnIndexOrThrow(_cursor, "marsSend");
            final int _cursorIndexOfMarsPull = CursorUtil.getColumnIndexOrThrow(_cursor, "marsPull");
            final ApiRecord _result;
            // An empty table leaves moveToFirst false and the method returns null rather than
            // throwing, so callers must check for null.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpStatDomain;
                // Text columns are checked with isNull so a stored NULL becomes a Java null; id
                // and time are read as primitives.
                if (_cursor.isNull(_cursorIndexOfStatDomain)) {
                    _tmpStatDomain = null;
                } else {
                    _tmpStatDomain = _cursor.getString(_cursorIndexOfStatDomain);
                }
                final String _tmpStatSD;
                if (_cursor.isNull(_cursorIndexOfStatSD)) {
                    _tmpStatSD = null;
                } else {
                    _tmpStatSD = _cursor.getString(_cursorIndexOfStatSD);
                }
                final String _tmpInsertRecord;
                if (_cursor.isNull(_cursorIndexOfInsertRecord)) {
                    _tmpInsertRecord = null;
                } else {
                    _tmpInsertRecord = _cursor.getString(_cursorIndexOfInsertRecord);
                }
                final String _tmpGetRecord;
                if (_cursor.isNull(_cursorIndexOfGetRecord)) {
                    _tmpGetRecord = null;
                } else {
                    _tmpGetRecord = _cursor.getString(_cursorIndexOfGetRecord);
                }
                final String _tmpMarsSend;
                if (_cursor.isNull(_cursorIndexOfMarsSend)) {
                    _tmpMarsSend = null;
                } else {
                    _tmpMarsSend = _cursor.getString(_cursorIndexOfMarsSend);
                }
                final String _tmpMarsPull;
                if (_cursor.isNull(_cursorIndexOfMarsPull)) {
                    _tmpMarsPull = null;
                } else {
                    _tmpMarsPull = _cursor.getString(_cursorIndexOfMarsPull);
                }
                // Values go to the constructor in column order: id and time first, then the six
                // strings.
                _result = new ApiRecord(_tmpId, _tmpTime, _tmpStatDomain, _tmpStatSD, _tmpInsertRecord, _tmpGetRecord, _tmpMarsSend, _tmpMarsPull);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on success, on a null result and on exceptions alike, so neither the cursor nor
            // the pooled query is left open.
            _cursor.close();
            _statement.release();
        }
    }
}
