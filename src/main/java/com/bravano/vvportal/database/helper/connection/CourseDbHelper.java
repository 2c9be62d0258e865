package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The course/download database. Its tables belong to the course and download DAOs, which are not
 * in this program yet, so it is created empty.
 */
public class CourseDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "vvportal_course.db";
    public static final int DB_VERSION = 1;

    public CourseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
