/*
 * Creates the rel_web_url_series table linking web URL ids to series ids, in either a current
 * seven-column layout or an older five-column one. upgradeWebUrlSeries adds the two columns the
 * older table lacks. Applying it to a table from createWebUrlSeriesV1 gives the current column set
 * in a different column order.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class WebUrlSeriesMigration {

    public static void createWebUrlSeries(SQLiteDatabase db) {
        // Unlike the other columns, which default to 0, app_id defaults to a fixed literal.
        final String TABLE = "CREATE TABLE rel_web_url_series("
                + "web_url_id INTEGER DEFAULT 0,"
                + "series_id INTEGER DEFAULT 0,"
                + "web_order INTEGER DEFAULT 0,"
                + "service_type INTEGER DEFAULT 0,"
                + "service_id INTEGER DEFAULT 0,"
                + "series_secondary_status INTEGER DEFAULT 0,"
                + "app_id INTEGER "
                + " DEFAULT 1475918356"
                + ")";

        // The index covers web_url_id, series_id, service_id and service_type, but not web_order.
        // Both creators use this same index name, so only one of them may run per database.
        String INDEX = "CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si"
                + " ON rel_web_url_series("
                + "web_url_id,"
                + "series_id,"
                + "service_id,"
                + "service_type"
                + ")";

        db.execSQL(TABLE);
        db.execSQL(INDEX);
    }

    // Older table layout without the secondary status and app id columns.
    public static void createWebUrlSeriesV1(SQLiteDatabase db) {
        final String TABLE = "CREATE TABLE rel_web_url_series("
                + "web_url_id INTEGER DEFAULT 0,"
                + "series_id INTEGER DEFAULT 0,"
                + "web_order INTEGER DEFAULT 0,"
                + "service_type INTEGER DEFAULT 0,"
                + "service_id INTEGER DEFAULT 0"
                + ")";

        String INDEX = "CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si"
                + " ON rel_web_url_series("
                + "web_url_id,"
                + "series_id,"
                + "service_id,"
                + "service_type"
                + ")";

        db.execSQL(TABLE);
        db.execSQL(INDEX);
    }

    /**
     * Adds app_id, which existing rows read as the fixed literal, then series_secondary_status
     * defaulting to 0. On a current-layout table the first ALTER throws because app_id already
     * exists.
     */
    public static void upgradeWebUrlSeries(SQLiteDatabase db) {
        // Despite its variable name, this statement adds the app_id column.
        String SERIES_ID_SQL = "ALTER TABLE rel_web_url_series"
                + " ADD "
                + "app_id INTEGER DEFAULT 1475918356";

        db.execSQL(SERIES_ID_SQL);

        String SERIES_SECONDARY_STATUS_SQL = "ALTER TABLE rel_web_url_series"
                + " ADD "
                + "series_secondary_status INTEGER DEFAULT 0";

        db.execSQL(SERIES_SECONDARY_STATUS_SQL);
    }
}
