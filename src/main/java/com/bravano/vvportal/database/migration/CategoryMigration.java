/*
 * Creates the category_new table and its index in either a current thirteen-column layout or an
 * older seven-column one, and widens an older table with ALTER TABLE statements. Together,
 * addCoverPadAndPhone and addCompanyAndAppColumns add exactly the six columns the older layout
 * lacks. Running both on a V1 table gives the current column set in a different column order.
 * Every method only runs SQL on the handle the caller passes in.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryMigration {

    public static void createCategoryTable(SQLiteDatabase db) {
        // 创建CATEGORY表
        final String CREATE_CATEGORY_TABLE = "CREATE TABLE category_new("
                + "category_id INTEGER DEFAULT 0,"
                + "category_company_id INTEGER DEFAULT 0,"
                + "category_company_identifier TEXT DEFAULT '',"
                + "category_app_id INTEGER DEFAULT 0,"
                + "category_app_identifier TEXT DEFAULT '',"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT '',"
                + "category_cover_pad TEXT DEFAULT '',"
                + "category_cover_phone TEXT DEFAULT ''"
                + ")";

        // Both creators share this index name, so a database can hold the table from only one of
        // them. Repeating the CREATE for the table or the index throws SQLException.
        final String CATEGORY_INDEX = "tbl_category_new_id_ci_or";

        final String CATEGORY_INDEX_SQL = "CREATE INDEX " + CATEGORY_INDEX +
                " ON category_new(" +
                "category_id," +
                "category_channel_id," +
                "category_order" +
                ")";

        // The index refers to category_new, so the table must be created first.
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CATEGORY_INDEX_SQL);
    }

    public static void createCategoryTableV1(SQLiteDatabase db) {
        // 创建CATEGORY表
        final String CREATE_CATEGORY_TABLE = "CREATE TABLE category_new("
                + "category_id INTEGER DEFAULT 0,"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";

        final String CATEGORY_INDEX = "tbl_category_new_id_ci_or";

        final String CATEGORY_INDEX_SQL = "CREATE INDEX " + CATEGORY_INDEX +
                " ON category_new(" +
                "category_id," +
                "category_channel_id," +
                "category_order" +
                ")";

        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CATEGORY_INDEX_SQL);
    }

    /**
     * Adds the two cover text columns, and every existing row reads an empty string for both. It
     * throws SQLException if either column already exists, which is the case in a table built by
     * createCategoryTable.
     */
    public static void addCoverPadAndPhone(SQLiteDatabase db) {
        String ADD_CATEGORY_PAD_SQL =
                "ALTER TABLE category_new"
                        + " ADD "
                        + "category_cover_pad TEXT DEFAULT ''";

        String ADD_CATEGORY_PHONE_SQL =
                "ALTER TABLE category_new"
                        + " ADD "
                        + "category_cover_phone TEXT DEFAULT ''";

        db.execSQL(ADD_CATEGORY_PAD_SQL);
        db.execSQL(ADD_CATEGORY_PHONE_SQL);
    }

    /**
     * The company and app values are concatenated into the SQL as column defaults, so rows that
     * existed before the change take them; for example companyId 3 gives "ADD category_company_id
     * INTEGER  DEFAULT 3". The parameters come in the order companyId, companyIdentifier,
     * appIdentifier, which differs from ChannelMigration's method of the same name.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db, int companyId, String companyIdentifier, String appIdentifier) {
        String ADD_COMPANY_ID_SQL = "ALTER TABLE category_new"
                + " ADD "
                + "category_company_id INTEGER "
                + " DEFAULT " + companyId
                ;
        String ADD_COMPANY_IDENTIFER_SQL = "ALTER TABLE category_new"
                + " ADD "
                + "category_company_identifier TEXT "
                + " DEFAULT " + companyIdentifier
                ;

        // The app id default is a fixed literal, independent of the arguments.
        String ADD_APP_ID_SQL = "ALTER TABLE category_new"
                + " ADD "
                + "category_app_id INTEGER "
                + " DEFAULT 1475918356"
                ;

        String ADD_APP_IDENTIFIER_SQL = "ALTER TABLE category_new"
                + " ADD "
                + "category_app_identifier TEXT "
                + " DEFAULT " + appIdentifier
                ;

        // The statements run one at a time, so a failure partway leaves the earlier columns in
        // place unless the caller supplies a transaction.
        db.execSQL(ADD_COMPANY_ID_SQL);
        db.execSQL(ADD_COMPANY_IDENTIFER_SQL);
        db.execSQL(ADD_APP_ID_SQL);
        db.execSQL(ADD_APP_IDENTIFIER_SQL);
    }
}
