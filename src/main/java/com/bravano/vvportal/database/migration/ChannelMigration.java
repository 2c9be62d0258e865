/*
 * Defines the channel table and its index, plus the ALTER TABLE steps that bring an older channel
 * table up to that layout. Some of these steps are duplicated for SQLCipher's database type.
 * channelTableSql and channelIndexSql build the statement text once, so the plain and encrypted
 * creators run identical SQL. Every column that an add method adds is already in channelTableSql,
 * so those steps only apply to tables created before that column existed; on a freshly created
 * table each of them throws because the column is already there. The methods share no state.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ChannelMigration {

    /**
     * The table must exist before the index, because the index statement names channel and its
     * columns. Neither statement has IF NOT EXISTS, so a second call throws SQLException.
     */
    public static void createChannelTables(SQLiteDatabase db) {
        db.execSQL(channelTableSql());

        db.execSQL(channelIndexSql());
    }

    /**
     * Runs the same two statements as createChannelTables through SQLCipher's database class. That
     * class is a separate type from Android's, so it needs its own overload.
     */
    public static void createChannelTablesEncrypted(net.sqlcipher.database.SQLiteDatabase db) {
        db.execSQL(channelTableSql());

        db.execSQL(channelIndexSql());
    }

    /**
     * The index columns go location, order, id, so the index serves lookups filtered by
     * channel_location and sorted by channel_order. A query that filters only on channel_id cannot
     * use it through the leading column.
     */
    private static String channelIndexSql() {
        String CHANNEL_INDEX = "tbl_channel_l_o_ci";

        return "CREATE INDEX " + CHANNEL_INDEX +
                " ON channel(" +
                "channel_location," +
                "channel_order," +
                "channel_id" +
                ")";
    }

    /**
     * This is the full current layout of 39 columns, and each has a default, so an insert may
     * leave any of them out. The company column here is channel_company, not a _company_id name as
     * in the category tables.
     */
    private static String channelTableSql() {
        return "CREATE TABLE channel("
                + "channel_id INTEGER DEFAULT 0,"
                + "channel_company INTEGER DEFAULT 0,"
                + "channel_app_id INTEGER DEFAULT 0,"
                + "channel_app_identifier TEXT DEFAULT '',"
                + "channel_company_identifier TEXT DEFAULT '',"
                + "channel_name TEXT DEFAULT '',"
                + "channel_show_type INTEGER DEFAULT 0,"
                + "channel_show_in_client INTEGER DEFAULT 0,"
                + "channel_type INTEGER DEFAULT 0,"
                + "channel_order INTEGER DEFAULT 0,"
                + "channel_series_id TEXT DEFAULT '',"
                + "channel_location INTEGER DEFAULT 0,"
                + "channel_identifier TEXT DEFAULT '',"
                + "channel_page_line_count INTEGER DEFAULT 0,"
                + "channel_second_name TEXT DEFAULT '',"
                + "channel_inside_split INTEGER DEFAULT 0,"
                + "channel_top_split_phone INTEGER DEFAULT 0,"
                + "channel_top_split_pad INTEGER DEFAULT 0,"
                + "channel_top_split_pad_land INTEGER DEFAULT 0,"
                + "channel_inside_split_phone INTEGER DEFAULT 0,"
                + "channel_inside_split_pad INTEGER DEFAULT 0,"
                + "channel_inside_split_pad_land INTEGER DEFAULT 0,"
                + "view_count INTEGER DEFAULT 0,"
                + "view_count_status INTEGER DEFAULT 0,"
                + "channel_show_style INTEGER DEFAULT 0,"
                + "in_page INTEGER DEFAULT 0,"
                + "top_split INTEGER DEFAULT 0,"
                + "model_pc INTEGER DEFAULT 0,"
                + "model_phone INTEGER DEFAULT 0,"
                + "color_phone INTEGER DEFAULT 0,"
                + "picture_position INTEGER DEFAULT 0,"
                + "logo_phone TEXT DEFAULT '',"
                + "channel_org_id INTEGER DEFAULT 0,"
                + "channel_bg_img TEXT DEFAULT '',"
                + "channel_logo TEXT DEFAULT '',"
                + "channel_bg_color INTEGER DEFAULT 0,"
                + "channel_view_style INTEGER DEFAULT 0,"
                + "channel_cover_radius INTEGER DEFAULT 0,"
                + "channel_slide_style INTEGER DEFAULT 0"
                + ")";
    }

    /**
     * Adds channel_page_line_count, and existing rows read 0.
     */
    public static void addPageLineCount(SQLiteDatabase db) {
        String SQL = "ALTER TABLE channel"
                + " ADD "
                + "channel_page_line_count"
                + " INTEGER DEFAULT 0";
        db.execSQL(SQL);
    }

    /**
     * SQLite's ALTER TABLE adds one column per statement, so each of the six layout columns gets
     * its own ALTER. Five are integers defaulting to 0, and logo_phone defaults to an empty
     * string. If a column already exists, execSQL throws at that step, and the columns before it
     * stay added.
     */
    public static void addPageLayoutColumns(SQLiteDatabase db) {
        String ADD_IN_PAGE =
                "ALTER TABLE channel"
                        + " ADD "
                        + "in_page INTEGER DEFAULT 0";
        db.execSQL(ADD_IN_PAGE);

        String TOP_SPLIT =
                "ALTER TABLE channel"
                        + " ADD "
                        + "top_split INTEGER DEFAULT 0";
        db.execSQL(TOP_SPLIT);

        String MODEL_PC =
                "ALTER TABLE channel"
                        + " ADD "
                        + "model_pc INTEGER DEFAULT 0";
        db.execSQL(MODEL_PC);

        String MODEL_PHONE =
                "ALTER TABLE channel"
                        + " ADD "
                        + "model_phone INTEGER DEFAULT 0";
        db.execSQL(MODEL_PHONE);

        String COLOR_PHONE =
                "ALTER TABLE channel"
                        + " ADD "
                        + "color_phone INTEGER DEFAULT 0";
        db.execSQL(COLOR_PHONE);

        String LOGO_PHONE =
                "ALTER TABLE channel"
                        + " ADD "
                        + "logo_phone TEXT DEFAULT ''";
        db.execSQL(LOGO_PHONE);
    }

    /**
     * Adds picture_position, and existing rows read 0.
     */
    public static void addPicturePosition(SQLiteDatabase db) {
        String PICTURE_POSITION =
                "ALTER TABLE channel"
                        + " ADD "
                        + "picture_position INTEGER DEFAULT 0";
        db.execSQL(PICTURE_POSITION);
    }

    /**
     * Adds the organisation id and two image text columns. addOrgAndBackgroundColumnsEncrypted
     * holds the same three statements for SQLCipher databases, so a change to one belongs in both.
     */
    public static void addOrgAndBackgroundColumns(SQLiteDatabase db) {
        String ADD_CHANNEL_ORG_ID =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_org_id INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_ORG_ID);

        String ADD_CHANNEL_BG_IMG =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_bg_img TEXT DEFAULT ''";

        db.execSQL(ADD_CHANNEL_BG_IMG);

        String ADD_CHANNEL_LOGO =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_logo TEXT DEFAULT ''";

        db.execSQL(ADD_CHANNEL_LOGO);
    }

    /**
     * Adds four integer style columns, each defaulting to 0. addViewStyleColumnsEncrypted mirrors
     * this for SQLCipher databases.
     */
    public static void addViewStyleColumns(SQLiteDatabase db) {
        String ADD_CHANNEL_VIEW_STYLE_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_view_style"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_VIEW_STYLE_SQL);

        String ADD_CHANNEL_BG_COLOR_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_bg_color"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_BG_COLOR_SQL);

        String ADD_CHANNEL_COVER_RADIUS_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_cover_radius"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_COVER_RADIUS_SQL);

        String ADD_CHANNEL_SLIDE_STYLE_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_slide_style"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_SLIDE_STYLE_SQL);
    }

    /**
     * Adds channel_second_name as text plus four integer split columns. The single
     * channel_inside_split column added here is separate from the per-device inside split columns
     * that addInsideSplitAndViewColumns adds.
     */
    public static void addSplitColumns(SQLiteDatabase db) {
        final String ADD_SECOND_NAME = "ALTER TABLE channel" + " ADD " +
                "channel_second_name" +
                " TEXT DEFAULT ''";

        db.execSQL(ADD_SECOND_NAME);

        final String ADD_INSIDE_SPLIT_DP = "ALTER TABLE channel" + " ADD " +
                "channel_inside_split" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_INSIDE_SPLIT_DP);

        final String ADD_TOP_SPLIT_PHONE = "ALTER TABLE channel" + " ADD " +
                "channel_top_split_phone" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_TOP_SPLIT_PHONE);

        final String ADD_TOP_SPLIT_PAD = "ALTER TABLE channel" + " ADD " +
                "channel_top_split_pad" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_TOP_SPLIT_PAD);

        final String ADD_TOP_SPLIT_PAD_LAND = "ALTER TABLE channel" + " ADD " +
                "channel_top_split_pad_land" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_TOP_SPLIT_PAD_LAND);
    }

    /**
     * Adds the three per-device inside split columns and three view columns, all integers
     * defaulting to 0, in the order written.
     */
    public static void addInsideSplitAndViewColumns(SQLiteDatabase db) {
        final String ADD_INSIDE_SPLIT_PHONE = "ALTER TABLE channel" + " ADD " +
                "channel_inside_split_phone" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_INSIDE_SPLIT_PHONE);

        final String ADD_INSIDE_SPLIT_PAD = "ALTER TABLE channel" + " ADD " +
                "channel_inside_split_pad" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_INSIDE_SPLIT_PAD);

        final String ADD_INSIDE_SPLIT_PAD_LAND = "ALTER TABLE channel" + " ADD " +
                "channel_inside_split_pad_land" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_INSIDE_SPLIT_PAD_LAND);

        final String ADD_VIEW_COUNT = "ALTER TABLE channel" + " ADD " +
                "view_count" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_VIEW_COUNT);

        final String ADD_VIEW_COUNT_STATUS = "ALTER TABLE channel" + " ADD " +
                "view_count_status" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_VIEW_COUNT_STATUS);

        final String ADD_SHOW_STYLE = "ALTER TABLE channel" + " ADD " +
                "channel_show_style" +
                " INTEGER DEFAULT 0";

        db.execSQL(ADD_SHOW_STYLE);
    }

    /**
     * This is the SQLCipher counterpart of addOrgAndBackgroundColumns, with identical SQL.
     */
    public static void addOrgAndBackgroundColumnsEncrypted(net.sqlcipher.database.SQLiteDatabase db) {
        String ADD_CHANNEL_ORG_ID =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_org_id INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_ORG_ID);

        String ADD_CHANNEL_BG_IMG =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_bg_img TEXT DEFAULT ''";

        db.execSQL(ADD_CHANNEL_BG_IMG);

        String ADD_CHANNEL_LOGO =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_logo TEXT DEFAULT ''";

        db.execSQL(ADD_CHANNEL_LOGO);
    }

    /**
     * The arguments come in the order appIdentifier, companyIdentifier, companyId, the reverse of
     * the category migrations' methods of the same name. Both identifiers are Strings, so swapping
     * them at a call site still compiles. The values are written into the SQL as defaults that
     * existing rows take; for example companyId 5 gives "ADD channel_company INTEGER  DEFAULT 5".
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db, String appIdentifier, String companyIdentifier, int companyId) {
        String ADD_COMPANY_ID_SQL = "ALTER TABLE channel"
                + " ADD "
                + "channel_company INTEGER "
                + " DEFAULT " + companyId
                ;
        String ADD_COMPANY_IDENTIFER_SQL = "ALTER TABLE channel"
                + " ADD "
                + "channel_company_identifier TEXT "
                + " DEFAULT " + companyIdentifier
                ;

        // The app id default is a fixed literal, not one of the arguments.
        String ADD_APP_ID_SQL = "ALTER TABLE channel"
                + " ADD "
                + "channel_app_id INTEGER "
                + " DEFAULT 1475918356"
                ;

        String ADD_APP_IDENTIFIER_SQL = "ALTER TABLE channel"
                + " ADD "
                + "channel_app_identifier TEXT "
                + " DEFAULT " + appIdentifier
                ;

        // These run in sequence, so a failure on any statement leaves the earlier columns in
        // place.
        db.execSQL(ADD_COMPANY_ID_SQL);
        db.execSQL(ADD_COMPANY_IDENTIFER_SQL);
        db.execSQL(ADD_APP_ID_SQL);
        db.execSQL(ADD_APP_IDENTIFIER_SQL);
    }

    /**
     * This is the SQLCipher counterpart of addViewStyleColumns, and its four statements must stay
     * in step with that method.
     */
    public static void addViewStyleColumnsEncrypted(net.sqlcipher.database.SQLiteDatabase db) {
        String ADD_CHANNEL_VIEW_STYLE_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_view_style"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_VIEW_STYLE_SQL);

        String ADD_CHANNEL_BG_COLOR_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_bg_color"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_BG_COLOR_SQL);

        String ADD_CHANNEL_COVER_RADIUS_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_cover_radius"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_COVER_RADIUS_SQL);

        String ADD_CHANNEL_SLIDE_STYLE_SQL =
                "ALTER TABLE channel"
                        + " ADD "
                        + "channel_slide_style"
                        + " INTEGER DEFAULT 0";

        db.execSQL(ADD_CHANNEL_SLIDE_STYLE_SQL);
    }
}
