/*
 * Pairs a boxed Boolean flag with a course card, both set once and read through getters; being
 * boxed, the flag can also hold null.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.course.datasource.local.CourseItemCard;

public class FlagCourseHolder {
    private Boolean flag;
    private CourseItemCard course;

    public FlagCourseHolder(Boolean flag, CourseItemCard course) {
        this.flag = flag;
        this.course = course;
    }

    public CourseItemCard getCourse() {
        return course;
    }

    public Boolean getFlag() {
        return flag;
    }
}
