/*
 * Drives the main screen's shelf tab against a stub server in two scenarios. In the first, a book
 * bought on the server shows up as a cell, a tap on its cover starts the reader, and a fresh host
 * then shows that book and its cover in the shelf header. In the second, a shelf row for an
 * unbought book has a pay button whose taps report the server's order state until the book is
 * bought. Each test starts and stops its own server in try/finally and turns learnSwitch off
 * before it builds hosts. Server calls block through call, database work runs through onDb, and
 * ShelfDeleteTest imports findCell as well.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.touchv.aGM4nb2.R;

/** The shelf tab of the main screen lists the user's bought books; a tap on a cover opens the book, and its cover heads the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTabTest {

    interface DbJob<T> {
        T run(DbConnection db) throws Exception;
    }

    /**
     * A request that takes the callback, so call can wrap any ApiRequests or DetailLogger method
     * as a lambda.
     */
    interface Request {
        void send(ApiCallback callback) throws Exception;
    }

    /**
     * The callback may fire on another thread, so a one-slot array keeps whatever arrives and
     * waitFor polls until it is set. If onError fires, the stored Throwable makes the cast throw
     * ClassCastException, which fails the test.
     */
    private static Pair<String, Map<String, String>> call(Request request) throws Exception {
        Object[] done = new Object[1];
        request.send(new ApiCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                done[0] = new Pair<>(response, headers);
            }

            @Override
            public void onError(Throwable error) {
                done[0] = error;
            }
        });
        waitFor(() -> done[0] != null, "the answer");
        @SuppressWarnings("unchecked") Pair<String, Map<String, String>> answer = (Pair<String, Map<String, String>>) done[0];
        return answer;
    }

    // parsing stores through Room, which refuses the main thread
    private static <T> T onDb(DbJob<T> job) throws Exception {
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                return job.run(db);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    /** The shelf cell of the book with this name (the list laid out at phone size), or null. */
    public static View findCell(RecyclerView rv, String name) {
        // Measures and lays out the list at an exact 1080×1920 so RecyclerView creates and binds
        // its children, since an unlaid list has no child views to search. Only children that are
        // laid out are searched, so a cell outside that area gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_shelf_book_name);
            // Children without the name view are skipped, and contentEquals compares the
            // CharSequence text without a toString.
            if (tv != null && name.contentEquals(tv.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theShelfTabListsTheBoughtBookAndATapOpensIt() throws Exception {
        PortalStubServer server = ServerCalls.start();
        BaseApplication.instance.learnSwitch = false;
        try {
            Pair<String, Map<String, String>> login = call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
            // Here the result code is inside the lambda, so onDb returns it boxed. The int cast
            // unboxes it so the numeric assertEquals overload is chosen.
            assertEquals(1, (int) onDb(db -> ResponseParser.requestLogin(db, login.first, login.second).code));
            // alice buys "The Whale Road" (201) outside the app
            server.markBought("alice", 201);

            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            // The tab fragment is found by its tag, and the null check fails clearly if the host
            // has not added it.
            BookshelfFragment shelf = (BookshelfFragment) host.getSupportFragmentManager().findFragmentByTag("TAB_BOOKSHELF");
            assertNotNull(shelf);
            // a member's shelf fetches the purchases (the record update) when it first shows
            RecyclerView rv = shelf.getView().findViewById(R.id.rv_book_shelf);
            waitFor(() -> findCell(rv, "The Whale Road") != null, "The Whale Road on the shelf");
            View cell = findCell(rv, "The Whale Road");
            assertNotNull(cell);

            // a tap on the cell records the book as read; one on its cover opens it
            cell.performClick();
            cell.findViewById(R.id.iv_shelf_book_cover).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            // Only the target class of the started intent is checked, not its extras.
            assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());

            // opened again, the shelf's header lists the book just read and, once its list has bound, shows its cover
            HostActivity again = Robolectric.buildActivity(HostActivity.class).setup().get();
            RecyclerView shelfAgain = ((BookshelfFragment) again.getSupportFragmentManager().findFragmentByTag("TAB_BOOKSHELF"))
                    .getView().findViewById(R.id.rv_book_shelf);
            waitFor(() -> {
                findCell(shelfAgain, ""); // lays the list out, which binds its header
                ViewGroup books = shelfAgain.findViewById(R.id.container_shelf_header_books);
                // Exactly one child is expected: the single book that was just read.
                return books != null && books.getChildCount() == 1;
            }, "the read book in the shelf header");
            TextView read = (TextView) ((ViewGroup) shelfAgain.findViewById(R.id.container_shelf_header_books)).getChildAt(0);
            assertEquals("The Whale Road", read.getText().toString());
            // Runs main-looper tasks that fall due within the next 300 ms of fake time, so delayed
            // main-thread posts can run before the polling starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ImageView cover = shelfAgain.findViewById(R.id.iv_shelf_header_cover);
            // The cover counts as shown only when it is a BitmapDrawable holding a non-null
            // bitmap, and not when there is no drawable or a drawable of another type.
            waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null,
                    "the read book's cover in the shelf header");
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCellsBuyButtonAsksTheServerUnpaidUntilTheBookIsBought() throws Exception {
        PortalStubServer server = ServerCalls.start();
        BaseApplication.instance.learnSwitch = false;
        try {
            Pair<String, Map<String, String>> login = call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
            // This test does not assert the login code; the first test already checks it.
            onDb(db -> ResponseParser.requestLogin(db, login.first, login.second));
            // "The Whale Road" (201) is on alice's shelf, not bought: its detail is stored, the row added
            Pair<String, Map<String, String>> detail = call(cb -> DetailLogger.requestDetail(false, 1, "b201", "The Whale Road", 201, "t", cb));
            // loadAndCacheResult takes the whole response pair and runs on the database executor,
            // and get() waits until the detail is stored.
            BaseApplication.instance.dbExecutor.submit(() -> ResponseParser.loadAndCacheResult(detail)).get();
            onDb(db -> BookShelfDao.getInstance().addToShelf(db, 101, 201, 1));

            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            RecyclerView rv = host.findViewById(R.id.rv_book_shelf);
            waitFor(() -> findCell(rv, "The Whale Road") != null, "The Whale Road on the shelf");
            View pay = findCell(rv, "The Whale Road").findViewById(R.id.btn_shelf_book_pay);
            // The unbought row must show the pay button before any tap.
            assertEquals(View.VISIBLE, pay.getVisibility());

            pay.performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null, "the toast");
            // First tap: the server has no paid order yet, so the toast must be this string
            // resource.
            assertEquals(host.getString(R.string.sts_19028), ShadowToast.getTextOfLatestToast());

            // paid outside the app: the next tap finds the order paid, and the cell holds the book
            server.markBought("alice", 201);
            // Clearing the toast history makes the next wait see only the second tap's toast;
            // otherwise the earlier toast would satisfy it at once.
            ShadowToast.reset();
            pay.performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null, "the toast");
            assertEquals(host.getString(R.string.sts_19027), ShadowToast.getTextOfLatestToast());
            // The cell is looked up afresh on each poll because a rebind may replace its views, so
            // the pay view fetched before the taps is not reused here.
            waitFor(() -> findCell(rv, "The Whale Road").findViewById(R.id.btn_shelf_book_pay).getVisibility() == View.GONE, "the pay button gone");
            assertEquals(View.GONE, findCell(rv, "The Whale Road").findViewById(R.id.btn_shelf_book_pay).getVisibility());
        } finally {
            server.stop();
        }
    }
}
