/*
 * Replaces the whole search_keyword table with the given list, storing each keyword's list index
 * as its order_no.
 */
package com.bravano.vvportal.database.store;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.List;

/**
 * The search keywords last fetched from the server (search_keyword), in their order.
 */
public class LocalStore {

    private LocalStore() {
    }

    public static void saveSearchKeywords(List<String> keywords) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Emptying the table first keeps old keywords from mixing with the new list; an empty list
        // leaves the table empty.
        db.delete("search_keyword", null, null);
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keywords.size(); i++) {
            // The one ContentValues is reused and both keys are overwritten on each pass, so ["x",
            // "y"] inserts (x, 0) then (y, 1).
            cv.put("keyword", keywords.get(i));
            cv.put("order_no", i);
            db.insert("search_keyword", null, cv);
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
