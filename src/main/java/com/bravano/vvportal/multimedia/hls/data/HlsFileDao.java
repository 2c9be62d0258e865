package com.bravano.vvportal.multimedia.hls.data;

/**
 * The playlist of an HLS folder: header and segments, written and cleared together.
 */
public interface HlsFileDao {
    /**
     * Deletes the header and every segment together, all or nothing.
     */
    void clear();

    /**
     * Writes the header and its segments together, all or nothing.
     */
    void insert(HlsInfo info);
}
