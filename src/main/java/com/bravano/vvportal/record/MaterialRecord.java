package com.bravano.vvportal.record;

import androidx.room.Entity;

/**
 * Where a user is in one lesson of a book: media position and duration, whether it is finished,
 * and when it was saved (seconds). syncStatus 1 means the server holds this copy.
 */
@Entity(tableName = "material_record", primaryKeys = {"userId", "bookId", "lessonId"})
public class MaterialRecord {
    public int userId;
    public int bookId;
    public int bookCompanyId;
    public int bookType;
    public int bookSubType;
    public int lessonId;
    public int lessonIndex;
    public int lessonType;
    public double mediaPosition;
    public double maxStudyPosition;
    public double mediaDuration;
    public int finishStatus;
    public int syncStatus;
    public long saveTime;

    // Arguments follow the column order of the insert and of the DAO's read. Swapping two ints or
    // two doubles still compiles but stores values in the wrong columns.
    public MaterialRecord(int userId, int bookId, int bookCompanyId, int bookType, int bookSubType, int lessonId,
                          int lessonIndex, int lessonType, double mediaPosition, double maxStudyPosition,
                          double mediaDuration, int finishStatus, int syncStatus, long saveTime) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.bookType = bookType;
        this.bookSubType = bookSubType;
        this.lessonId = lessonId;
        this.lessonIndex = lessonIndex;
        this.lessonType = lessonType;
        this.mediaPosition = mediaPosition;
        this.maxStudyPosition = maxStudyPosition;
        this.mediaDuration = mediaDuration;
        this.finishStatus = finishStatus;
        this.syncStatus = syncStatus;
        this.saveTime = saveTime;
    }

    // Only 1 counts as synced; every other value means the server may not hold this copy.
    public boolean isSynced() {
        return syncStatus == 1;
    }
}
