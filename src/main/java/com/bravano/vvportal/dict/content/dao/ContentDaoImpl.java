/*
 * Runs ContentDao's three queries on the database it is given and maps the rows to HotWord objects
 * or plain numbers. getByIds builds its SQL at call time, adding one placeholder per id and
 * binding each id in order. getCount and getMaxId share queryInt, which reads the first column of
 * the first row.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.ArrayList;
import java.util.List;

public final class ContentDaoImpl implements ContentDao {
    private final RoomDatabase __db;

    public ContentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<HotWord> getByIds(List<Integer> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT id, word FROM content WHERE id IN (");
        final int _inputSize = ids.size();
        // For ids [3, 7, 9] the SQL becomes "SELECT id, word FROM content WHERE id IN (?,?,?)"
        // with arguments 1 to 3 bound to 3, 7 and 9; a null list throws at ids.size().
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null id is bound as SQL NULL, which equals no id and so matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
            // Rows come back in the cursor's order; the query has no ORDER BY, so the list need
            // not follow the order of ids, and a repeated id still yields its row only once.
            final List<HotWord> _result = new ArrayList<HotWord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL word is kept as null in the HotWord rather than turned into an empty
                // string.
                _result.add(new HotWord(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfWord) ? null : _cursor.getString(_cursorIndexOfWord)));
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement back to Room's pool happens in
            // finally, so both occur even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        return queryInt("SELECT COUNT(*) FROM content");
    }

    @Override
    public int getMaxId() {
        return queryInt("SELECT MAX(id) FROM content");
    }

    private int queryInt(String _sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT(*) on an empty table gives 0; MAX(id) there gives one NULL row, which
            // Android's cursor reads as 0 through getInt, so both methods return 0 for an empty
            // table, as they do when no row comes back.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
