/*
 * Passes every call straight to the one SQLiteDatabase it wraps, adding only a close that
 * tolerates a null cursor; close() is package-private, so only NestedDatabase, once its open count
 * falls to zero, shuts the database.
 */
package com.bravano.vvportal.database.helper.connection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The main database as its DAOs see it: a thin wrapper over one open SQLiteDatabase, handed out by
 * DatabaseManager.openDatabase() and valid until the matching closeDatabase().
 */
public class DbConnection {
    private final SQLiteDatabase db;

    public DbConnection(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * limit is the text of an SQL LIMIT clause, for example "10" for ten rows or "20,10" for ten
     * rows after skipping twenty.
     */
    public Cursor queryLimit(String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * A null whereClause deletes every row and returns the count removed.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Changes are kept only if setTransactionSuccessful runs before endTransaction; calling
     * endTransaction without it rolls them back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    void close() {
        db.close();
    }
}
