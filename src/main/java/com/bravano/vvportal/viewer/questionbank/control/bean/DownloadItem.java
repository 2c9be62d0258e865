package com.bravano.vvportal.viewer.questionbank.control.bean;

/**
 * One page of a split file: the local file it is saved to and its byte range (both ends
 * inclusive) in the remote file.
 */
public class DownloadItem {
    public final String path;
    public final int index;
    public final int page;
    public final long start;
    /**
     * Both ends are inclusive, so the length is end - start + 1: 0 to 1023 is 1024 bytes.
     */
    public final long end;

    public DownloadItem(String path, int index, long start, long end) {
        this.path = path;
        this.index = index;
        // page always equals index.
        this.page = index;
        this.start = start;
        this.end = end;
    }
}
