/*
 * Builds the main database: a new file gets the current version 2 layout straight from onCreate,
 * while a version 1 file is brought forward by onUpgrade. onUpgrade first reads the company and
 * app values from client_setting and then hands them to the category migration helpers. On an
 * open, SQLiteOpenHelper calls at most one of the two and wraps it in a transaction, so a failure
 * leaves the stored version unchanged and the same step runs again on the next open. onCreate
 * therefore has to end with the same tables that onUpgrade produces from version 1.
 */
package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.migration.CategoryChildMigration;
import com.bravano.vvportal.database.migration.CategoryMigration;
import com.bravano.vvportal.database.migration.ChannelMigration;
import com.bravano.vvportal.database.migration.SeriesMigration;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigration;
import com.bravano.vvportal.database.migration.WebUrlSeriesMigration;

/**
 * Schema of the main database. Version 1 had the V1 layouts of category_new, category_child_new
 * and rel_web_url_series; version 2 brings them up to the current layout with the migration
 * helpers, taking the company and app defaults from the stored client_setting row.
 */
public class MainDbHelper extends SQLiteOpenHelper {
    /**
     * The file is separate from the course database's vvportal_course.db; each file has its own
     * helper and its own version.
     */
    public static final String DB_NAME = "vvportal.db";
    /**
     * SQLiteOpenHelper stores this number in the file; a file still at 1 runs onUpgrade with
     * oldVersion 1 on its next open.
     */
    public static final int DB_VERSION = 2;

