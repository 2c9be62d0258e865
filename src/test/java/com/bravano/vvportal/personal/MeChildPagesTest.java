/*
 * Robolectric tests that seed the local database directly, open a page from the Me tab's button
 * row against a signed-in stub server, and read what its RecyclerView lays out. They reuse the
 * static meTab and tap helpers of MePagesTest. Each openDatabase is paired with closeDatabase, and
 * app executors are awaited with get() so store work is finished before a page is checked.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.personal.MePagesTest.meTab;
import static com.bravano.vvportal.personal.MePagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The "Me" tab's child pages: a read record deleted stays deleted; the bookcase opens again after a series opened from it. */
@RunWith(RobolectricTestRunner.class)
public class MeChildPagesTest {

    private PortalStubServer server;

    @Before
    public void signIn() throws Exception {
        server = ServerCalls.startSignedIn("alice", "alice-pass");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page the button of this type opens, once shown. */
    private static Fragment open(HostActivity host, int type, String tag) throws Exception {
        // The button is found by a tag equal to its type inside the button row. The page is then
        // looked up by fragment tag, and a missing page fails with that tag as the message.
        tap(host.findViewById(R.id.group_personal_btn).findViewWithTag(type));
        Fragment page = host.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, page);
        return page;
    }

    private static List<String> records(Fragment page) throws Exception {
        RecyclerView rv = page.getView().findViewById(R.id.rv_read_record);
        waitFor(() -> rv.getAdapter().getItemCount() > 0, "the rows");
        // Until it is measured and laid out, the RecyclerView attaches no children, so
        // getChildCount would be 0. The 1000 by 2000 bounds decide how many rows get bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_read_record_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void aDeletedReadRecordStaysGoneWhenThePageOpensAgain() throws Exception {
        HostActivity host = meTab(19);
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        for (int id : new int[]{201, 202}) {
            BannerItem book = new BannerItem(id, 1) { };
            book.name = "book" + id;
            BookDao.getInstance().save(db, 1, book);
        }
        DatabaseManager.getInstance().closeDatabase();
        // the two books were opened from the shelf: their read records, under the app's company
        host.updateReadRecord(201, false);
        host.updateReadRecord(202, false);
        // The count is read on the app's executor and awaited with get(). waitFor holds the test
        // until both records are in the store.
        waitFor(() -> BaseApplication.instance.executor.submit(() -> ReadingRecordUtils.getRecords(-1).size()).get() == 2, "two read records");

        Fragment page = open(host, 19, "FRAG_READ_RECORD");
        List<String> shown = records(page);
        assertEquals(2, shown.size());
        RecyclerView rv = page.getView().findViewById(R.id.rv_read_record);
        rv.getChildAt(0).findViewById(R.id.btn_read_record_delete).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        // An empty task submitted to recordExecutor and awaited returns only once the executor has
        // reached it. Any store work queued there before it is therefore done before the page
        // reads again.
        BaseApplication.instance.recordExecutor.submit(() -> { }).get();

        // back, and the button again: the deleted book is not read from the store any more
        tap(page.getView().findViewById(R.id.iv_ptf_return));
        // shown.subList(1, 2) is the one-element list holding the second name. If the reopened
        // page read the deleted record from the store, it would show two rows and fail here.
        assertEquals(shown.subList(1, 2), records(open(host, 19, "FRAG_READ_RECORD")));
    }

    @Test
    public void theBookcaseOpensAgainAfterASeriesOpenedFromIt() throws Exception {
        HostActivity host = meTab(23);
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        ContentValues series = new ContentValues();
        series.put("series_id", 60);
        series.put("series_name", "series60");
        db.insert("series", null, series);
        // The series row goes straight into the series table and then onto the current user's
        // shelf, so the bookcase has one item to tap.
        BookShelfDao.getInstance().addToShelf(db, BaseApplication.instance.getCurrentUser().id, 60, 2);
        DatabaseManager.getInstance().closeDatabase();

        Fragment page = open(host, 23, "FRAG_BOOK_CASE");
        RecyclerView rv = page.getView().findViewById(R.id.rv_bookcase);
        waitFor(() -> rv.getAdapter().getItemCount() > 0, "the rows");
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        tap(rv.getChildAt(0));
        // Tapping the shelf item takes the bookcase page away, so its tag no longer resolves. The
        // open that follows fails unless the button brings the page back.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("FRAG_BOOK_CASE"));
        open(host, 23, "FRAG_BOOK_CASE");
    }
}
