/*
 * Tests the shelf DAO on the user database with a current user of id 3. It adds a book to the
 * shelf, confirms it is there, removes it and confirms it is gone. It then adds a series and
 * inserts its series row, so that an update with a longer book list records newly added books and
 * the reset clears that count. One connection is opened at the start and closed at the end.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookShelfDaoTest {

    private static int addCount(DbConnection db, int seriesId) {
        // Reads the add-count column of the shelf row with the given id. moveToNext is assumed to
        // find the row; with no row, getInt on the unpositioned cursor fails.
        Cursor c = db.rawQuery("SELECT item_add_book_count FROM book_shelf WHERE id = ?", new String[]{String.valueOf(seriesId)});
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void shelfAddRemoveAndSeriesUpdates() {
        // The current user id 3 matches the user id passed to addToShelf and isOnShelf below.
        BaseApplication.instance.setCurrentUser(new UserInfo(3, 1, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        BookShelfDao dao = BookShelfDao.getInstance();
        dao.addToShelf(db, 3, 11, 1);
        assertEquals(1, dao.isOnShelf(db, 11, 1, 3));
        dao.removeBooks(db, new ArrayList<>(Collections.singletonList(
                new ShelfItem(1, 0L, 0, new BannerItem(11, 1) { }, false))));
        assertEquals(0, dao.isOnShelf(db, 11, 1, 3));

        dao.addToShelf(db, 3, 20, 2);
        ContentValues cv = new ContentValues();
        cv.put("series_id", 20);
        cv.put("series_identifier", "s20");
        cv.put("series_book_id", "1,2");
        db.insert("series", null, cv);
        // The same book list "1,2" as the stored row reports no update. "1,2,3,4" reports one and
        // records two added books, 3 and 4.
        assertFalse(dao.addSeriesUpdate(db, 20, "1,2", false));
        assertTrue(dao.addSeriesUpdate(db, 20, "1,2,3,4", false));
        assertEquals(2, addCount(db, 20));
        dao.resetAddBookCount(db, 20);
        assertEquals(0, addCount(db, 20));
        // Closes the connection opened at the start of the test.
        DatabaseManager.getInstance().closeDatabase();
    }
}
