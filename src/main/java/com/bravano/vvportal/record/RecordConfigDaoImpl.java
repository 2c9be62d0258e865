/*
 * Writes the send and pull settings to record_config and empties that table. clear and insert each
 * run in their own transaction, so keeping a single row requires calling clear before insert.
 * Inserting a config whose id is 0 without clearing first adds another row.
 */
package com.bravano.vvportal.record;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO for record_config, in the form Room's compiler gives.
 */
public final class RecordConfigDaoImpl implements RecordConfigDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RecordConfig> __insertionAdapterOfRecordConfig;
    /**
     * A DELETE compiled once and shared; clear acquires it and must release it so the next call
     * can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public RecordConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecordConfig = new EntityInsertionAdapter<RecordConfig>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0, a new config's default, into NULL so SQLite
                // assigns the next AUTOINCREMENT id; a nonzero id replaces the row that already
                // has it.
                return "INSERT OR REPLACE INTO `record_config` (`id`,`sendStatus`,`sendType`,`sendBound`,`pullStatus`,`pullType`,`pullBound`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordConfig value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.sendStatus);
                stmt.bindLong(3, value.sendType);
                stmt.bindLong(4, value.sendBound);
                stmt.bindLong(5, value.pullStatus);
                stmt.bindLong(6, value.pullType);
                stmt.bindLong(7, value.pullBound);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM record_config";
            }
        };
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, whether or not
        // the delete succeeded.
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
    public void insert(RecordConfig config) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Without a prior clear, a new config with id 0 is stored beside the earlier rows.
            __insertionAdapterOfRecordConfig.insert(config);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
