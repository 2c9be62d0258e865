/*
 * Feeds three purchased items for user 41 through splitBuyItems and saveBuyItems, then checks the
 * shelf entries, the change report and the removal of ended purchases. Item 201 has type 1 and
 * ends in an hour, item 31 has type 2 and ends far in the future, and item 5 has type 20 and ended
 * at second 10.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.PurchaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** What the consumption-record parser stores: purchases, shelf entries, expiry. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {

    private static PurchaseItem bought(int id, int type, int userId, long endTime) {
        // Every field but id, type, user and end time is fixed; the name is "Item " plus the id
        // and the identifier is "i" plus the id.
        return new PurchaseItem(id, "i" + id, 7, "org7", 7, type, userId, 1, "Item " + id, 0.0, "c.png", "", "", 0,
                null, 1000L, 0L, endTime, null, false, 0, "", 1, 5.0, 0, 0, 0.0, 0, 0, 0L, 0, 0, 1);
    }

    private static int purchases(DbConnection db, int userId) {
        // COUNT(*) always returns one row, so moveToNext is not checked.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM purchase WHERE member_id = ?", new String[]{String.valueOf(userId)});
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void boughtItemsGoOnTheShelfAndEndedOnesExpire() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The current time in seconds plus an hour, so item 201 has not ended yet.
        long future = System.currentTimeMillis() / 1000L + 3600;
        ArrayList<PurchaseItem> items = new ArrayList<>(Arrays.asList(
                bought(201, 1, 41, future), bought(31, 2, 41, 9999999999L), bought(5, 20, 41, 10L)));
        HashMap<String, String> names = new HashMap<>(), ends = new HashMap<>(), series = new HashMap<>(), seriesEnds = new HashMap<>();
        BookDao.getInstance().splitBuyItems(db, names, ends, series, seriesEnds, items);
        // The type 1 item is reported by name under its id; the type 2 item goes to series with
        // its identifier i31.
        assertEquals("Item 201", names.get("201"));
        assertEquals("i31", series.get("31"));

        CourseCardRepository.getInstance().saveBuyItems(db, items);
        assertEquals(1, BookShelfDao.getInstance().isOnShelf(db, 201, 1, 41));
        assertEquals(1, BookShelfDao.getInstance().isOnShelf(db, 31, 2, 41));
        // The type 20 item is stored as a purchase but is not put on the shelf.
        assertEquals(0, BookShelfDao.getInstance().isOnShelf(db, 5, 20, 41));

        // stored unchanged: nothing new to report
        names.clear();
        BookDao.getInstance().splitBuyItems(db, names, ends, series, seriesEnds, items);
        assertTrue(names.isEmpty());

        assertEquals(3, purchases(db, 41));
        // Only item 5, whose end time of 10 has passed, is removed, leaving 2 of 3.
        CourseCardRepository.getInstance().deleteExpired(db, 41);
        assertEquals(2, purchases(db, 41));
        DatabaseManager.getInstance().closeDatabase();
    }
}
