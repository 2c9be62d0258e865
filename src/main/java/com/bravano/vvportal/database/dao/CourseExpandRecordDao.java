/*
 * Declares a lookup of a CourseExpandRecord by course and template id, a single insert, and
 * deletion by id or of all records.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.classroom.match.CourseExpandRecord;

public interface CourseExpandRecordDao {
    CourseExpandRecord findByCourseAndTemplate(int courseId, int templateId);

    void insert(CourseExpandRecord newRecord);

    void deleteById(int id);

    void deleteAll();
}
