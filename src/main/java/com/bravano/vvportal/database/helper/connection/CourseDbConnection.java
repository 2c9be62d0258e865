package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

/**
 * The course/download database, handed out by CourseDbHolder; its own type so that the main and
 * course connections, always passed as a pair, cannot be swapped.
 */
public class CourseDbConnection extends DbConnection {

    /**
     * close() is package-private, so code outside this package releases it with
     * CourseDbHolder.closeDatabase().
     */
    public CourseDbConnection(SQLiteDatabase db) {
        super(db);
    }
}
