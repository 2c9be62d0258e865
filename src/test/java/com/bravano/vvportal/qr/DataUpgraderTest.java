/*
 * Checks that starting WelcomeActivity upgrades data stored under an older version. With the
 * stored version set to 2.19.0, it seeds download statuses, a download item and a purchase, starts
 * the launcher, and waits for its queued database work. It then expects the statuses changed, the
 * item marked deleted, purchases emptied, a flag set and the stored version raised to 2.27.0. A
 * second start must leave newly seeded rows untouched. Both connections are closed in finally.
 */
package com.bravano.vvportal.qr;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.splash.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher brings data stored by an older version up to this one, once. */
@RunWith(RobolectricTestRunner.class)
public class DataUpgraderTest {

    @Test
    public void anOlderStoredVersionRunsTheUpgradeStepsOnceAndTheCurrentOneNone() throws Exception {
        // Clears all preferences so only the old version set next decides whether the upgrade
        // runs.
        AppSettings.prefs.edit().clear().commit();
        AppSettings.setOldVersion("2.19.0");
        CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            // Empties the download tables and purchases so the later counts see only the rows
            // seeded here.
            DownloadDao.getInstance().clearAll(c);
            c.delete("download_item", null, null);
            db.delete("purchase", null, null);
            DownloadDao.getInstance().updateDownloadStatus(c, 1, 0, 1); // running when 2.19 stopped
            DownloadDao.getInstance().updateDownloadStatus(c, 2, 0, 0); // listed, never started
            DownloadDao.getInstance().updateDownloadStatus(c, 3, 0, 3); // complete
            ContentValues item = new ContentValues();
            item.put("book_id", 2);
            c.insert("download_item", null, item);
            ContentValues purchase = new ContentValues();
            purchase.put("member_id", 5);
            purchase.put("id", 2);
            db.insert("purchase", null, purchase);

            startAndWait();
            // Expected after the first start: status 1 becomes 0, status 0 becomes 13, status 3
            // stays, and book 2's item is marked deleted.
            assertEquals(0, DownloadDao.getInstance().getDownloadStatus(c, 1));
            assertEquals(13, DownloadDao.getInstance().getDownloadStatus(c, 2));
            assertEquals(3, DownloadDao.getInstance().getDownloadStatus(c, 3));
            assertEquals(1, count(c, "SELECT COUNT(*) FROM download_item WHERE book_id = 2 AND deleted = 1"));
            assertEquals(0, count(db, "SELECT COUNT(*) FROM purchase"));
            assertEquals(1, AppSettings.getVersion219Stuff());
            assertEquals("2.27.0", AppSettings.getOldVersion());

            // the next start is at the current version: nothing runs again
            DownloadDao.getInstance().updateDownloadStatus(c, 1, 0, 1);
            DownloadDao.getInstance().updateDownloadStatus(c, 4, 0, 0);
            startAndWait();
            assertEquals(1, DownloadDao.getInstance().getDownloadStatus(c, 1));
            assertEquals(1, count(c, "SELECT COUNT(*) FROM download WHERE book_id = 4"));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    // starts the launcher and waits until the database work it queued is done
    private static void startAndWait() throws Exception {
        // setup() runs the activity through create, start and resume.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The empty task is submitted after the launch to the executor the launcher queues its
        // work on, and get() blocks until it has run.
        BaseApplication.instance.dbExecutor.submit(() -> { }).get();
    }

    /**
     * COUNT(*) always returns exactly one row, so the result of moveToNext is not checked before
     * reading column 0.
     */
    private static long count(DbConnection db, String sql) {
        android.database.Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToNext();
        long n = cursor.getLong(0);
        db.closeCursor(cursor);
        return n;
    }
}
