/*
 * Checks the bookcase screen of a signed-in user against rows put straight into the app database:
 * two books and one series, each shelved with a fixed add time. After BookcaseFragment loads, the
 * rows are read in display order, one is deleted with its button, and then the whole case is
 * cleared. Each step waits until both the adapter and the book_shelf table agree. shelved counts
 * the stored rows, shelve adds a shelf row and then overwrites its add_time, and row reads the
 * name a shown row displays.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class BookcasePageTest {

    /**
     * The member id shared by every query and by the UserInfo, so only this user's shelf rows are
     * counted.
     */
    private static final int USER = 4207;

    /**
     * Opens and closes its own connection, so it can run inside the waitFor polls after the setup
     * connection is closed.
     */
    private static int shelved() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM book_shelf WHERE member_id = " + USER, null);
        c.moveToNext();
        int n = c.getInt(0);
        db.closeCursor(c);
        DatabaseManager.getInstance().closeDatabase();
        return n;
    }

    private static void shelve(DbConnection db, int id, int type, long time) {
        BookShelfDao.getInstance().addToShelf(db, USER, id, type);
        ContentValues cv = new ContentValues();
        cv.put("add_time", time);
        // The add time is written after addToShelf, so the test rather than the clock fixes the
        // order; the update matches the row by member and by id.
        db.update("book_shelf", cv, "member_id = " + USER + " AND id = ?", new String[]{String.valueOf(id)});
    }

    private static String row(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_bookcase_name)).getText().toString();
    }

    @Test
    public void bookcaseListsNewestFirstDeletesOneAndClearsAll() throws Exception {
        // Sets user 4207 as the current user before the screen is opened.
        BaseApplication.instance.setCurrentUser(new UserInfo(USER, 1, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Books 51 and 52 are saved with names, so their rows can be told apart.
        for (int id : new int[]{51, 52}) {
            BannerItem book = new BannerItem(id, 1) { };
            book.name = "book" + id;
            BookDao.getInstance().save(db, 1, book);
        }
        // Series 60 is stored with its name and one book id, 51, kept as text.
        ContentValues series = new ContentValues();
        series.put("series_id", 60);
        series.put("series_name", "series60");
        series.put("series_book_id", "51");
        db.insert("series", null, series);
        // Add times 1000, 3000 and 2000 give the newest-first order series60 (3000), book52
        // (2000), book51 (1000), which differs from insertion order and matches the row asserts.
        shelve(db, 51, 1, 1000L);
        shelve(db, 60, 2, 3000L);
        shelve(db, 52, 1, 2000L);
        DatabaseManager.getInstance().closeDatabase();

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.host_container, BookcaseFragment.newInstance()).commitNow();
        RecyclerView rv = activity.findViewById(R.id.rv_bookcase);
        // The rows load asynchronously, so the test polls until the adapter holds three before it
        // lays them out.
        waitFor(() -> rv.getAdapter().getItemCount() == 3, "the three rows");
        // Measuring and laying out by hand gives the list a 1000 by 2000 area, so its child views
        // exist for getChildAt.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("series60", row(rv, 0));
        assertEquals("book52", row(rv, 1));
        assertEquals("book51", row(rv, 2));

        // Deletes the middle row, book52. The wait checks the adapter and the table together, so
        // the removal is stored as well as shown.
        rv.getChildAt(1).findViewById(R.id.btn_bookcase_delete).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && shelved() == 2, "two rows, here and stored");

        activity.findViewById(R.id.btn_clear_bookcase).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0 && shelved() == 0, "no rows, here or stored");
    }
}
