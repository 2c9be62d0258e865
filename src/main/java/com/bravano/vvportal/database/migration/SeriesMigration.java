/*
 * Creates the series table with two indexes, and provides the ALTER TABLE steps that add each
 * later column to an older series table. createSeriesTable builds the full layout and then hands
 * the page-id index to createSeriesPageIndex, which can also run on its own against an upgraded
 * table. Every column an add method adds is already in the full layout, so those methods apply
 * only to tables created without that column.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SeriesMigration {

    // 创建SERIES表
    public static void createSeriesTable(SQLiteDatabase db) {
        // The prices are REAL while update_time is INTEGER. Every column has a default, so an
        // insert may leave any of them out.
        final String CREATE_SERIES_TABLE = "CREATE TABLE series("
                + "series_id INTEGER DEFAULT 0,"
                + "series_app_id INTEGER DEFAULT 0,"
                + "series_identifier TEXT DEFAULT '',"
                + "series_company_id INTEGER DEFAULT 0,"
                + "series_company_identifier TEXT DEFAULT '',"
                + "series_name TEXT DEFAULT '',"
                + "series_short_name TEXT DEFAULT '',"
                + "series_type INTEGER DEFAULT 0,"
                + "series_cover TEXT DEFAULT '',"
                + "series_book_id TEXT DEFAULT '',"
                + "series_sell_status INTEGER DEFAULT 0,"
                + "series_current_price REAL DEFAULT 0,"
                + "series_original_price REAL DEFAULT 0,"
                + "series_url TEXT DEFAULT '',"
                + "series_channel_cover TEXT DEFAULT '',"
                + "series_thumb TEXT DEFAULT '',"
                + "update_time INTEGER DEFAULT 0,"
                + "series_valid_period INTEGER DEFAULT 0,"
                + "series_intro TEXT DEFAULT '',"
                + "series_page_id INTEGER DEFAULT 0,"
                + "secondary_status INTEGER DEFAULT 0,"
                + "cover_show_status INTEGER DEFAULT 0"
                + ")";

        final String SERIES_INDEX = "tbl_series_si";

        String SERIES_INDEX_SQL = "CREATE INDEX " + SERIES_INDEX +
                " ON series(" +
                "series_id" +
                ")";

        // The table must exist before either index. createSeriesPageIndex comes last because it
        // names series_page_id.
        db.execSQL(CREATE_SERIES_TABLE);
        db.execSQL(SERIES_INDEX_SQL);

        createSeriesPageIndex(db);
    }

    /**
     * This needs series_page_id to exist, so on an older table addSeriesIntroAndPageId must run
     * first. Calling it after createSeriesTable throws, because tbl_series_pi already exists and
     * the statement has no IF NOT EXISTS.
     */
    public static void createSeriesPageIndex(SQLiteDatabase db) {
        final String SERIES_PAGE_ID_INDEX = "tbl_series_pi";

        String SERIES_PAGE_ID_INDEX_SQL = "CREATE INDEX " + SERIES_PAGE_ID_INDEX +
                " ON series(" + "series_page_id" + ")";
        db.execSQL(SERIES_PAGE_ID_INDEX_SQL);
    }

    /**
     * Adds series_valid_period, and existing rows read 0. Like every add method here, it throws
     * SQLException if the column already exists.
     */
    public static void addSeriesValidPeriod(SQLiteDatabase db) {
        String SQL =
                "ALTER TABLE series"
                        + " ADD "
                        + "series_valid_period"
                        + " INTEGER DEFAULT 0";

        db.execSQL(SQL);
    }

    public static void addSecondaryStatus(SQLiteDatabase db) {
        String ADD_SECONDARY_STATUS =
                "ALTER TABLE series"
                        + " ADD "
                        + "secondary_status"
                        + " INTEGER DEFAULT 0";
        db.execSQL(ADD_SECONDARY_STATUS);
    }

    public static void addCoverShowStatus(SQLiteDatabase db) {
        String ADD_COVER_SHOW_STATUS =
                "ALTER TABLE series"
                        + " ADD "
                        + "cover_show_status"
                        + " INTEGER DEFAULT 0";
        db.execSQL(ADD_COVER_SHOW_STATUS);
    }

    /**
     * Adds series_intro and then series_page_id. Only after this step can createSeriesPageIndex
     * run on an older table.
     */
    public static void addSeriesIntroAndPageId(SQLiteDatabase db) {
        String ADD_SERIES_INTRO =
                "ALTER TABLE series"
                        + " ADD "
                        + "series_intro"
                        + " TEXT DEFAULT ''";
        db.execSQL(ADD_SERIES_INTRO);

        String ADD_SERIES_PAGE_ID =
                "ALTER TABLE series"
                        + " ADD "
                        + "series_page_id"
                        + " INTEGER DEFAULT 0";
        db.execSQL(ADD_SERIES_PAGE_ID);
    }

    public static void addSeriesShortName(SQLiteDatabase db) {
        String SERIES_SHORT_NAME_SQL = "ALTER TABLE series"
                + " ADD "
                + "series_short_name TEXT DEFAULT ''";

        db.execSQL(SERIES_SHORT_NAME_SQL);
    }

    /**
     * Existing rows take the fixed literal default below rather than 0. In contrast, series_app_id
     * in createSeriesTable defaults to 0 for inserted rows.
     */
    public static void addSeriesAppId(SQLiteDatabase db) {
        String ADD_SERIES_APP_ID =
                "ALTER TABLE series"
                        + " ADD "
                        + "series_app_id"
                        + " INTEGER "
                        + " DEFAULT "
                        + "1475918356";
        db.execSQL(ADD_SERIES_APP_ID);
    }
}
