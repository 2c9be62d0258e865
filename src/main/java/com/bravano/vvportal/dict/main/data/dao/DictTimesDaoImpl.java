/*
 * Reads and writes dict_times report rows. Inserts go through an EntityInsertionAdapter that binds
 * a DictTimesData's eight fields to INSERT OR REPLACE, with one transaction per call. getByPeriod
 * reads the newest row for a period, builds a DictTimesData from seven columns, then sets period
 * itself.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.dict.report.data.DictTimesData;

import java.util.List;

public final class DictTimesDaoImpl implements DictTimesDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<DictTimesData> __insertionAdapterOfDictTimesData;

    public DictTimesDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter binds each report of a list in turn to the same compiled insert statement.
        this.__insertionAdapterOfDictTimesData = new EntityInsertionAdapter<DictTimesData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `dict_times` (`userId`,`placardId`,`bookId`,`resType`,`content`,`newContent`,`time`,`period`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DictTimesData value) {
                // Parameter positions 1 to 8 follow the column list in createQuery; swapping two
                // binds would store values in the wrong columns.
                bindString(statement, 1, value.userId);
                bindString(statement, 2, value.placardId);
                statement.bindLong(3, value.bookId);
                statement.bindLong(4, value.resType);
                bindString(statement, 5, value.content);
                bindString(statement, 6, value.newContent);
                statement.bindLong(7, value.time);
                statement.bindLong(8, value.period);
            }
        };
    }

    /**
     * Binds SQL NULL for a null string instead of handing null on to bindString.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public DictTimesData getByPeriod(int period) {
        // ORDER BY time DESC LIMIT 1 returns the latest report of the period; for example, rows
        // with time 100 and 250 in period 1 give the one with 250. No match gives null.
        final String _sql = "SELECT * FROM dict_times WHERE period = ? ORDER BY time DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, period);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlacardId = CursorUtil.getColumnIndexOrThrow(_cursor, "placardId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfResType = CursorUtil.getColumnIndexOrThrow(_cursor, "resType");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfNewContent = CursorUtil.getColumnIndexOrThrow(_cursor, "newContent");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "period");
            DictTimesData _result = null;
            if (_cursor.moveToFirst()) {
                // The constructor takes no period argument, so period is assigned from the row on
                // the next line.
                _result = new DictTimesData(_cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfPlacardId), _cursor.getInt(_cursorIndexOfBookId), _cursor.getInt(_cursorIndexOfResType), _cursor.getString(_cursorIndexOfContent), _cursor.getString(_cursorIndexOfNewContent), _cursor.getLong(_cursorIndexOfTime));
                // The stored period is kept as written, whatever the time zone is now.
                _result.period = _cursor.getInt(_cursorIndexOfPeriod);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<DictTimesData> reports) {
        // The whole list is written in one transaction. If any row fails, endTransaction runs
        // without setTransactionSuccessful and rolls back the rows already inserted; an empty list
        // commits nothing.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDictTimesData.insert(reports);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
