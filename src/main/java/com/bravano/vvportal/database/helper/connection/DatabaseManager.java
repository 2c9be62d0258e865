package com.bravano.vvportal.database.helper.connection;

import com.bravano.vvportal.BaseApplication;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens and closes the main database. Opens nest: the first openDatabase() opens it, every
 * openDatabase() is paired with one closeDatabase(), and the last close closes it.
 */
public class DatabaseManager {
    private static volatile DatabaseManager instance;

    private final AtomicInteger openCounter = new AtomicInteger();
    private MainDbHelper helper;
    private DbConnection connection;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public synchronized DbConnection openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            helper = new MainDbHelper(BaseApplication.instance);
            connection = new DbConnection(helper.getWritableDatabase());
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
