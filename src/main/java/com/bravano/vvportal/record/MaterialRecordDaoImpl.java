/*
 * Reads and writes material_record rows, one per user, book and lesson. Writes go through one
 * insertion adapter whose statement replaces a row with the same key, run inside a transaction.
 * Both lookups build a pooled query, bind their arguments and hand it to read, which turns the
 * cursor into MaterialRecord objects and releases the query. The database passed to the
 * constructor is shared by every call, and the column order in the adapter's SQL must match the
 * order of its bind indexes.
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
 * Room DAO for material_record, in the form Room's compiler gives.
 */
public final class MaterialRecordDaoImpl implements MaterialRecordDao {
    /**
     * Database that every statement runs on and whose transactions insertAll opens and closes.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused for every insertAll call; it compiles the INSERT
     * from createQuery and fills it through bind for each record.
     */
    private final EntityInsertionAdapter<MaterialRecord> __insertionAdapterOfMaterialRecord;

    public MaterialRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMaterialRecord = new EntityInsertionAdapter<MaterialRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE: a record whose userId, bookId and lessonId are already stored (the
                // table's primary key) replaces that row instead of failing, so saving progress
                // again for the same lesson overwrites it.
                return "INSERT OR REPLACE INTO `material_record` (`userId`,`bookId`,`bookCompanyId`,`bookType`,`bookSubType`,`lessonId`,`lessonIndex`,`lessonType`,`mediaPosition`,`maxStudyPosition`,`mediaDuration`,`finishStatus`,`syncStatus`,`saveTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MaterialRecord value) {
                // Indexes are 1-based and follow the column list in createQuery: placeholder 1 is
                // userId and placeholder 14 is saveTime. Moving a column in the SQL without moving
                // its bind here stores values in the wrong columns.
                stmt.bindLong(1, value.userId);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.bookCompanyId);
                stmt.bindLong(4, value.bookType);
                stmt.bindLong(5, value.bookSubType);
                stmt.bindLong(6, value.lessonId);
                stmt.bindLong(7, value.lessonIndex);
                stmt.bindLong(8, value.lessonType);
                // The three media columns are REAL, so they are bound as doubles; the rest are
                // integers, with saveTime bound from a long.
                stmt.bindDouble(9, value.mediaPosition);
                stmt.bindDouble(10, value.maxStudyPosition);
                stmt.bindDouble(11, value.mediaDuration);
                stmt.bindLong(12, value.finishStatus);
                stmt.bindLong(13, value.syncStatus);
                stmt.bindLong(14, value.saveTime);
            }
        };
    }

    @Override
    public void insertAll(List<MaterialRecord> records) {
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if any row fails, endTransaction runs without
        // setTransactionSuccessful and no row of the list is kept. An empty list commits nothing.
        __db.beginTransaction();
        try {
            // Rows are written in list order, so when the list holds the same key twice, the later
            // record is the one stored.
            __insertionAdapterOfMaterialRecord.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public MaterialRecord find(int userId, int bookId, int lessonId) {
        final String _sql = "SELECT * FROM material_record WHERE userId = ? AND bookId = ? AND lessonId = ?";
        // acquire takes a query from Room's pool sized for 3 arguments; read releases it, so it
        // must not be used after read returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, bookId);
        _statement.bindLong(3, lessonId);
        List<MaterialRecord> _result = read(_statement);
        // The three columns form the primary key, so at most one row comes back and get(0) is that
        // row.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<MaterialRecord> query(int userId, List<Integer> bookIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Placeholders are appended rather than fixed so the number of bookIds can vary: for
        // bookIds [3, 7] the SQL ends with "bookId IN(?,?)" and arguments 2 and 3 hold 3 and 7.
        // With an empty list it ends in "IN()", which SQLite accepts and matches no rows.
        _stringBuilder.append("SELECT * FROM material_record WHERE userId = ? AND bookId IN(");
        StringUtil.appendPlaceholders(_stringBuilder, bookIds.size());
        _stringBuilder.append(")");
        // The argument count is 1 for userId plus one per book id, matching the placeholders just
        // appended.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 1 + bookIds.size());
        _statement.bindLong(1, userId);
        int _argIndex = 2;
        for (Integer _item : bookIds) {
            // A null element is bound as SQL NULL, which never equals a bookId, so it adds no rows
            // instead of throwing on unboxing.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        return read(_statement);
    }

    /**
     * Shared by find and query; from here on it owns the statement and releases it together with
     * the cursor whatever happens.
     */
    private List<MaterialRecord> read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // false: the cursor is used as returned rather than first copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop; a missing column throws,
            // so a table lacking one of these names fails here instead of reading wrong data.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
            final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
            final int _cursorIndexOfLessonIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonIndex");
            final int _cursorIndexOfLessonType = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonType");
            final int _cursorIndexOfMediaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPosition");
            final int _cursorIndexOfMaxStudyPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "maxStudyPosition");
            final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaDuration");
            final int _cursorIndexOfFinishStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "finishStatus");
            final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
            final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
            final List<MaterialRecord> _result = new ArrayList<MaterialRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Constructor arguments follow the table's column order; since most are ints,
                // swapping two would still compile and silently mix fields.
                _result.add(new MaterialRecord(_cursor.getInt(_cursorIndexOfUserId), _cursor.getInt(_cursorIndexOfBookId),
                        _cursor.getInt(_cursorIndexOfBookCompanyId), _cursor.getInt(_cursorIndexOfBookType),
                        _cursor.getInt(_cursorIndexOfBookSubType), _cursor.getInt(_cursorIndexOfLessonId),
                        _cursor.getInt(_cursorIndexOfLessonIndex), _cursor.getInt(_cursorIndexOfLessonType),
                        _cursor.getDouble(_cursorIndexOfMediaPosition), _cursor.getDouble(_cursorIndexOfMaxStudyPosition),
                        _cursor.getDouble(_cursorIndexOfMediaDuration), _cursor.getInt(_cursorIndexOfFinishStatus),
                        _cursor.getInt(_cursorIndexOfSyncStatus), _cursor.getLong(_cursorIndexOfSaveTime)));
            }
            return _result;
        } finally {
            // Both run even when reading throws: the cursor frees its resources and the query goes
            // back to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }
}
