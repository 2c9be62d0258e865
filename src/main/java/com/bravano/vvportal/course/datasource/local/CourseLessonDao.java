package com.bravano.vvportal.course.datasource.local;

import java.util.List;

public interface CourseLessonDao {

    /**
     * Lessons are selected by course, group and template together.
     */
    List<CourseLesson> findLessons(int courseId, int groupId, int templateId);

    void deleteLessons(int courseId, int groupId, int templateId);

    void insertAll(List<CourseLesson> lesson);

    /**
     * Narrows the lookup further by lesson category id.
     */
    CourseLesson findLesson(int courseId, int groupId, int templateId, int lessonCategoryId);

}
