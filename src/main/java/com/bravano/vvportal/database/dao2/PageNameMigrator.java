package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;

/** The names of an app's pages (tabs), kept in series_channel_name: one row per page and app. */
public class PageNameMigrator {

    /** Stores the name of one page of an app, in place of the name it had. */
    public static void migrate(DbConnection db, int pageId, int appId, String name) {
        // Values follow the placeholder order, page id first, then app id.
        String[] args = {String.valueOf(pageId), String.valueOf(appId)};
        // Deleting first keeps one row per page and app, so a repeated save replaces the name
        // instead of adding a row.
        db.delete("series_channel_name", "page_id=? AND target_app_id=?", args);
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        values.put("target_app_id", appId);
        values.put("name_text", name);
        db.insert("series_channel_name", null, values);
    }

    /** Stores the name the server gave a page, opening the main database for it. */
    public static void savePageName(int appId, int pageId, String name) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            // migrate takes the page id before the app id, the reverse of this method's order.
            migrate(db, pageId, appId, name);
        } finally {
            // Runs even if migrate throws, so every successful open is matched by a close.
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
