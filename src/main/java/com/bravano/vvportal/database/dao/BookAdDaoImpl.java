/*
 * Reads and writes AdItem rows in the book_ad table through a Room database passed in by the
 * caller. The constructor prepares one insertion adapter that maps each AdItem onto the id, url
 * and duration columns. insertAll sends a batch through that adapter inside one transaction.
 * findByIds builds an IN query sized to the given id list and turns each result row back into a
 * new AdItem. Neither method caches rows, so each call goes straight to the database.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class BookAdDaoImpl implements com.bravano.vvportal.database.dao.BookAdDao {
    private final androidx.room.RoomDatabase database;

    /**
     * Holds the prepared INSERT OR REPLACE statement. With OR REPLACE, a row that collides on a
     * unique or primary key is deleted and the new one is written in its place, so saving the same
     * ad twice keeps one row.
     */
    private final androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.AdItem> insertionAdapter;

    public BookAdDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<com.bravano.vvportal.database.entity.AdItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `book_ad` (`id`,`url`,`duration`) VALUES (?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, com.bravano.vvportal.database.entity.AdItem value) {
                stmt.bindLong(1, value.getId());
                // A null url is bound as SQL NULL because bindString takes no null; getString
                // hands it back as null on read.
                if (value.getUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUrl());
                }
                stmt.bindLong(3, value.getDuration());
            }
        };

    }

    @Override
    public List<com.bravano.vvportal.database.entity.AdItem> findByIds(List<Integer> ids) {
        // The SQL is built on each call because the number of placeholders depends on the list
        // size. For ids [3, null, 7] the text becomes "SELECT * FROM book_ad WHERE id IN(?,?,?)",
        // and 3, NULL and 7 are bound at positions 1 to 3. NULL matches no row, so only ids 3 and
        // 7 can come back.
        StringBuilder sb2 = androidx.room.util.StringUtil.newStringBuilder();
        sb2.append("SELECT ");
        sb2.append("*");
        sb2.append(" FROM book_ad WHERE id IN(");
        final int argCount_1 = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(sb2, argCount_1);
        sb2.append(")");
        final String sql = sb2.toString();
        final int _argCount = 0 + argCount_1;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Room's guard against running this blocking query while a suspending transaction holds
        // the database.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            // The list is sized from the row count up front. The query has no ORDER BY, so rows
            // come back in SQLite's order rather than the order of ids, and an id repeated in the
            // list does not repeat its row.
            final List<com.bravano.vvportal.database.entity.AdItem> _result = new ArrayList<com.bravano.vvportal.database.entity.AdItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final com.bravano.vvportal.database.entity.AdItem _item_1;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item_1 = new com.bravano.vvportal.database.entity.AdItem(_tmpId,_tmpUrl,_tmpDuration);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<com.bravano.vvportal.database.entity.AdItem> newAds) {
        this.database.assertNotSuspendingTransaction();
        // All ads go in under one transaction. endTransaction commits only after
        // setTransactionSuccessful, so if any insert throws, none of the batch is kept.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(newAds);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
