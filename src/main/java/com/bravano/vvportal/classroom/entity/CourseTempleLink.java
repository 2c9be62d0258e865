package com.bravano.vvportal.classroom.entity;

/**
 * A template of a course of a company.
 */
public class CourseTempleLink {
    /**
     * A link between three ids; no field here marks a key, so nothing in this class prevents
     * duplicates.
     */
    public int courseId;
    public int companyId;
    public int templeId;

    public CourseTempleLink(int courseId, int companyId, int templeId) {
        this.courseId = courseId;
        this.companyId = companyId;
        this.templeId = templeId;
    }
}
