package com.bravano.vvportal.multimedia.hls.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One segment of a downloaded HLS playlist: its #EXTINF line and its url, in playlist order.
 */
@Entity(tableName = "hls_segment")
public class HlsSegment {
    /**
     * Id 0 means not yet saved; insert then lets SQLite assign the next rowid, so insertion order
     * gives playlist order.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    public String extInf;
    public String uri;
}
