/*
 * Checks how the host activity answers two data requests, each sent as a local broadcast. A
 * "BS_GET_DATA" broadcast is answered with a ShelfData event on the default EventBus. A
 * "search_get_record" broadcast is answered by a "search_return_record" broadcast carrying the
 * search history list. The answers arrive asynchronously, so each test lets a listener fill an
 * AtomicReference and polls it with await while running the main looper. The shelf test seeds the
 * database with one book on user 7's shelf before the activity is built, so the request has
 * something to find.
 */
package com.bravano.vvportal.fragment.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.shelf.model.ShelfData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The host's retained data fragment answers the shelf's and the search's data requests. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfDataFragmentTest {

    /**
     * Public and static so EventBus can reach its subscriber method; keeps only the latest
     * ShelfData posted, in an AtomicReference because the answer may be set on a thread other than
     * the test's.
     */
    public static class ShelfListener {
        final AtomicReference<ShelfData> data = new AtomicReference<>();

        @Subscribe
        public void onShelfData(ShelfData shelfData) {
            data.set(shelfData);
        }
    }

    /** Runs the main looper until the reference is set (the answers come from the executor). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s; returns null if nothing arrived, and the
        // callers' assertions then report it.
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ref.get();
    }

    @Test
    public void theShelfRequestListsTheUsersShelvedBooks() throws Exception {
        // the device's visitor (type 2): a member's shelf would first take its purchases from the server, which knows no user 7
        BaseApplication.instance.setCurrentUser(new UserInfo(7, 2, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // The book and its shelf entry are written and the connection closed before the activity
        // starts, so the shelf request reads rows that are already stored.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The 31 and 1 given here are the same values used for user 7's shelf row below, which is
        // how the answer can carry this book's name.
        BannerItem book = new BannerItem(31, 1) { };
        book.name = "The Whale Road";
        BookDao.getInstance().save(db, 1, book);
        BookShelfDao.getInstance().addToShelf(db, 7, 31, 1);
        DatabaseManager.getInstance().closeDatabase();
        Robolectric.buildActivity(HostActivity.class).setup();
        ShelfListener listener = new ShelfListener();
        // Registered after the activity is built and before the broadcast, so the answer can't be
        // posted with no one listening.
        EventBus.getDefault().register(listener);
        try {
            BroadcastHelper.sendBroadcast(new Intent("BS_GET_DATA"));
            ShelfData data = await(listener.data);
            assertNotNull(data);
            assertEquals(1, data.items.size());
            assertEquals("The Whale Road", data.items.get(0).content.name);
        } finally {
            // The default EventBus outlives this test, so the listener is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }

    /**
     * Registers a receiver for the reply action before sending the request, waits for the list and
     * unregisters it; the cast is unchecked because the extra comes back as a Serializable.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<String> searchRecords() throws InterruptedException {
        AtomicReference<ArrayList<String>> records = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                records.set((ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"));
            }
        };
        BroadcastHelper.registerReceiver(receiver, new IntentFilter("search_return_record"));
        BroadcastHelper.sendBroadcast(new Intent("search_get_record"));
        ArrayList<String> list = await(records);
        BroadcastHelper.unregisterReceiver(receiver);
        return list;
    }

    @Test
    public void searchHistoryIsNewestFirstWithoutRepeatsAndClears() throws Exception {
        Robolectric.buildActivity(HostActivity.class).setup();
        UserSession.addSearchHistory("whale");
        UserSession.addSearchHistory("coral");
        UserSession.addSearchHistory("whale");
        ArrayList<String> records = searchRecords();
        // The adds "whale", "coral", "whale" yield two records, [whale, coral]: the repeat is not
        // stored twice, and it moves "whale" back to the front.
        assertEquals(2, records.size());
        assertEquals("whale", records.get(0));

        UserSession.clearSearchHistory();
        // A fresh request after clearing must return an empty list, since calling size on a null
        // answer would throw.
        assertEquals(0, searchRecords().size());
    }
}
