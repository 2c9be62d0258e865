package com.bravano.vvportal.resource.download;

/**
 * The running download task's counters: files listed and done, and the bytes of the whole task
 * and of the file being fetched, per kind of file.
 */
public class DownloadProgress {
    /**
     * Public fields that the running task updates in place; ProgressReporter only reads them,
     * apart from finishedCount.
     */
    public int totalCount;
    public int finishedCount;
    public long loadedSize;
    public long latestPage;
    /** Bytes of the whole task, and those fetched so far. */
    public long totalSize;
    public long downloadedSize;
    /** Bytes read by the current single-file and chunked requests. */
    public long fileBytesRead;
    public long chunkBytesRead;
    public long chunkTotalSize;
    public long typeOneSize;
    public long extraTotalSize;
    public long extraDownloadedSize;
    /**
     * A chunked PDF's whole is pdfBaseSize + chunkTotalSize, and the part done is pdfBaseSize +
     * pdfDownloadedSize.
     */
    public long pdfBaseSize;
    public long pdfDownloadedSize;
}
