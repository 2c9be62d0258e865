package com.bravano.vvportal.database.helper.connection;

import com.bravano.vvportal.BaseApplication;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens and closes the course/download database. Opens nest: the first openDatabase() opens it, every
 * openDatabase() is paired with one closeDatabase(), and the last close closes it.
 */
public class CourseDbHolder {
    private static volatile CourseDbHolder instance;

    private final AtomicInteger openCounter = new AtomicInteger();
    private CourseDbHelper helper;
    private CourseDbConnection connection;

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

    public synchronized CourseDbConnection openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            helper = new CourseDbHelper(BaseApplication.instance);
            connection = new CourseDbConnection(helper.getWritableDatabase());
        }
        return connection;
    }

    public synchronized void closeDatabase() {
        if (openCounter.decrementAndGet() == 0) {
            connection.close();
            helper.close();
            connection = null;
            helper = null;
        }
    }
}
