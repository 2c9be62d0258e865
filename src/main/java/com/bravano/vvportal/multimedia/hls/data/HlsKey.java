package com.bravano.vvportal.multimedia.hls.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The #EXT-X-KEY of a downloaded HLS playlist with the key bytes fetched from its url.
 */
@Entity(tableName = "hls_key")
public class HlsKey {
    @PrimaryKey
    public int id;
    public String method;
    public String uri;
    public String iv;
    public byte[] data;

    public HlsKey(String method, String uri, String iv, byte[] data) {
        this.method = method;
        this.uri = uri;
        this.iv = iv;
        this.data = data;
    }
}
