package com.bravano.vvportal.course.datasource.local;

/**
 * One entry of a course group, as the course entry parser builds it from the server's "body":
 * the device and route it was asked for, the course, its group and type, the entry id, and the
 * server time of the answer.
 */
public class CourseEntry {
    public int device;
    public int courseId;
    public int groupId;
    public int courseType;
    public int entryId;
    public int routeType;
    public long netTime;

    /**
     * Arguments follow the field order. Six of them are ints in a row, so swapping two still
     * compiles.
     */
    public CourseEntry(int device, int courseId, int groupId, int courseType, int entryId, int routeType, long netTime) {
        this.device = device;
        this.courseId = courseId;
        this.groupId = groupId;
        this.courseType = courseType;
        this.entryId = entryId;
        this.routeType = routeType;
        this.netTime = netTime;
    }
}
