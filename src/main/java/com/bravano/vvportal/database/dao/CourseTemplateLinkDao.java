package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.classroom.entity.CourseTempleLink;

import java.util.List;

/**
 * Access to course_template_link rows: the expand templates of a course of a company.
 */
public interface CourseTemplateLinkDao {
    /**
     * A link whose key matches a stored one replaces it.
     */
    void insert(List<CourseTempleLink> links);

    /**
     * Drops every template link the course has in that company.
     */
    void deleteByCourse(int courseId, int companyId);
}
