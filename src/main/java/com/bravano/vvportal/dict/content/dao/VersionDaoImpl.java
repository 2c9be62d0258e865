/*
 * Runs the version query and returns the first row's first column as an int.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class VersionDaoImpl implements VersionDao {
    private final RoomDatabase __db;

    public VersionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public int getVersion() {
        final String _sql = "SELECT version FROM version LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An empty version table yields 0, so a caller cannot tell a missing row from a stored
            // version of 0.
            if (_cursor.moveToFirst()) {
                // Index 0 is read directly because the query selects exactly one column.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