    public MainDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only for a file that does not exist yet, and onUpgrade is then skipped, so anything the
     * version 2 steps add has to come from the statements here and the helper calls at the end.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every member column has a default of 0 or an empty string, so an insert that leaves
        // columns out stores those values rather than NULL.
        db.execSQL("CREATE TABLE member(member_id INTEGER DEFAULT 0, member_type INTEGER DEFAULT 0,"
                + " member_gender INTEGER DEFAULT 0, member_birthday INTEGER DEFAULT 0, member_yue REAL DEFAULT 0,"
                + " member_identifier TEXT DEFAULT '', member_login_token TEXT DEFAULT '', member_nickname TEXT DEFAULT '',"
                + " member_account TEXT DEFAULT '', member_mobile TEXT DEFAULT '', member_mail TEXT DEFAULT '',"
                + " member_logo_url TEXT DEFAULT '', member_province INTEGER DEFAULT 0, member_login_status INTEGER DEFAULT 0,"
                + " member_login_time INTEGER DEFAULT 0, member_is_canvasser INTEGER DEFAULT 0, member_stu_num TEXT DEFAULT '',"
                + " member_vip_type INTEGER DEFAULT 0, member_vip_start INTEGER DEFAULT 0, member_vip_end INTEGER DEFAULT 0,"
                + " member_user_real_name TEXT DEFAULT '', member_create_time INTEGER DEFAULT 0)");
        // onUpgrade reads company_id, company_identifier and app_identifier from the first row of
        // this table.
        db.execSQL("CREATE TABLE client_setting(app_type INTEGER DEFAULT 0, app_identifier TEXT DEFAULT '',"
                + " company_id INTEGER DEFAULT 0, company_identifier TEXT DEFAULT '', coin_name TEXT DEFAULT '',"
                + " share_url TEXT DEFAULT '', speed_url TEXT DEFAULT '', speed_oss_url TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE series_channel_api_time_new(page_id INTEGER DEFAULT 0,"
                + " target_app_id INTEGER DEFAULT 0, time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE api_request(api_id INTEGER DEFAULT 0, local_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE book_shelf(member_id INTEGER DEFAULT 0, id INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                + " add_time INTEGER DEFAULT 0, order_no INTEGER DEFAULT 0, item_add_book_count INTEGER DEFAULT 0)");
        // Only book_id and charge_type have defaults; the other columns are NULL when an insert
        // leaves them out.
        db.execSQL("CREATE TABLE book(book_id INTEGER DEFAULT 0, type INTEGER, name TEXT, cover_url TEXT, update_time INTEGER,"
                + " charge_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE send_user_tag(sut_user_id INTEGER DEFAULT 0, sut_service_id INTEGER DEFAULT 0,"
                + " sut_service_type INTEGER DEFAULT 0)");
        // Holds the same three values as PointRecord, but in the order assignment_id, user_id,
        // point, unlike the constructor's userId, point, assignmentId; reading by column index has
        // to follow the query's column list.
        db.execSQL("CREATE TABLE point_record(assignment_id INTEGER DEFAULT 0, user_id INTEGER DEFAULT 0,"
                + " point INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE assignment_action(assignment_id INTEGER DEFAULT 0, user_id INTEGER DEFAULT 0,"
                + " action_count INTEGER DEFAULT 0, action_time_last INTEGER DEFAULT 0,"
                + " action_time_last_count INTEGER DEFAULT 0, action_point_last INTEGER DEFAULT 0,"
                + " action_time INTEGER DEFAULT 0)");
        // The columns are column_is_over and column_count, where PageColumn has isOver and count,
        // so code moving rows to and from PageColumn has to map those names.
        db.execSQL("CREATE TABLE page_column(channel_id INTEGER DEFAULT 0, book_id INTEGER DEFAULT 0,"
                + " column_is_over INTEGER DEFAULT 0, column_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE rel_channel_group(channel_id INTEGER DEFAULT 0, company_id INTEGER DEFAULT 0,"
                + " group_id INTEGER DEFAULT 0, group_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE rel_group_item(group_id INTEGER DEFAULT 0, item_id INTEGER DEFAULT 0,"
                + " item_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE app_ad(link TEXT DEFAULT '', image_t1 TEXT DEFAULT '', image_t2 TEXT DEFAULT '',"
                + " image_t3 TEXT DEFAULT '', duration INTEGER DEFAULT 0, skip_status INTEGER DEFAULT 0,"
                + " link_status INTEGER DEFAULT 0, logo_status INTEGER DEFAULT 0, logo_url TEXT DEFAULT '',"
                + " memo INTEGER DEFAULT 0)");
        // The time limit, finished points and points limit appear here as flat prefixed columns,
        // while AssignmentBean holds them as the nested limitTime, finished and limitBp objects.
        db.execSQL("CREATE TABLE assignment(id INTEGER DEFAULT 0, name TEXT DEFAULT '', action INTEGER DEFAULT 0,"
                + " type INTEGER DEFAULT 0, cycle INTEGER DEFAULT 0, limit_time_status INTEGER DEFAULT 0,"
                + " limit_time_start INTEGER DEFAULT 0, limit_time_end INTEGER DEFAULT 0, finished_bp INTEGER DEFAULT 0,"
                + " finished_frequency INTEGER DEFAULT 0, limit_bp_status INTEGER DEFAULT 0,"
                + " limit_bp_upper_limit INTEGER DEFAULT 0, description TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE background(id INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE micro_api_time(first_id INTEGER DEFAULT 0, second_id INTEGER DEFAULT 0,"
                + " para_integer INTEGER DEFAULT 0, para_str TEXT DEFAULT '', api_id INTEGER DEFAULT 0,"
                + " time INTEGER DEFAULT 0)");
        // From this table on, no column has a DEFAULT, so a column an insert leaves out is stored
        // as NULL, unlike the 0 and empty string of most tables above.
        db.execSQL("CREATE TABLE micro_category(library_id INTEGER, group_code TEXT, kind_id INTEGER, code TEXT,"
                + " name TEXT, update_time INTEGER, order_no INTEGER)");
        db.execSQL("CREATE TABLE micro_group(page_index INTEGER, group_code TEXT, id INTEGER, identifier TEXT,"
                + " library_id INTEGER, name TEXT, description TEXT, cover TEXT, company_id INTEGER,"
                + " channel_id INTEGER, order_no INTEGER, update_time INTEGER)");
        db.execSQL("CREATE TABLE micro_item_mark(sublib_id INTEGER, item_id INTEGER, company_id INTEGER,"
                + " library_id INTEGER, company_identifier TEXT)");
        db.execSQL("CREATE TABLE micro_page(library_id INTEGER, entry_code TEXT, page_id INTEGER, name TEXT,"
                + " name_en TEXT, page_order INTEGER, display INTEGER, type INTEGER, company_id INTEGER, lib_id INTEGER)");
        db.execSQL("CREATE TABLE micro_channel(filter_type INTEGER, param TEXT, company_id INTEGER,"
                + " library_id INTEGER, channel_id INTEGER, channel_order INTEGER)");
        db.execSQL("CREATE TABLE channel_config(name TEXT, type INTEGER, mode INTEGER, start_color TEXT,"
                + " end_color TEXT, border_color TEXT, text_color TEXT, width INTEGER, height INTEGER, radius INTEGER)");
        db.execSQL("CREATE TABLE baby_info(user_id INTEGER, stage INTEGER, due_date INTEGER,"
                + " gestational_weeks INTEGER, sex INTEGER, birthday INTEGER, name TEXT, blood_type TEXT,"
                + " rare_disease TEXT)");
        // Money columns here, in member_yue, and in promo, rebate_record, cash_record, purchase,
        // access and pay_order are REAL, stored as floating-point doubles.
        db.execSQL("CREATE TABLE promo_account(user_id INTEGER, remainder REAL, rebate_total REAL,"
                + " cash_total REAL, month_rebate REAL)");
        db.execSQL("CREATE TABLE book_extend(book_id INTEGER, book_identifier TEXT, book_intro TEXT)");
        // LocalStore.saveSearchKeywords fills this table: it replaces all rows and numbers them
        // from 0 in list order; search_record is a separate table.
        db.execSQL("CREATE TABLE search_keyword(keyword TEXT, order_no INTEGER)");
        db.execSQL("CREATE TABLE search_record(keyword TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE micro_item(company_id INTEGER, company_identifier TEXT, id INTEGER,"
                + " identifier TEXT, name TEXT, description TEXT, library_id INTEGER, sublib_id INTEGER,"
                + " group_id INTEGER, item_order INTEGER, update_time INTEGER)");
        db.execSQL("CREATE TABLE service(service_id INTEGER, service_type INTEGER, month INTEGER, title TEXT,"
                + " last_refresh INTEGER, description TEXT, cover_url TEXT, year INTEGER)");
        db.execSQL("CREATE TABLE web_item(web_url_id INTEGER, series_id INTEGER, service_id INTEGER,"
                + " service_type INTEGER, title TEXT, description TEXT, url TEXT, cover_url TEXT, web_order INTEGER,"
                + " read INTEGER, start_time INTEGER)");
        db.execSQL("CREATE TABLE course_card(course_id INTEGER, card_display_type INTEGER,"
                + " card_background_color TEXT, is_collect INTEGER, is_collected_group INTEGER, is_error_item INTEGER)");
        db.execSQL("CREATE TABLE book_entry(user_id INTEGER, id INTEGER, title TEXT, subtitle TEXT, cover TEXT,"
                + " status INTEGER, position INTEGER, time INTEGER, url TEXT, sort_order INTEGER)");
        db.execSQL("CREATE TABLE baby_record(id INTEGER, user_id INTEGER, weight REAL, height REAL,"
                + " head_circumference REAL, create_time INTEGER)");
        db.execSQL("CREATE TABLE purchase(member_id INTEGER, id INTEGER, type INTEGER, period_id INTEGER,"
                + " expire_time INTEGER, cover TEXT, buy_company_id INTEGER, name TEXT, price REAL, buy_time INTEGER,"
                + " start_time INTEGER, out_of_date INTEGER, buy_type INTEGER, lesson_id TEXT, is_active INTEGER,"
                + " team_buying_status INTEGER, team_status INTEGER, team_price REAL, team_total INTEGER,"
                + " team_end INTEGER, team_cnt INTEGER)");
        db.execSQL("CREATE TABLE access(id INTEGER, item_id INTEGER, type INTEGER, use_period_status INTEGER,"
                + " use_period INTEGER, pre_sale_start INTEGER, pre_sale_end INTEGER, is_active INTEGER,"
                + " sales_start_time INTEGER, sales_stop_time INTEGER, sales_price REAL, price_real REAL)");
        db.execSQL("CREATE TABLE book_trial(book_id INTEGER, company_id INTEGER, type INTEGER, search_limit INTEGER,"
                + " item_limit INTEGER, book_identifier TEXT, use_type INTEGER, use_time INTEGER, start_date INTEGER,"
                + " end_date INTEGER)");
        db.execSQL("CREATE TABLE promo(user_id INTEGER, amount REAL)");
        db.execSQL("CREATE TABLE rebate_record(user_id INTEGER, item_id INTEGER, item_identifier TEXT,"
                + " company_id INTEGER, company_identifier TEXT, name TEXT, cover TEXT, item_type INTEGER,"
                + " book_type INTEGER, buy_time INTEGER, buyer_name TEXT, amount REAL)");
        db.execSQL("CREATE TABLE cash_record(user_id INTEGER, time INTEGER, amount REAL)");
        db.execSQL("CREATE TABLE app_item(app_id INTEGER, name TEXT, icon_url TEXT)");
        db.execSQL("CREATE TABLE module_config(type INTEGER, status INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE pay_order(order_no TEXT, user_id INTEGER, item_id INTEGER, item_type INTEGER,"
                + " period_id INTEGER, period_type INTEGER, company_id INTEGER, company_identifier TEXT, name TEXT,"
                + " total_price REAL, pay_type INTEGER, pay_status INTEGER, order_state INTEGER, time INTEGER)");
        SeriesMigration.createSeriesTable(db);
        ChannelMigration.createChannelTables(db);
        CategoryMigration.createCategoryTable(db);
        CategoryChildMigration.createCategoryChildTable(db);
        WebUrlSeriesMigration.createWebUrlSeries(db);
        // onUpgrade calls this same method for version 1 files, so a new database and an upgraded
        // one get that table from the same code.
        SeriesChannelNameMigration.createSeriesChannelName(db);
    }

    /**
     * Works only through the db passed in, because this runs inside the helper's
     * getWritableDatabase, which throws IllegalStateException if called again before it returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file written at version 1 is the only case; newVersion is not read, so going to 2
        // always means running the whole block.
        if (oldVersion < 2) {
            // These are the defaults used when client_setting has no row: company 0 and empty
            // identifiers, which sqlEscapeString below turns into ''.
            int companyId = 0;
            String companyIdentifier = "";
            String appIdentifier = "";
            Cursor cursor = db.query("client_setting", new String[]{"company_id", "company_identifier", "app_identifier"},
                    null, null, null, null, null);
            // moveToNext returns false on an empty table, which leaves the defaults in place; with
            // several rows, only the first one is read.
            if (cursor.moveToNext()) {
                companyId = cursor.getInt(0);
                companyIdentifier = cursor.getString(1);
                appIdentifier = cursor.getString(2);
            }
            cursor.close();
            // The helpers paste the identifiers after DEFAULT as they are, so they go in quoted.
            String quotedCompany = DatabaseUtils.sqlEscapeString(companyIdentifier);
            String quotedApp = DatabaseUtils.sqlEscapeString(appIdentifier);
            // client_setting is read before these steps because its values are their arguments;
            // the calls handed db run inside the upgrade's transaction, so if one throws, all of
            // their changes roll back and the file stays at version 1.
            CategoryMigration.addCoverPadAndPhone(db);
            CategoryMigration.addCompanyAndAppColumns(db, companyId, quotedCompany, quotedApp);
            CategoryChildMigration.addCompanyAndAppColumns(db, companyId, quotedCompany, quotedApp);
            WebUrlSeriesMigration.upgradeWebUrlSeries(db);
            // page names moved from the theme preferences into their own table
            SeriesChannelNameMigration.createSeriesChannelName(db);
            // Takes no db and runs only on the version 1 path; a new database created by onCreate
            // does not call it.
            SeriesChannelNameMigration.fillDefaultAppData();
        }
    }
}
