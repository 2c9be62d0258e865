package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens and closes one database. Opens nest: the first openDatabase() opens it, every
 * openDatabase() is paired with one closeDatabase(), and the last close closes it.
 */
abstract class NestedDatabase<C extends DbConnection> {
    /**
     * Count of callers between openDatabase() and closeDatabase(); both methods are synchronized,
     * so their changes never interleave.
     */
    private final AtomicInteger openCounter = new AtomicInteger();
    private SQLiteOpenHelper helper;
    private C connection;

    abstract SQLiteOpenHelper createHelper();

    abstract C connect(SQLiteDatabase db);

    /**
     * Example: open, open, close leaves the count at 1 and the database open; the next close
     * closes it.
     */
    public synchronized C openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            helper = createHelper();
            // getWritableDatabase() is where onCreate or onUpgrade runs, so the first open can be
            // slow or throw.
            connection = connect(helper.getWritableDatabase());
        }
        return connection;
    }

    /**
     * Call once per openDatabase(), after the last use of the connection it returned.
     */
    public synchronized void closeDatabase() {
        if (openCounter.decrementAndGet() == 0) {
            connection.close();
            helper.close();
            // Cleared so the next first open builds a fresh helper and connection.
            connection = null;
            helper = null;
        }
    }
}
