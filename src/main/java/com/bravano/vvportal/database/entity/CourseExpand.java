package com.bravano.vvportal.database.entity;

/**
 * The extras of a course (its "expand" object): whether the teacher's QR code is shown, and its
 * picture.
 */
public class CourseExpand {
    /**
     * Mirrors course_expand, which lives in the course database, while course_card is in the main
     * one.
     */
    public int courseId;
    public int teacherQrStatus;
    public String teacherQrUrl;

    public CourseExpand(int courseId, int teacherQrStatus, String teacherQrUrl) {
        this.courseId = courseId;
        this.teacherQrStatus = teacherQrStatus;
        this.teacherQrUrl = teacherQrUrl;
    }
}
