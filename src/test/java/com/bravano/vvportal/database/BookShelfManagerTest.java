/*
 * Checks the shelf query that the shelf screen uses. Books and a series are shelved for member 7
 * with chosen add times, and the test expects them back as books newest first, then the series.
 * Deleting one item and then clearing the member should shrink the shelf to two items and then to
 * none. The current user is set to member 7 first, because every helper call here passes that id.
 * The main and course connections are both opened and handed to the shelf query, then closed at
 * the end.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.dao2.BookShelfManager;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class BookShelfManagerTest {

    /** The shelf as the shelf screen reads it (off the main thread: reading records are in Room). */
    private static ArrayList<ShelfItem> shelf(DbConnection db, CourseDbConnection c) throws Exception {
        // Runs the query on a new single-thread executor and blocks on get(), so a failure in the
        // query comes back as an ExecutionException; first takes the item list out of the returned
        // page.
        return Executors.newSingleThreadExecutor()
                .submit(() -> BookShelfManager.getInstance().queryShelfPage(db, c, 7).first).get();
    }

    private static void shelve(DbConnection db, int id, int type, long time) {
        // addToShelf takes no time, so the row is added first and its add_time is then overwritten
        // by a raw update; the where clause ignores type, so shelved ids must differ across types
        // within one test.
        BookShelfDao.getInstance().addToShelf(db, 7, id, type);
        ContentValues cv = new ContentValues();
        cv.put("add_time", time);
        db.update("book_shelf", cv, "member_id = 7 AND id = ?", new String[]{String.valueOf(id)});
    }

    @Test
    public void booksNewestFirstThenSeriesDeleteAndClear() throws Exception {
        BaseApplication.instance.setCurrentUser(new UserInfo(7, 1, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
        for (int id : new int[]{31, 32}) {
            BannerItem book = new BannerItem(id, 1) { };
            book.name = "book" + id;
            BookDao.getInstance().save(db, 1, book);
        }
        ContentValues series = new ContentValues();
        series.put("series_id", 40);
        series.put("series_name", "s40");
        series.put("series_book_id", "32,99");
        db.insert("series", null, series);
        // The times 1000, 3000 and 2000 go in a different order from the one asserted, so the
        // order 32, 31, series can only come from the query's sort, and the series comes last
        // although its time of 3000 is the largest.
        shelve(db, 31, 1, 1000L);
        shelve(db, 40, 2, 3000L);
        shelve(db, 32, 1, 2000L);

        ArrayList<ShelfItem> items = shelf(db, c);
        assertEquals(3, items.size());
        assertEquals(32, items.get(0).content.id);
        assertEquals(31, items.get(1).content.id);
        assertEquals("s40", items.get(2).content.name);
        // The series' stored book 32 is read in; 99 has no book row.
        assertEquals(1, ((com.bravano.vvportal.model.Series) items.get(2).content).books.size());

        // deleteItem returns the number of rows removed: 1 for book 32 of type 1, which leaves
        // book 31 and the series.
        assertEquals(1, BookShelfManager.getInstance().deleteItem(db, 7, 32, 1));
        assertEquals(2, shelf(db, c).size());
        // Removes the two remaining rows of member 7.
        assertEquals(2, BookShelfManager.getInstance().deleteByMember(db, 7));
        assertEquals(0, shelf(db, c).size());
        // The course connection is closed before the main one, the reverse of the order they were
        // opened in.
        CourseDbHolder.getInstance().closeDatabase();
        DatabaseManager.getInstance().closeDatabase();
    }
}
