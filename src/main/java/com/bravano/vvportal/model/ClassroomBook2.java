package com.bravano.vvportal.model;

import java.util.List;

/**
 * Classroom entry with its book list attached afterwards through setBooks; books stays null until
 * then.
 */
public class ClassroomBook2 {
    /**
     * loadedAt is fixed at construction and cannot be reassigned.
     */
    public final long loadedAt;
    public int classroomId;
    public String name;
    public String coverUrl;
    public int status;
    public int type;
    public long startTime;
    public long endTime;
    public int count;
    public String description;
    public List<ClassroomBook> books;

    public ClassroomBook2(int classroomId, String name, String coverUrl, int status, int type,
                          long startTime, long endTime, int count, String description, long loadedAt) {
        this.loadedAt = loadedAt;
        this.classroomId = classroomId;
        this.name = name;
        this.coverUrl = coverUrl;
        this.status = status;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.description = description;
    }

    public void setBooks(List<ClassroomBook> books) {
        this.books = books;
    }

    /**
     * endTime is in seconds, so milliseconds are divided by 1000 first; the entry still counts as
     * live during the exact second endTime.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000L > endTime;
    }
}
