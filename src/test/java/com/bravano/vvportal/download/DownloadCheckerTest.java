/*
 * Checks DownloadChecker.isReady for a file book. It saves book 631 in the main database and a
 * resource row in the course database that names the book's data file and auth file. The check
 * stays false until both named files exist under the book's cache folder, and it is false for a
 * book with no resource row. Both connections are closed in finally.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.resource.download.DownloadChecker;
import com.bravano.vvportal.util.CacheFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Each test runs on Robolectric, so the databases and the cache folder are fresh for that test.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCheckerTest {

    /**
     * createNewFile returning false, because the file already exists, fails the test, so each step
     * below adds exactly one new file.
     */
    private static void touch(File f) throws Exception {
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
    }

    @Test
    public void aFileBookIsReadyOnlyWithItsDataAndAuthFiles() throws Exception {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
        try {
            // An empty anonymous subclass of BannerItem is enough to save a book row with id 631.
            BookDao.getInstance().save(db, 1, new BannerItem(631, 1) { });
            ContentValues cv = new ContentValues();
            cv.put("book_id", 631);
            cv.put("data_path", "d.bin");
            cv.put("auth_path", "a.auth");
            // The paths are names relative to the book's folder, and the checks below resolve them
            // through getBookFile.
            c.insert("resource", null, cv);

            // Neither file exists yet; the data file alone is still not enough.
            assertFalse(DownloadChecker.isReady(db, c, 631, 1));
            touch(CacheFileUtils.getBookFile(631, "d.bin"));
            assertFalse(DownloadChecker.isReady(db, c, 631, 1));
            touch(CacheFileUtils.getBookFile(631, "a.auth"));
            assertTrue(DownloadChecker.isReady(db, c, 631, 1));
            // no resource row: not ready
            assertFalse(DownloadChecker.isReady(db, c, 632, 1));
        } finally {
            // Closed in the opposite order from the one in which they were opened.
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
