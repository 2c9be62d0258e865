package com.bravano.vvportal.course.datasource.local;

import java.util.List;

public interface CourseLessonDao {

    /**
     * Lessons are selected by course, category and group together.
     */
    List<CourseLesson> findLessons(int courseId, int lessonCategoryId, int groupId);

    void deleteLessons(int courseId, int lessonCategoryId, int groupId);

    void insertAll(List<CourseLesson> lesson);

    /**
     * Narrows the lookup further by template id.
     */
    CourseLesson findLesson(int courseId, int lessonCategoryId, int groupId, int templateId);

}
