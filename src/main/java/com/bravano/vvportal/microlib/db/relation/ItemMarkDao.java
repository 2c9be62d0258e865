/*
 * Answers whether a micro-library item is marked by looking for a matching micro_item_mark row.
 * The instance is a lazily created singleton.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * Marked (bookmarked) micro-library items (micro_item_mark), one row per item of a sub-library of a
 * company's library.
 */
public class ItemMarkDao {

    private ItemMarkDao() {
    }

    private static volatile ItemMarkDao instance;

    public static ItemMarkDao getInstance() {
        if (instance == null) {
            synchronized (ItemMarkDao.class) {
                if (instance == null) {
                    instance = new ItemMarkDao();
                }
            }
        }
        return instance;
    }

    /**
     * All five values must match. The same item under a different companyIdentifier, library or
     * sub-library counts as not marked.
     */
    public boolean isMarked(int sublibId, int itemId, int companyId, int libraryId, String companyIdentifier) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("micro_item_mark", new String[]{"item_id"},
                "sublib_id =? AND item_id =? AND company_id =? AND library_id =? AND company_identifier =?",
                new String[]{String.valueOf(sublibId), String.valueOf(itemId), String.valueOf(companyId),
                        String.valueOf(libraryId), companyIdentifier}, null, null, null);
        // Only whether a row exists matters, and no column is read. A null cursor or an empty
        // result gives false.
        boolean marked = cursor != null && cursor.moveToNext();
        // The cursor is closed before the connection is released, which balances the openDatabase
        // above.
        db.closeCursor(cursor);
        DatabaseManager.getInstance().closeDatabase();
        return marked;
    }
}
