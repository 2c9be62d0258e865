package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.course.datasource.local.StrokePageData;

/**
 * Pairs a course with an index; neither value is checked and both are fixed once the object is
 * built.
 */
public class CourseIndexHolder {
    private StrokePageData course;
    private int index;

    public CourseIndexHolder(StrokePageData course, int index) {
        this.course = course;
        this.index = index;
    }

    public StrokePageData getCourse() {
        return course;
    }

    public int getIndex() {
        return index;
    }
}
