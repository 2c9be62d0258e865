/*
 * Stores and reads the server_time_offset row. insert binds id, serverTime and localTime to INSERT
 * OR REPLACE inside a transaction, and get reads the first row back into a ServerTimeOffset.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

public final class ServerTimeDaoImpl implements ServerTimeDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ServerTimeOffset> __insertionAdapterOfServerTimeOffset;

    public ServerTimeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServerTimeOffset = new EntityInsertionAdapter<ServerTimeOffset>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `server_time_offset` (`id`,`serverTime`,`localTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServerTimeOffset value) {
                // The ServerTimeOffset constructor leaves id at its default of 0, so each new
                // reading is written with id 0 and replaces the previous one instead of adding a
                // row.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.serverTime);
                statement.bindLong(3, value.localTime);
            }
        };
    }

    @Override
    public void insert(ServerTimeOffset offset) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, the transaction is never marked successful and endTransaction
            // rolls it back, leaving the old reading in place.
            __insertionAdapterOfServerTimeOffset.insert(offset);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ServerTimeOffset get() {
        final String _sql = "SELECT * FROM server_time_offset LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTime");
            final int _cursorIndexOfLocalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localTime");
            ServerTimeOffset _result = null;
            if (_cursor.moveToFirst()) {
                // The constructor takes only the two times, so id is copied from the row
                // separately; an empty table yields null.
                _result = new ServerTimeOffset(_cursor.getLong(_cursorIndexOfServerTime), _cursor.getLong(_cursorIndexOfLocalTime));
                _result.id = _cursor.getInt(_cursorIndexOfId);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
