/*
 * Immutable pairing of one course chapter with a count, both public final fields.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.course.datasource.local.CourseChapter;

public class ResourceCount {
    public final CourseChapter resource;
    public final int count;

    public ResourceCount(CourseChapter resource, int count) {
        this.resource = resource;
        this.count = count;
    }

}
