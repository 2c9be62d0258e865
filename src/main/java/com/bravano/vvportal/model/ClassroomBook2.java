package com.bravano.vvportal.model;

import java.util.List;

/**
 * Classroom entry with its book list attached afterwards through setBooks; books stays null until
 * then.
 */
public class ClassroomBook2 {
    /**
     * joinTime is fixed at construction and cannot be reassigned.
     */
    public final long joinTime;
    public int groupId;
    public String groupName;
    public String groupComment;
    public int groupPeriodStatus;
    public int groupPeriodDay;
    public long groupPeriodStart;
    public long groupPeriodEnd;
    public int gradeUserCnt;
    public String teacherName;
    public List<ClassroomBook> books;

    public ClassroomBook2(int groupId, String groupName, String groupComment, int groupPeriodStatus, int groupPeriodDay,
                          long groupPeriodStart, long groupPeriodEnd, int gradeUserCnt, String teacherName, long joinTime) {
        this.joinTime = joinTime;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupComment = groupComment;
        this.groupPeriodStatus = groupPeriodStatus;
        this.groupPeriodDay = groupPeriodDay;
        this.groupPeriodStart = groupPeriodStart;
        this.groupPeriodEnd = groupPeriodEnd;
        this.gradeUserCnt = gradeUserCnt;
        this.teacherName = teacherName;
    }

    public void setBooks(List<ClassroomBook> books) {
        this.books = books;
    }

    /**
     * groupPeriodEnd is in seconds, so milliseconds are divided by 1000 first; the entry still counts as
     * live during the exact second endTime.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000L > groupPeriodEnd;
    }
}
