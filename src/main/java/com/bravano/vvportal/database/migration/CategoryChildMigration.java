/*
 * Creates the category_child_new table in either a current twelve-column layout or an older
 * eight-column one, and can bring an older table up to date by adding the company and app columns
 * with ALTER TABLE. Each method takes an open SQLite handle from its caller and runs its
 * statements in order through execSQL. Nothing is kept between calls. Running
 * createCategoryChildTableV1 and then addCompanyAndAppColumns gives the same column set as
 * createCategoryChildTable, only in a different column order.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryChildMigration {

    public static void createCategoryChildTable(SQLiteDatabase db) {
        final String CREATE_CATEGORY_CHILD_TABLE = "CREATE TABLE category_child_new("
                + "category_child_id INTEGER DEFAULT 0,"
                + "category_child_app_id INTEGER DEFAULT 0,"
                + "category_child_app_identifier TEXT DEFAULT '',"
                + "category_child_company_id INTEGER DEFAULT 0,"
                + "category_child_company_identifier TEXT DEFAULT '',"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_parent_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";

        // Both creators use this same index name, and neither CREATE statement has IF NOT EXISTS,
        // so only one creator may run against a database. A second run throws SQLException because
        // the table or the index already exists.
        final String CHILD_CATEGORY_INDEX = "tbl_category_child_new_id_ci_pi_or";

        final String CHILD_CATEGORY_INDEX_SQL = "CREATE INDEX " + CHILD_CATEGORY_INDEX +
                " ON category_child_new(" +
                "category_child_id," +
                "category_channel_id," +
                "category_parent_id," +
                "category_order" +
                ")";

        // The index statement names category_child_new and its columns, so the table statement
        // must run before it.
        db.execSQL(CREATE_CATEGORY_CHILD_TABLE);
        db.execSQL(CHILD_CATEGORY_INDEX_SQL);
    }

    // Older table layout without the company and app columns.
    public static void createCategoryChildTableV1(SQLiteDatabase db) {
        final String CREATE_CATEGORY_CHILD_TABLE = "CREATE TABLE category_child_new("
                + "category_child_id INTEGER DEFAULT 0,"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_parent_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";

        final String CHILD_CATEGORY_INDEX = "tbl_category_child_new_id_ci_pi_or";

        final String CHILD_CATEGORY_INDEX_SQL = "CREATE INDEX " + CHILD_CATEGORY_INDEX +
                " ON category_child_new(" +
                "category_child_id," +
                "category_channel_id," +
                "category_parent_id," +
                "category_order" +
                ")";

        db.execSQL(CREATE_CATEGORY_CHILD_TABLE);
        db.execSQL(CHILD_CATEGORY_INDEX_SQL);
    }

    /**
     * Adds the four company and app columns to a table made by createCategoryChildTableV1. On a
     * table from createCategoryChildTable, SQLite rejects the first ALTER because that column
     * already exists. The arguments are concatenated into the statement text rather than bound,
     * and rows that existed before the change read them as defaults; for example companyId 7 gives
     * "ADD category_child_company_id INTEGER  DEFAULT 7".
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db, int companyId, String companyIdentifier, String appIdentifier) {
        String ADD_CHILD_COMPANY_ID_SQL = "ALTER TABLE category_child_new"
                + " ADD "
                + "category_child_company_id INTEGER "
                + " DEFAULT " + companyId
                ;
        String ADD_CHILD_COMPANY_IDENTIFER_SQL = "ALTER TABLE category_child_new"
                + " ADD "
                + "category_child_company_identifier TEXT "
                + " DEFAULT " + companyIdentifier
                ;

        // The app id default is a fixed literal here, not taken from any argument.
        String ADD_CHILD_APP_ID_SQL = "ALTER TABLE category_child_new"
                + " ADD "
                + "category_child_app_id INTEGER "
                + " DEFAULT 1475918356"
                ;

        String ADD_CHILD_APP_IDENTIFIER_SQL = "ALTER TABLE category_child_new"
                + " ADD "
                + "category_child_app_identifier TEXT "
                + " DEFAULT " + appIdentifier
                ;

        // Each ALTER runs on its own, so if a later one throws, the columns added before it stay
        // unless the caller wraps this call in a transaction.
        db.execSQL(ADD_CHILD_COMPANY_ID_SQL);
        db.execSQL(ADD_CHILD_COMPANY_IDENTIFER_SQL);
        db.execSQL(ADD_CHILD_APP_ID_SQL);
        db.execSQL(ADD_CHILD_APP_IDENTIFIER_SQL);
    }
}
