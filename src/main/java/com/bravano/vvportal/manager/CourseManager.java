package com.bravano.vvportal.manager;

import com.bravano.vvportal.entity.Course;
import com.bravano.vvportal.entity.ItemRecord;

/**
 * Applies the user's record of a course to the course.
 */
public final class CourseManager {

    private CourseManager() {
    }

    /** A record the server has accepted (status 2) opens the course to the user. */
    public static void syncRecord(Course course, ItemRecord record) {
        // Any other status sets free to false, which closes a course that was open before.
        course.setFree(record.status == 2);
    }
}
