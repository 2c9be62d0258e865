package com.bravano.vvportal.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An ad shown in a book: its image url and how long it stays.
 */
@Entity(tableName = "book_ad")
public class AdItem {
    /**
     * The ad id is the whole key, so each ad has one row.
     */
    @PrimaryKey
    private final int id;
    private final String url;
    private final long duration;

    /**
     * Room fills the final fields through this constructor, so parameter names must match the
     * field names.
     */
    public AdItem(int id, String url, long duration) {
        this.id = id;
        this.url = url;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }
}
