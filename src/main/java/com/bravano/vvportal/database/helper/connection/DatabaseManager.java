package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;

/**
 * Opens and closes the main database. Opens nest: the first openDatabase() opens it, every
 * openDatabase() is paired with one closeDatabase(), and the last close closes it.
 */
public class DatabaseManager extends NestedDatabase<DbConnection> {
    /**
     * volatile, so the unlocked first check in getInstance() never sees a half-built manager.
     */
    private static volatile DatabaseManager instance;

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

    @Override
    SQLiteOpenHelper createHelper() {
        // Called on every first open, so a new MainDbHelper is made after each full close.
        return new MainDbHelper(BaseApplication.instance);
    }

    @Override
    DbConnection connect(SQLiteDatabase db) {
        return new DbConnection(db);
    }
}
