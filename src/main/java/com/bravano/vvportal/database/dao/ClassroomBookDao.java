/*
 * Declares a batch insert of ClassroomBook objects.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.ClassroomBook;

import java.util.List;

public interface ClassroomBookDao {
    void insertAll(List<ClassroomBook> books);
}
