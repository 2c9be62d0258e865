/*
 * Single callback handing over the BookItem whose course should play.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BookItem;

public interface CoursePlayCallback {
    void onCoursePlay(BookItem book);
}
