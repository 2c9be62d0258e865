/*
 * Maps a training-progress JSON reply through Gson field names. The top level holds user, class,
 * train and project ids and a course list; each course holds a status and a list of lessons, each
 * with a done flag. Fields are private with getters only, so their values come from
 * deserialization.
 */
package com.bravano.vvportal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrainingProgress {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("class_id")
    private int classId;

    @SerializedName("train_id")
    private int trainId;

    @SerializedName("project_id")
    private int projectId;

    @SerializedName("course_list")
    private List<CourseProgress> courseList;

    public int getClassId() {
        return classId;
    }

    /**
     * If course_list is missing from the JSON, Gson leaves this null rather than an empty list.
     */
    public List<CourseProgress> getCourseList() {
        return courseList;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getTrainId() {
        return trainId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * A static nested class, so Gson can build it without an outer TrainingProgress instance.
     */
    public static class CourseProgress {
        @SerializedName("course_id")
        private int courseId;

        @SerializedName("course_status")
        private int courseStatus;

        @SerializedName("lesson_list")
        private List<LessonProgress> lessonList;

        public int getCourseId() {
            return courseId;
        }

        public List<LessonProgress> getLessonList() {
            return lessonList;
        }

        public int getCourseStatus() {
            return courseStatus;
        }
    }

    public static class LessonProgress {
        @SerializedName("lesson_id")
        private int lessonId;

        /**
         * Kept as an int, so getIsDone returns the raw number from is_done unchanged.
         */
        @SerializedName("is_done")
        private int isDone;

        public int getLessonId() {
            return lessonId;
        }

        public int getIsDone() {
            return isDone;
        }
    }

}
