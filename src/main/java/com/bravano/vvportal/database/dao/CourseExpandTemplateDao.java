/*
 * Declares a batch insert of UserResourceInfo entries and a lookup by a list of template ids.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.classroom.match.UserResourceInfo;

import java.util.List;

public interface CourseExpandTemplateDao {
    List<UserResourceInfo> findByTemplateIds(List<Integer> templateIds);

    void insertAll(List<UserResourceInfo> newCourseExpandList);
}
