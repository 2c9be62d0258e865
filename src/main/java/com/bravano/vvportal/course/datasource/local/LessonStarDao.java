/*
 * Declares LessonStar storage: bulk inserts from a list or from varargs, and lookup of all rows
 * for one book and user.
 */
package com.bravano.vvportal.course.datasource.local;

import java.util.List;

public interface LessonStarDao {
    void insertAll(List<LessonStar> infos);

    public List<LessonStar> findByBookAndUser(int bookId, int userId);

    public void insertMany(LessonStar... infos);
}
