/*
 * Maps a lesson record from JSON through Gson field names and gives it value equality, an ordering
 * for sorting and an availability check. equals and hashCode use the same seven numeric fields and
 * leave lockType and url out, so two lessons that differ only in those compare equal and hash
 * alike. isAvailable reads the clock, so its answer for one object can change between calls.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CourseLesson implements Comparable<CourseLesson> {

    @SerializedName("course_id")
    private int courseId;
    @SerializedName("lesson_category_id")
    private int lessonCategoryId;
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("status")
    private int status;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("type")
    private int type;
    @SerializedName("lock_type")
    private String lockType;
    @SerializedName("template_id")
    private int templateId;
    /** The lesson's exam address, when the server names one (the stored lesson category keeps none). */
    @SerializedName("url")
    private String url;

    /**
     * The constructor sets every field except url, which stays null unless Gson fills it from the
     * "url" key.
     */
    public CourseLesson(int courseId, int lessonCategoryId, int groupId, int status, long startTime, int type, String lockType, int templateId) {
        this.courseId = courseId;
        this.lessonCategoryId = lessonCategoryId;
        this.groupId = groupId;
        this.status = status;
        this.startTime = startTime;
        this.type = type;
        this.lockType = lockType;
        this.templateId = templateId;
    }

    @Override
    public int compareTo(@NonNull CourseLesson o) {
        // Orders by courseId, then groupId, then lessonCategoryId.
        int c = Integer.compare(this.courseId, o.courseId);
        if (c != 0) return c;
        c = Integer.compare(this.groupId, o.groupId);
        if (c != 0) return c;
        // Returns 0 whenever the three ids match, even if status, start time, type or template
        // differ.
        return Integer.compare(this.lessonCategoryId, o.lessonCategoryId);
    }

    public int getCourseId() {
        return courseId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getLessonCategoryId() {
        return lessonCategoryId;
    }

    public String getUrl() {
        return url;
    }

    public String getLockType() {
        return lockType;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CourseLesson that = (CourseLesson) obj;
        return (courseId == that.courseId && lessonCategoryId == that.lessonCategoryId && groupId == that.groupId &&
                status == that.status && startTime == that.startTime && type == that.type && templateId == that.templateId);
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public int getTemplateId() {
        return templateId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(courseId, lessonCategoryId, groupId, status, startTime, type, templateId);
    }

    public int getType() {
        return type;
    }

    // Status 3 always counts; status 2 only while the start time is still ahead.
    public boolean isAvailable() {
        if (status == 3) return true;
        if (status == 2) {
            // startTime is compared in seconds, because the clock's milliseconds are divided by
            // 1000 first. Example: startTime 1000 and a clock of 999500 ms give 999 < 1000, so
            // true; at 1000000 ms it is 1000 < 1000, so false.
            return System.currentTimeMillis() / 1000L < this.startTime;
        }
        return false;
    }
}
