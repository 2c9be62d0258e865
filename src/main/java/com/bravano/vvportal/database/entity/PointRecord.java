package com.bravano.vvportal.database.entity;

/**
 * One row of point_record: the points a user has for an assignment.
 */
public class PointRecord {
    public int userId;
    public int point;
    public int assignmentId;

    /**
     * Parameter order is user, point, assignment; point_record's columns start with assignment_id.
     */
    public PointRecord(int userId, int point, int assignmentId) {
        this.userId = userId;
        this.point = point;
        this.assignmentId = assignmentId;
    }
}
