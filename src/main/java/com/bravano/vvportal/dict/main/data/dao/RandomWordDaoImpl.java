/*
 * Writes and reads random_word rows through HotWord objects. clear runs a shared DELETE statement,
 * and insertAll binds each word to INSERT OR REPLACE so a repeated id overwrites the earlier row.
 * getWords maps rows with HotWordDaoImpl.readWords. Each write runs in its own transaction, so
 * clearing and then inserting are two commits, and a read between them sees an empty table.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.List;

public final class RandomWordDaoImpl implements RandomWordDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<HotWord> __insertionAdapterOfRandomWord;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public RandomWordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Typed on HotWord while writing random_word, so RandomWord objects never have to be
        // built.
        this.__insertionAdapterOfRandomWord = new EntityInsertionAdapter<HotWord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `random_word` (`id`,`word`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HotWord value) {
                statement.bindLong(1, value.id);
                if (value.word == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.word);
                }
            }
        };
        // SharedSQLiteStatement keeps one compiled DELETE for reuse; every acquire must be paired
        // with a release, which the finally block in clear does.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM random_word";
            }
        };
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            // Deletes every row; the returned count is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<HotWord> words) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRandomWord.insert(words);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<HotWord> getWords(int count) {
        final String _sql = "SELECT * FROM random_word LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite treats a negative LIMIT as no limit, so a negative count returns every row and 0
        // returns none.
        _statement.bindLong(1, count);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return HotWordDaoImpl.readWords(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
