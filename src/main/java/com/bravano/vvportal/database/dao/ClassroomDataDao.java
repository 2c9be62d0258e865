/*
 * Declares a batch insert, and lookups by one or many group ids, for ClassroomBook2 records.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.ClassroomBook2;

import java.util.List;

public interface ClassroomDataDao {
    void insertAll(List<ClassroomBook2> newClassroomData);

    ClassroomBook2 findById(int groupId);

    List<ClassroomBook2> findByIds(List<Integer> groupIds);
}
