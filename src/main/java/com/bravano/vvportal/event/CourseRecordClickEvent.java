package com.bravano.vvportal.event;

import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomBook;

/**
 * EventBus event: the study record of a classroom's course book was tapped.
 */
public class CourseRecordClickEvent {
    public ClassroomBook2 classroom;
    public ClassroomBook book;

    /**
     * The argument order is classroom, then book, which is the reverse of CourseClickEvent.
     */
    public CourseRecordClickEvent(ClassroomBook2 classroom, ClassroomBook book) {
        this.classroom = classroom;
        this.book = book;
    }
}
