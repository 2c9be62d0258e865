/*
 * Holds one row of previous_material_record, keyed by user and book, so storing another record for
 * the same pair replaces the earlier one.
 */
package com.bravano.vvportal.record;

import androidx.room.Entity;

/**
 * The material a user last studied in a book, and when it was saved (seconds). syncStatus 1 means
 * the server holds this copy; materialId -1 means no material yet.
 */
@Entity(tableName = "previous_material_record", primaryKeys = {"userId", "bookId"})
public class PreviousMaterialRecord {
    public int userId;
    public int bookId;
    public int bookCompanyId;
    public int bookType;
    public int bookSubType;
    public int chapterUnitIndex;
    public int chapterPageIndex;
    public int materialId;
    public int materialIndex;
    public int time;
    public int syncStatus;
    public long saveTime;

    // Parameter order is the order in which PreviousMaterialRecordDaoImpl passes cursor columns;
    // almost all are ints, so reordering parameters compiles but shifts values between fields.
    public PreviousMaterialRecord(int userId, int bookId, int bookCompanyId, int bookType, int bookSubType,
                                  int chapterUnitIndex, int chapterPageIndex, int materialId, int materialIndex,
                                  int time, int syncStatus, long saveTime) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.bookType = bookType;
        this.bookSubType = bookSubType;
        this.chapterUnitIndex = chapterUnitIndex;
        this.chapterPageIndex = chapterPageIndex;
        this.materialId = materialId;
        this.materialIndex = materialIndex;
        this.time = time;
        this.syncStatus = syncStatus;
        this.saveTime = saveTime;
    }

    public boolean isSynced() {
        // Only 1 counts as synced; 0 or any other value reads as not yet on the server.
        return syncStatus == 1;
    }
}
