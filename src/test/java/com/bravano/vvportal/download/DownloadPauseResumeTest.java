/*
 * Drives the shelf's long-press download menu against PortalStubServer, with book 201 served
 * slowly and book 202 served at full speed. Before each test stopTheApp clears the queue and nulls
 * the singletons, so no download left running by an earlier test carries over. The first test
 * starts 201, queues 202, and pauses 201, which lets 202 run to the end; a later tap continues 201
 * to a complete file. The second test drops the queue in the middle of a download, then starts
 * WelcomeActivity as a new launch and expects that download to finish. Progress is read from the
 * download broadcasts collected in shown and from the status in the course database.
 */
package com.bravano.vvportal.download;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.download.DownloadQueueTest.content;
import static com.bravano.vvportal.download.DownloadQueueTest.twoBooksBought;
import static com.bravano.vvportal.fragment.ShelfTabTest.findCell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.bookopen.BookOpenActions;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.CacheFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.touchv.aGM4nb2.R;

/** The shelf's download menu with a book served slowly: a pause lets the waiting book start; a stopped app goes on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPauseResumeTest {

    /**
     * Stub server for sign-in, purchases and book files; it is started in setUp and stopped after
     * each test.
     */
    private PortalStubServer app;
    /**
     * Synchronized because the broadcast receiver adds entries while the test thread reads them in
     * waitFor.
     */
    private final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /**
     * Different sizes and seeds give the two books distinct bytes, so a mix-up between their files
     * fails the byte comparisons.
     */
    private final byte[] slow = content(120000, 1);
    private final byte[] fast = content(7000, 2);

    /** Alice signed in, with 201 (served slowly) and 202 bought and their files served. */
    @Before
    public void setUp() throws Exception {
        // Runs before the network and server are set up, so the new test's queue starts from
        // nothing.
        stopTheApp(); // the app starts as a new process: no queue an earlier test left under way
        // A connected Wi-Fi network is reported as active; the download tests in this package
        // depend on a network being present, and DownloadQueueTest removes it to pause its queue.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only these four actions are recorded, each as "action:bookId".
        app = twoBooksBought(slow, fast, shown, "download_wait", "download_start", "download_ok", "download_stop");
        // Book 201's file is sent slowly, so it is still under way when the other taps arrive.
        app.serveSlowly(201, 1000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Opens and closes the course database around each read, so this helper can be polled from
     * waitFor; 3 is the status that the tests wait for as "downloaded".
     */
    private static int status(int bookId) {
        try {
            return DownloadDao.getInstance().getDownloadStatus(CourseDbHolder.getInstance().openDatabase(), bookId);
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    private RecyclerView shelf(HostActivity host) throws Exception {
        // The shelf is the fragment tagged TAB_BOOKSHELF; requestRecordUpdate is called with an
        // empty callback, and the wait that follows holds until both bought books have cells.
        BookshelfFragment shelf = (BookshelfFragment) host.getSupportFragmentManager().findFragmentByTag("TAB_BOOKSHELF");
        BookOpenActions.requestRecordUpdate("t", () -> { });
        RecyclerView rv = shelf.getView().findViewById(R.id.rv_book_shelf);
        waitFor(() -> findCell(rv, "The Whale Road") != null && findCell(rv, "Coral Garden") != null, "both cells");
        return rv;
    }

    /** The cell's long-press menu: download (or pause, while the book is queued). */
    private static void tapDownload(RecyclerView rv, String name) {
        // A long press opens the cell's popup, and its click listener is called directly with item
        // 4, the download entry, which pauses or continues a book that is already queued.
        findCell(rv, name).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(4));
    }

    /**
     * The partial file lives beside the final one with ".temp" appended, and it grows while the
     * book downloads.
     */
    private static File temp(int bookId, String name) {
        return new File(CacheFileUtils.getBookFile(bookId, name).getPath() + ".temp");
    }

    @Test
    public void pausingTheRunningBookStartsTheWaitingOneAndItsTapContinuesIt() throws Exception {
        RecyclerView rv = shelf(Robolectric.buildActivity(HostActivity.class).setup().get());
        // The slow book is started first and is seen under way before the second tap, so the fast
        // book has to wait behind it.
        tapDownload(rv, "The Whale Road");
        waitFor(() -> temp(201, "a.bin").length() > 0, "the slow book under way");
        tapDownload(rv, "Coral Garden");
        waitFor(() -> shown.contains("download_wait:202"), "the waiting book");

        // A second tap on the running book pauses it.
        tapDownload(rv, "The Whale Road"); // pause
        // The waiting book is started by the pause and runs to the end, while the slow book stays
        // unfinished with only part of its bytes.
        waitFor(() -> status(202) == 3 && shown.contains("download_ok:202"), "the waiting book downloaded");
        assertTrue(status(201) != 3);
        assertTrue(temp(201, "a.bin").length() < slow.length);

        // A third tap continues the slow book, and the finished file must equal all of its bytes.
        tapDownload(rv, "The Whale Road"); // continue
        waitFor(() -> status(201) == 3 && shown.contains("download_ok:201"), "the continued book downloaded");
        assertArrayEquals(slow, Files.readAllBytes(CacheFileUtils.getBookFile(201, "a.bin").toPath()));
        assertArrayEquals(fast, Files.readAllBytes(CacheFileUtils.getBookFile(202, "b.bin").toPath()));
    }

    /** What a stopped process loses: the queue's memory and its running worker. */
    private static void stopTheApp() throws Exception {
        // The queue's clearAll runs first, while its instance still exists; then every static
        // field whose type is its own class is set to null in both SyncManager classes and in
        // DownloadTaskQueue, so the next getInstance builds a fresh, empty one.
        com.bravano.vvportal.download.queue.SyncManager.getInstance().clearAll();
        for (Class<?> c : new Class<?>[]{SyncManager.class, com.bravano.vvportal.download.cache.DownloadTaskQueue.class,
                com.bravano.vvportal.download.queue.SyncManager.class}) {
            // Only self-typed static fields are cleared, so other statics of these classes keep
            // their values.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void aDownloadUnderWayWhenTheAppStoppedGoesOnAtTheNextStart() throws Exception {
        RecyclerView rv = shelf(Robolectric.buildActivity(HostActivity.class).setup().get());
        tapDownload(rv, "The Whale Road");
        waitFor(() -> temp(201, "a.bin").length() > 0, "the slow book under way");
        // The 300 ms pause shows that nothing finishes the book after the stop: its status is
        // still not 3.
        stopTheApp();
        Thread.sleep(300);
        assertTrue(status(201) != 3);

        // Starting WelcomeActivity stands in for the next launch, which is expected to pick up the
        // unfinished book and complete it.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> status(201) == 3 && shown.contains("download_ok:201"), "the book downloaded after the start");
        assertArrayEquals(slow, Files.readAllBytes(CacheFileUtils.getBookFile(201, "a.bin").toPath()));
    }
}
