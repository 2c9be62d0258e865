/*
 * Shared Room columns for statistics rows. The class has no @Entity of its own, so each entity
 * subclass such as LessonClick carries these columns in its own table.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fields every statistics record carries: who acted, in which app version, and when (seconds).
 */
public class BaseStat {
    /**
     * Room assigns the key on insert while id is still 0, which is what the constructor leaves it
     * at.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "openAppId")
    public String openAppId;

    @ColumnInfo(name = "userId")
    public int userId;

    @ColumnInfo(name = "userType")
    public int userType;

    @ColumnInfo(name = "oldVerName")
    public String oldVerName;

    @ColumnInfo(name = "actTime")
    public long actTime;

    @Ignore
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * userType is the last parameter here, while LessonClick takes it third.
     */
    public BaseStat(String openAppId, int userId, String oldVerName, long actTime, int userType) {
        this.openAppId = openAppId;
        this.userId = userId;
        this.oldVerName = oldVerName;
        this.actTime = actTime;
        this.userType = userType;
    }
}
