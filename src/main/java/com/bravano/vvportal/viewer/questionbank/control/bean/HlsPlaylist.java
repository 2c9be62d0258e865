package com.bravano.vvportal.viewer.questionbank.control.bean;

import android.util.SparseArray;

import com.bravano.vvportal.multimedia.download.model.bean.PageSplitPart;

/**
 * A page map of a split file: each page's byte range by page number, the page count, the whole
 * file's length and MD5.
 */
public class HlsPlaylist {
    /**
     * get() gives null for a page number that has no range.
     */
    public final SparseArray<PageSplitPart> parts;
    public final int totalCount;
    public final long fileLength;
    public final String md5;

    public HlsPlaylist(SparseArray<PageSplitPart> parts, int totalCount, long fileLength, String md5) {
        this.parts = parts;
        this.totalCount = totalCount;
        this.fileLength = fileLength;
        this.md5 = md5;
    }
}
