/*
 * Single callback reporting which BookItem was selected as a course.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BookItem;

public interface CourseSelectCallback {
    void onCourseSelected(BookItem book);
}
