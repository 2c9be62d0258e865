package com.bravano.vvportal.dict.report.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * One report of the dictionary's times page, as the server sends it per book and as it is cached
 * in the dict_times table. period is the half of the day the report was written in: 0 from 13:00
 * on, 1 before (the key DictReportViewModel asks for).
 */
@Entity(tableName = "dict_times")
public class DictTimesData {
    public String userId;
    public String placardId;
    /**
     * bookId is the key, so the table holds one cached report per book.
     */
    @PrimaryKey
    public int bookId;
    public int resType;
    public String content;
    public String newContent;
    /** When the report was written, in seconds. */
    public long time;
    public int period;

    public DictTimesData(String userId, String placardId, int bookId, int resType, String content, String newContent, long time) {
        this.userId = userId;
        this.placardId = placardId;
        this.bookId = bookId;
        this.resType = resType;
        this.content = content;
        this.newContent = newContent;
        this.time = time;
        // The hour is taken in the device's default time zone, so the same time may fall in
        // another period elsewhere.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // time is in seconds. For example, 1700000000 becomes 1700000000000 ms.
        calendar.setTimeInMillis(time * 1000);
        // Hour 12 gives 1 and hour 13 gives 0, so 12:59 is still period 1.
        this.period = calendar.get(Calendar.HOUR_OF_DAY) > 12 ? 0 : 1;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DictTimesData that = (DictTimesData) o;
        // Every field counts, including period, which follows from time.
        return bookId == that.bookId && resType == that.resType && time == that.time && period == that.period
                && Objects.equals(userId, that.userId) && Objects.equals(placardId, that.placardId)
                && Objects.equals(content, that.content) && Objects.equals(newContent, that.newContent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, placardId, bookId, resType, content, newContent, time, period);
    }
}
