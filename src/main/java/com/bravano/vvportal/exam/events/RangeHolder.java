/*
 * Carries a writable start and end pair, copied from the constructor's last two arguments.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

public class RangeHolder {
    public int start;
    public int end;

    public RangeHolder(BookItem course, CourseInfo info,
                       CourseMenuItem item, int resourceId,
                       int start, int end) {
        // No ordering between start and end is enforced here.
        this.start = start;
        this.end = end;
    }
}
