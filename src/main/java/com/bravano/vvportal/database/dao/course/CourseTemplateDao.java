/*
 * Replaces a course's template resources. Every course_template row of the course is deleted, then
 * one row is inserted per ResourceInfo, so an empty list leaves the course with none.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;

import com.bravano.vvportal.classroom.match.ResourceInfo;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

import java.util.List;

/**
 * The template resources of a course (course_template); a new list replaces the stored one.
 */
public class CourseTemplateDao {

    private CourseTemplateDao() {
    }

    public static void saveTemplates(CourseDbConnection db, int courseId, List<ResourceInfo> list) {
        db.delete("course_template", "course_id =?", new String[]{String.valueOf(courseId)});
        ContentValues cv = new ContentValues();
        // course_id is put once before the loop and stays in the reused ContentValues for every
        // insert. The other seven keys are overwritten on each pass.
        cv.put("course_id", courseId);
        for (ResourceInfo info : list) {
            cv.put("id", info.id);
            cv.put("type", info.type);
            cv.put("title", info.title);
            cv.put("start_pos", info.start);
            cv.put("end_pos", info.end);
            cv.put("state", info.state);
            cv.put("path", info.path);
            db.insert("course_template", null, cv);
        }
    }
}
