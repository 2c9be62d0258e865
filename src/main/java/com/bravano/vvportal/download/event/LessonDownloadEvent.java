package com.bravano.vvportal.download.event;

import com.bravano.vvportal.multimedia.model.CourseInfo;

/**
 * EventBus event: a lesson (or a book of a course) finished downloading.
 */
public class LessonDownloadEvent {
    public int courseId;
    public int lessonNo;
    public int bookId;
    public boolean lessonDone;

    public LessonDownloadEvent(int courseId, int lessonNo, int bookId, boolean lessonDone) {
        this.courseId = courseId;
        this.lessonNo = lessonNo;
        this.bookId = bookId;
        this.lessonDone = lessonDone;
    }

    /** The event is for a lesson of this course. */
    public static boolean matches(LessonDownloadEvent event, CourseInfo course) {
        // Null on either side means no match. A negative lessonNo never matches, even for the same
        // course.
        return event != null && course != null && event.courseId == course.courseId && event.lessonNo >= 0;
    }
}
