package com.bravano.vvportal.classroom.match;

/**
 * When a course's templates were last loaded (time in milliseconds), for a course of a company.
 */
public class CourseExpandRecord {
    public int courseId;
    public int companyId;
    /**
     * Milliseconds, kept in a long because an int would overflow.
     */
    public long time;

    public CourseExpandRecord(int courseId, int companyId, long time) {
        this.courseId = courseId;
        this.companyId = companyId;
        this.time = time;
    }
}
