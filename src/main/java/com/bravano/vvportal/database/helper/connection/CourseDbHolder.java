package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;

/**
 * Opens and closes the course/download database. Opens nest: the first openDatabase() opens it, every
 * openDatabase() is paired with one closeDatabase(), and the last close closes it.
 */
public class CourseDbHolder extends NestedDatabase<CourseDbConnection> {
    /**
     * volatile, so the unlocked first check in getInstance() never sees a half-built holder.
     */
    private static volatile CourseDbHolder instance;

    private CourseDbHolder() {
    }

    public static CourseDbHolder getInstance() {
        if (instance == null) {
            synchronized (CourseDbHolder.class) {
                if (instance == null) {
                    instance = new CourseDbHolder();
                }
            }
        }
        return instance;
    }

    @Override
    SQLiteOpenHelper createHelper() {
        // Called on every first open, so a new helper is made after each full close;
        // BaseApplication.instance must be set by then.
        return new CourseDbHelper(BaseApplication.instance);
    }

    @Override
    CourseDbConnection connect(SQLiteDatabase db) {
        return new CourseDbConnection(db);
    }
}
