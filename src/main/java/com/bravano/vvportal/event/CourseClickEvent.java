package com.bravano.vvportal.event;

import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomBook;

/**
 * EventBus event: a course book of a classroom was tapped.
 */
public class CourseClickEvent {
    public ClassroomBook book;
    public ClassroomBook2 classroom;

    /**
     * The argument order is book, then classroom, which is the reverse of CourseRecordClickEvent.
     */
    public CourseClickEvent(ClassroomBook book, ClassroomBook2 classroom) {
        this.book = book;
        this.classroom = classroom;
    }
}
