package com.bravano.vvportal.multimedia.hls.data;

/**
 * The key of an HLS folder's playlist.
 */
public interface HlsKeyDao {
    /**
     * Deletes every key row.
     */
    void clear();

    /**
     * Replaces any stored key that has the same id.
     */
    void insert(HlsKey key);
}
