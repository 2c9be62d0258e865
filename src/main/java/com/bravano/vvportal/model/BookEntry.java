/*
 * Describes one list entry that points at a banner item, a URL and, for course entries, a course
 * with the user's record of it. Small predicates test its status and type codes. Entries sort by
 * time ascending but are equal, and hash, by id alone.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.entity.Course;
import com.bravano.vvportal.entity.ItemRecord;

import java.io.Serializable;

public class BookEntry implements Serializable, Comparable<BookEntry> {

    public int id;
    public BannerItem banner;
    public String subtitle;
    public String cover;
    public String title;
    public int status;
    public int position;

    public long time;
    public String url;
    public int sortOrder;
    public AccessInfo accessInfo;
    public int ranking;
    /** The course the entry opens and the user's record of it (null for other entries). */
    public Course course;
    public ItemRecord record;

    public BookEntry(
            int id,
            String title,
            String cover,
            long time,
            int status,
            String subtitle,
            String url,
            BannerItem banner,
            int position,
            int sortOrder,
            int ranking,
            AccessInfo
                    accessInfo) {
        this.accessInfo = accessInfo;
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.time = time;
        this.status = status;
        this.subtitle = subtitle;
        this.url = url;
        this.banner = banner;
        this.position = position;
        this.sortOrder = sortOrder;
        this.ranking = ranking;
    }

    /**
     * Static, so it tests any type code passed in rather than a field of the entry.
     */
    public static boolean isOneOrTwo(int type) {
        return type == 1 || type == 2;
    }

    public static boolean isTwenty(int type) {
        return type == 20;
    }

    public boolean isStatusOne() {
        return status == 1;
    }

    public boolean isStatusOneOrTwo() {
        return status == 1
                || status == 2;
    }

    public boolean isStatusFive() {
        return status == 5;
    }

    @Override
    public int compareTo(BookEntry another) {
        // Oldest first. Two entries with the same time but different ids compare as 0 while equals
        // says they differ, so a TreeSet would keep only one of them.
        return Long.compare(time, another.time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookEntry bookEntry = (BookEntry) o;
        // Only id counts; title, status, time and the other fields are ignored, matching hashCode.
        return id == bookEntry.id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so entries that are equal hash alike.
        return id;
    }

    public boolean isStatusTwenty() {
        return status == 20;
    }
}
