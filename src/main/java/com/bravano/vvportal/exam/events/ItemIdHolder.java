/*
 * Holds a final int id, readable through getId, taken from the second constructor argument.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.course.datasource.local.CourseDetail;

public class ItemIdHolder {
    private final int id;

    public ItemIdHolder(CourseDetail courseDetail, int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
