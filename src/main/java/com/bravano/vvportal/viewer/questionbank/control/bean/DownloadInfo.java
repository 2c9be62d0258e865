package com.bravano.vvportal.viewer.questionbank.control.bean;

/**
 * One file of a download task as the course/download database lists it (download_item): the book
 * it belongs to ({@link #id} and {@link #bookId} are that book), its file type ({@link #type} and
 * {@link #fileType} are that one column), where it is fetched from and where it goes.
 */
public class DownloadInfo {
    /**
     * id and bookId both name the book that owns the file.
     */
    public int id;
    public int bookId;
    public int companyId;
    public int type;
    public int fileType;
    public int fileId;
    /**
     * A long, so sizes past the int range fit.
     */
    public long fileSize;
    public int lessonId;
    public int unitId;
    public int moduleId;
    public int linkType;
    public int linkId;
    /**
     * A string, unlike the other ids.
     */
    public String mediaId;
    public String fileName;
    public String url;
    public String format;
    public int pageNo;
    public int eventType;
    public int status;
}
