package com.bravano.vvportal.multimedia.hls.data;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded HLS playlist: its header lines (stored in hls_info), its segments (hls_segment) and
 * its key (hls_key). Each HLS folder has a database holding one playlist.
 */
@Entity(tableName = "hls_info")
public class HlsInfo {
    @PrimaryKey
    public int id;
    public String extM3u;
    public String version;
    public String targetDuration;
    public String mediaSequence;
    public String endList;

    /**
     * The key fields are not columns of hls_info. getKey turns them into an HlsKey, which is
     * stored through HlsKeyDao.
     */
    @Ignore
    public String keyMethod;
    @Ignore
    public String keyUri;
    @Ignore
    public String keyIv;
    @Ignore
    public byte[] keyData;
    /**
     * Not a column either: segments reach the database only through HlsFileDao.insert.
     */
    @Ignore
    private List<HlsSegment> segments = new ArrayList<>();

    public void setSegments(List<HlsSegment> segments) {
        // Keeps the given list itself, without copying.
        this.segments = segments;
    }

    public List<HlsSegment> getSegments() {
        return segments;
    }

    public HlsKey getKey() {
        // Returns a new HlsKey on each call, with id 0, sharing this object's keyData array.
        return new HlsKey(keyMethod, keyUri, keyIv, keyData);
    }
}
