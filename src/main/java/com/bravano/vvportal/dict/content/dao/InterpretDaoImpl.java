/*
 * Looks up one interpret row by its entryId and maps it onto an InterpretData, returning null when
 * no row matches. The query comes from a pooled RoomSQLiteQuery and runs through DBUtil.query. The
 * cursor and the statement are both given back in a finally block, so an exception while mapping
 * leaks neither of them.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.dict.interpret.bean.InterpretData;

public final class InterpretDaoImpl implements InterpretDao {
    private final RoomDatabase __db;

    public InterpretDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public InterpretData findByEntryId(String entryId) {
        final String _sql = "SELECT * FROM interpret WHERE entryId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id is bound as SQL NULL; since entryId = NULL is never true in SQL, the query
        // then finds no row and the method returns null.
        if (entryId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, entryId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name, so a table lacking any of these eleven
            // columns makes getColumnIndexOrThrow throw rather than read a wrong column.
            final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfEntryValue = CursorUtil.getColumnIndexOrThrow(_cursor, "entryValue");
            final int _cursorIndexOfWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfXmlContent = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlContent");
            final int _cursorIndexOfDataOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "dataOffset");
            final int _cursorIndexOfDataSize = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSize");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            InterpretData _result = null;
            if (_cursor.moveToFirst()) {
                // The constructor takes the values in this exact order (three ints, three strings,
                // two ints, two strings, one int), so a column added to or moved in InterpretData
                // must be matched here.
                _result = new InterpretData(_cursor.getInt(_cursorIndexOfIndexXId), _cursor.getInt(_cursorIndexOfOffsetXId), _cursor.getInt(_cursorIndexOfEntryXId), _cursor.getString(_cursorIndexOfEntryValue), _cursor.getString(_cursorIndexOfWordValue), _cursor.getString(_cursorIndexOfXmlContent), _cursor.getInt(_cursorIndexOfDataOffset), _cursor.getInt(_cursorIndexOfDataSize), _cursor.getString(_cursorIndexOfFileName), _cursor.getString(_cursorIndexOfEntryId), _cursor.getInt(_cursorIndexOfType));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
