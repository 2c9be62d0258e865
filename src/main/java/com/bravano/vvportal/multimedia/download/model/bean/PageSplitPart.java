package com.bravano.vvportal.multimedia.download.model.bean;

/** One page's byte range (both ends inclusive) in a split file, and its MD5. */
public class PageSplitPart {
    public final int page;
    /**
     * Inclusive range: start 0 and end 1023 cover 1024 bytes, i.e. end - start + 1.
     */
    public final long start;
    public final long end;
    public final String md5;

    public PageSplitPart(int page, long start, long end, String md5) {
        this.page = page;
        this.start = start;
        this.end = end;
        this.md5 = md5;
    }
}
