package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.classroom.match.UserResourceInfo;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomBook2;

/**
 * The user's classrooms (classroom_data), their books (classroom_book) and the course expand
 * templates (course_expand_template). One database per process.
 */
@Database(entities = {ClassroomBook.class, ClassroomBook2.class, UserResourceInfo.class}, version = 1, exportSchema = false)
public abstract class ClassroomDatabase extends RoomDatabase {
    private static volatile ClassroomDatabase instance;

    public static ClassroomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClassroomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    ClassroomDatabase.class, "classroom.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract ClassroomBookDao gradeBookDao();

    public abstract ClassroomDataDao classroomDataDao();

    public abstract CourseExpandTemplateDao userResourceDao();
}
