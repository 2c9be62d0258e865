/*
 * Pairs a list of course chapters with an index; the list reference is final but is stored as
 * passed, not copied.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.course.datasource.local.CourseChapter;

import java.util.List;

public class ResourceList {
    public final List<CourseChapter> items;
    public final int index;

    public ResourceList(List<CourseChapter> items, int index) {
        this.items = items;
        this.index = index;
    }
}
