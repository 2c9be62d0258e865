/*
 * Loads all hot_word rows as HotWord objects and shares its row mapping, readWords, with the
 * random_word reader.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.ArrayList;
import java.util.List;

public final class HotWordDaoImpl implements HotWordDao {
    private final RoomDatabase __db;

    public HotWordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<HotWord> getAll() {
        final String _sql = "SELECT * FROM hot_word";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // readWords leaves the cursor open, so closing it and releasing the pooled statement
            // stay here in finally.
            return readWords(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** The rows of a hot_word, random_word or content query, as words. */
    static List<HotWord> readWords(Cursor _cursor) {
        // Needs id and word columns and throws if either is missing; the cursor must still sit
        // before its first row, since reading starts with moveToNext.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
        // Sized to the row count so the list does not have to grow.
        final List<HotWord> _result = new ArrayList<HotWord>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            _result.add(new HotWord(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfWord) ? null : _cursor.getString(_cursorIndexOfWord)));
        }
        return _result;
    }
}
