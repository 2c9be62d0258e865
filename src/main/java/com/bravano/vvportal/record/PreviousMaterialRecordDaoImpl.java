/*
 * Stores and reads each user's last studied place per book in previous_material_record. insertAll
 * writes through a replacing insertion adapter inside one transaction. find and query each fill a
 * pooled query and pass it to read, which maps cursor rows to PreviousMaterialRecord and releases
 * the query. Because the table's key is userId and bookId, a write for a stored pair overwrites
 * it, so the table keeps only the latest place per book.
 */
package com.bravano.vvportal.record;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for previous_material_record, in the form Room's compiler gives.
 */
public final class PreviousMaterialRecordDaoImpl implements PreviousMaterialRecordDao {
    /**
     * Shared database for every statement and for the transactions of insertAll.
     */
    private final RoomDatabase __db;
    /**
     * Created once; it compiles createQuery's SQL and calls bind once per record on each insert.
     */
    private final EntityInsertionAdapter<PreviousMaterialRecord> __insertionAdapterOfPreviousMaterialRecord;

    public PreviousMaterialRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPreviousMaterialRecord = new EntityInsertionAdapter<PreviousMaterialRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE on the key (userId, bookId): saving a newer place in the same book
                // deletes the old row and writes this one.
                return "INSERT OR REPLACE INTO `previous_material_record` (`userId`,`bookId`,`bookCompanyId`,`bookType`,`bookSubType`,`chapterUnitIndex`,`chapterPageIndex`,`materialId`,`materialIndex`,`time`,`syncStatus`,`saveTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PreviousMaterialRecord value) {
                // Bind positions are 1-based in the column order of createQuery, from userId at 1
                // to saveTime at 12; the two lists must change together.
                stmt.bindLong(1, value.userId);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.bookCompanyId);
                stmt.bindLong(4, value.bookType);
                stmt.bindLong(5, value.bookSubType);
                stmt.bindLong(6, value.chapterUnitIndex);
                stmt.bindLong(7, value.chapterPageIndex);
                stmt.bindLong(8, value.materialId);
                stmt.bindLong(9, value.materialIndex);
                stmt.bindLong(10, value.time);
                stmt.bindLong(11, value.syncStatus);
                // saveTime is the only long; every other column is bound from an int.
                stmt.bindLong(12, value.saveTime);
            }
        };
    }

    @Override
    public void insertAll(List<PreviousMaterialRecord> records) {
        __db.assertNotSuspendingTransaction();
        // All records commit together or, if one insert throws, none do, since endTransaction
        // rolls back without setTransactionSuccessful.
        __db.beginTransaction();
        try {
            // A book that appears twice for one user in the list ends with the later entry stored.
            __insertionAdapterOfPreviousMaterialRecord.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PreviousMaterialRecord find(int userId, int bookId) {
        final String _sql = "SELECT * FROM previous_material_record WHERE userId = ? AND bookId = ?";
        // Pooled query for two arguments; read releases it back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, bookId);
        List<PreviousMaterialRecord> _result = read(_statement);
        // userId and bookId make up the whole primary key, so the list has zero or one entry.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<PreviousMaterialRecord> query(int userId, List<Integer> bookIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM previous_material_record WHERE userId = ? AND bookId IN(");
        // For bookIds [5] the SQL ends with "IN(?)" and argument 2 is 5; an empty list gives
        // "IN()", which SQLite takes as matching nothing.
        StringUtil.appendPlaceholders(_stringBuilder, bookIds.size());
        _stringBuilder.append(")");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 1 + bookIds.size());
        _statement.bindLong(1, userId);
        // Argument 1 is userId, so book ids start at index 2 and advance once per element, null or
        // not, keeping indexes aligned with the placeholders.
        int _argIndex = 2;
        for (Integer _item : bookIds) {
            if (_item == null) {
                // Null ids bind as NULL and match no row.
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        return read(_statement);
    }

    /**
     * Runs the query for both find and query, and always closes the cursor and releases the
     * statement in finally.
     */
    private List<PreviousMaterialRecord> read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Name lookups happen once, before iterating; any absent column throws rather than
            // reading at a wrong index.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
            final int _cursorIndexOfChapterUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterUnitIndex");
            final int _cursorIndexOfChapterPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterPageIndex");
            final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
            final int _cursorIndexOfMaterialIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "materialIndex");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
            final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
            // Capacity is the row count, so the list does not grow while filling.
            final List<PreviousMaterialRecord> _result = new ArrayList<PreviousMaterialRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Values are passed in the constructor's parameter order, which is also the column
                // order.
                _result.add(new PreviousMaterialRecord(_cursor.getInt(_cursorIndexOfUserId), _cursor.getInt(_cursorIndexOfBookId),
                        _cursor.getInt(_cursorIndexOfBookCompanyId), _cursor.getInt(_cursorIndexOfBookType),
                        _cursor.getInt(_cursorIndexOfBookSubType), _cursor.getInt(_cursorIndexOfChapterUnitIndex),
                        _cursor.getInt(_cursorIndexOfChapterPageIndex), _cursor.getInt(_cursorIndexOfMaterialId),
                        _cursor.getInt(_cursorIndexOfMaterialIndex), _cursor.getInt(_cursorIndexOfTime),
                        _cursor.getInt(_cursorIndexOfSyncStatus), _cursor.getLong(_cursorIndexOfSaveTime)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
