/*
 * Checks the main database's schema. A new database must contain each listed table, and a
 * version-1 file built by hand must be upgraded when opened, with company and app values copied
 * from its client_setting row. DatabaseManager counts opens, so each test closes as many times as
 * it opened. The last close runs in a finally block, so a failed assertion does not leave the
 * connection open for the next test.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.MainDbHelper;
import com.bravano.vvportal.database.migration.CategoryChildMigration;
import com.bravano.vvportal.database.migration.CategoryMigration;
import com.bravano.vvportal.database.migration.WebUrlSeriesMigration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDatabaseTest {

    @Test
    public void freshDatabaseHasEveryTableItsDaosUse() {
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        // Opens nest: the inner close leaves the connection open for the outer user.
        assertSame(conn, DatabaseManager.getInstance().openDatabase());
        // Balances the second open; the connection stays usable for the queries below, and the
        // finally block closes the first open.
        DatabaseManager.getInstance().closeDatabase();
        try {
            for (String table : new String[]{"member", "client_setting", "series_channel_api_time_new", "api_request",
                    "book_shelf", "book", "send_user_tag", "point_record", "assignment_action", "page_column",
                    "series", "channel", "category_new", "category_child_new", "rel_web_url_series", "series_channel_name",
                    "rel_channel_group", "rel_group_item", "app_ad", "assignment", "background", "micro_api_time"}) {
                // sqlite_master has one row per table; the table name is the assertion message, so
                // a failure names the missing table.
                Cursor c = conn.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
                assertTrue(table, c.moveToNext());
                conn.closeCursor(c);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void version1SchemaIsUpgradedWithTheStoredCompanyAndApp() {
        // Writes straight to the file MainDbHelper uses, without going through the manager, so the
        // next openDatabase finds version 1 and runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                BaseApplication.instance.getDatabasePath(MainDbHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE client_setting(app_identifier TEXT, company_id INTEGER, company_identifier TEXT)");
        // The doubled quote stores corp's, which checks below that the apostrophe survives the
        // copy into category_new.
        old.execSQL("INSERT INTO client_setting VALUES('app-x', 7, 'corp''s')");
        CategoryMigration.createCategoryTableV1(old);
        CategoryChildMigration.createCategoryChildTableV1(old);
        WebUrlSeriesMigration.createWebUrlSeriesV1(old);
        ContentValues link = new ContentValues();
        // Only series_id is set, so app_id and the status must come from the upgrade.
        link.put("series_id", 3);
        old.insert("rel_web_url_series", null, link);
        old.insert("category_new", null, category(5));
        // Version 1 marks the file as old, so opening it runs the upgrade path.
        old.setVersion(1);
        old.close();

        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = conn.rawQuery("SELECT app_id, series_secondary_status FROM rel_web_url_series", null);
            assertTrue(c.moveToNext());
            // The app_id the upgrade is expected to write; the same value is expected in
            // category_app_id below.
            assertEquals(1475918356, c.getInt(0));
            conn.closeCursor(c);
            c = conn.rawQuery("SELECT category_company_id, category_company_identifier, category_app_identifier,"
                    + " category_app_id, category_cover_pad FROM category_new", null);
            assertTrue(c.moveToNext());
            assertEquals(7, c.getInt(0));
            assertEquals("corp's", c.getString(1));
            assertEquals("app-x", c.getString(2));
            assertEquals(1475918356, c.getInt(3));
            // The column added by the upgrade is expected to default to the empty string.
            assertEquals("", c.getString(4));
            conn.closeCursor(c);
            c = conn.rawQuery("SELECT category_child_company_identifier FROM category_child_new", null);
            // category_child_new was created empty and stays empty; the query passes only if the
            // upgraded column exists, since rawQuery fails on an unknown column.
            assertFalse(c.moveToNext());
            conn.closeCursor(c);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Only category_id is set, leaving the company and app columns for the upgrade to fill.
     */
    private static ContentValues category(int categoryId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        return values;
    }
}
