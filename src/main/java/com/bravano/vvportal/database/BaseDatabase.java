/*
 * Holds one Room database per process in the file base.db, with a single table behind
 * courseLessonDao. getInstance builds it on first use and returns the same object afterwards.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.course.datasource.local.CourseLesson;
import com.bravano.vvportal.course.datasource.local.CourseLessonDao;

/**
 * The lesson lists of courses, kept so a course's catalogue and lesson urls are found offline. One
 * database per process.
 */
@Database(entities = {CourseLesson.class}, version = 1, exportSchema = false)
public abstract class BaseDatabase extends RoomDatabase {
    // Volatile, so the unlocked read in getInstance never sees a half-built database.
    private static volatile BaseDatabase instance;

    public static BaseDatabase getInstance(Context context) {
        if (instance == null) {
            // Rechecked under the class lock, so racing first callers build only one database. The
            // application context keeps it from pinning an Activity.
            synchronized (BaseDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    BaseDatabase.class, "base.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract CourseLessonDao courseLessonDao();
}
