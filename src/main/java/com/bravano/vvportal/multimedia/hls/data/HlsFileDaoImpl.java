/*
 * Stores one HLS playlist in two tables, the header row in hls_info and its segment rows in
 * hls_segment. insert writes both in one transaction and clear empties both in one, so a reader
 * never sees a header without the segments written with it. Each statement is prepared once per
 * DAO, through Room's insertion adapters and shared statements.
 */
package com.bravano.vvportal.multimedia.hls.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO for hls_info and hls_segment, in the form Room's compiler gives.
 */
public final class HlsFileDaoImpl implements HlsFileDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<HlsInfo> __insertionAdapterOfHlsInfo;
    private final EntityInsertionAdapter<HlsSegment> __insertionAdapterOfHlsSegment;
    private final SharedSQLiteStatement __preparedStmtOfClearInfo;
    private final SharedSQLiteStatement __preparedStmtOfClearSegments;

    public HlsFileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE is keyed on id, so a header whose id is already stored replaces that
        // row instead of failing; a playlist written twice under id 0 leaves one row.
        this.__insertionAdapterOfHlsInfo = new EntityInsertionAdapter<HlsInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `hls_info` (`id`,`extM3u`,`version`,`targetDuration`,`mediaSequence`,`endList`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HlsInfo value) {
                stmt.bindLong(1, value.id);
                bindText(stmt, 2, value.extM3u);
                bindText(stmt, 3, value.version);
                bindText(stmt, 4, value.targetDuration);
                bindText(stmt, 5, value.mediaSequence);
                bindText(stmt, 6, value.endList);
            }
        };
        this.__insertionAdapterOfHlsSegment = new EntityInsertionAdapter<HlsSegment>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an unset id of 0 into NULL, so SQLite assigns a fresh _id;
                // three new segments with id 0 become three rows instead of replacing one another.
                return "INSERT OR REPLACE INTO `hls_segment` (`_id`,`extInf`,`uri`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HlsSegment value) {
                stmt.bindLong(1, value.id);
                bindText(stmt, 2, value.extInf);
                bindText(stmt, 3, value.uri);
            }
        };
        this.__preparedStmtOfClearInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM hls_info";
            }
        };
        this.__preparedStmtOfClearSegments = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM hls_segment";
            }
        };
    }

    /**
     * A null field is stored as NULL instead of being handed to bindString.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Both statements are taken before the transaction and given back in finally after it
        // ends, so a failed delete still returns them for reuse.
        final SupportSQLiteStatement _stmtInfo = __preparedStmtOfClearInfo.acquire();
        final SupportSQLiteStatement _stmtSegments = __preparedStmtOfClearSegments.acquire();
        __db.beginTransaction();
        try {
            _stmtInfo.executeUpdateDelete();
            _stmtSegments.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearInfo.release(_stmtInfo);
            __preparedStmtOfClearSegments.release(_stmtSegments);
        }
    }

    @Override
    public void insert(HlsInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfHlsInfo.insert(info);
            // If a segment insert throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back, so the header row inserted just above is not kept either.
            __insertionAdapterOfHlsSegment.insert(info.getSegments());
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
