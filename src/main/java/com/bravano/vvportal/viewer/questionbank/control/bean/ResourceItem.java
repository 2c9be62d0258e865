package com.bravano.vvportal.viewer.questionbank.control.bean;

/**
 * A book's downloadable resource as stored in the course/download database (resource): where its
 * data, auth key and page files go under the book's folder, its page counts, size and the offsets
 * a download resumes from.
 */
public class ResourceItem {
    public int id;
    public String folderName;
    public String dataPath;
    public String authPath;
    public String pagePath;
    public String keyFolderPath;
    public String keyFileName;
    public String pkeyFileName;
    public int fullPageCount;
    public int trialPageCount;
    public long size;
    /** The offset to resume from offline, and the one of the first (online) load. */
    public int offset;
    public int firstOffset;
}
