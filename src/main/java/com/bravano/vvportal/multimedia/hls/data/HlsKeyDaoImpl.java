/*
 * Stores the key of an HLS playlist in hls_key. insert writes one row and clear deletes every row,
 * each in its own transaction. The DELETE statement is compiled once and lent out for each call.
 */
package com.bravano.vvportal.multimedia.hls.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO for hls_key, in the form Room's compiler gives.
 */
public final class HlsKeyDaoImpl implements HlsKeyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<HlsKey> __insertionAdapterOfHlsKey;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public HlsKeyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHlsKey = new EntityInsertionAdapter<HlsKey>(__db) {
            @Override
            public String createQuery() {
                // id is a plain primary key, so a key inserted with an id already stored replaces
                // that row; keys left at the default id 0 overwrite each other and leave one row.
                return "INSERT OR REPLACE INTO `hls_key` (`id`,`method`,`uri`,`iv`,`data`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HlsKey value) {
                stmt.bindLong(1, value.id);
                // Each nullable field, the key bytes included, is bound as NULL when absent; data
                // goes in as a blob and the other three as text.
                if (value.method == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.method);
                }
                if (value.uri == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.uri);
                }
                if (value.iv == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.iv);
                }
                if (value.data == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.data);
                }
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM hls_key";
            }
        };
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // The statement is released in finally after the transaction ends, so it goes back to the
        // shared pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insert(HlsKey key) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A failing insert skips setTransactionSuccessful, so endTransaction rolls it back and
            // the stored keys stay as they were.
            __insertionAdapterOfHlsKey.insert(key);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
