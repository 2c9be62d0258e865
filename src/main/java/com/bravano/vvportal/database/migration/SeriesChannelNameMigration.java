/*
 * Creates the series_channel_name table with a composite index, and separately starts a background
 * job that fills default page-name data through ThemeSettings. The table creator runs
 * synchronously on the caller's handle. The fill job opens its own connection from DatabaseManager
 * and closes it when finished.
 */
package com.bravano.vvportal.database.migration;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.helper.connection.DbConnection;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.ThemeSettings;
import com.bravano.vvportal.response2.RequestParams;

public class SeriesChannelNameMigration {

    public static void createSeriesChannelName(SQLiteDatabase db) {
        String createSeriesChannelNameSql = "CREATE TABLE series_channel_name("
                + "page_id INTEGER DEFAULT 0,"
                + "target_app_id INTEGER DEFAULT 0,"
                + "name_text TEXT DEFAULT ''"
                + ")";
        db.execSQL(createSeriesChannelNameSql);

        // The index covers page_id then target_app_id, so lookups by page id alone, or by both
        // columns, can use it.
        final String SERIES_CHANNEL_NAME_INDEX = "tbl_series_channel_name_pi_tai";

        String SERIES_CHANNEL_NAME_INDEX_SQL = "CREATE INDEX " + SERIES_CHANNEL_NAME_INDEX +
                " ON series_channel_name(" +
                "page_id," +
                "target_app_id" +
                ")";
        db.execSQL(SERIES_CHANNEL_NAME_INDEX_SQL);
    }

    // Runs on a background thread; failures are only logged.
    @SuppressLint("CheckResult")
    public static void fillDefaultAppData() {
        // subscribe starts the work at once and this method returns before it runs. The returned
        // Disposable is not kept, so the caller cannot cancel the job, and the CheckResult
        // suppression covers that ignored return value.
        Completable.create(e -> {
            // The connection comes from the shared DatabaseManager, so the matching closeDatabase
            // in finally must run on every path, including when migratePageNames throws.
            DbConnection db = DatabaseManager.getInstance().openDatabase();

            try {
                ThemeSettings.migratePageNames(db, RequestParams.APP_ID);
            } catch (Exception e2) {
                // Errors from the migration stop here. Only a failure outside this try, such as
                // one from openDatabase, reaches the subscriber's error handler.
                AppLogger.logError(e2);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::logError);
    }
}
