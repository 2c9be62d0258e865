/*
 * Tests book downloads through the download queue and its worker, using a local HttpServer that
 * each test starts on a free port. setUp also reports a Wi-Fi network, signs in user 9, opens the
 * main and course databases and registers the test on EventBus; tearDown undoes these in reverse
 * order. storeBook and storeFile write the book row, its download_item row pointing at a served
 * URL and its resource size, and serve answers each request from the offset in its Range header,
 * optionally throttled. The tests cover two shelf books queued one after the other, resuming from
 * a partial temp file, pausing and going offline, and a book whose auth key is fetched alongside
 * its data. Other test classes reuse content, twoBooksBought, hlsZip and assertHlsStored.
 */
package com.bravano.vvportal.download;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.fragment.ShelfTabTest.findCell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.bookopen.BookOpenActions;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.recyclerview.adapter.ShelfAdapter;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import java.nio.file.Path;
import cn.touchv.aGM4nb2.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.event.DownloadEvent;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.resource.download.DownloadChecker;
import com.bravano.vvportal.statistic.ReadStatistics;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.CacheFileUtils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Book downloads through the queue (download.SyncManager) and its worker, from a local file server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private HttpServer server;
    /**
     * Each request's file name and Range header (or "null"), in arrival order; the resume test
     * expects exactly one entry.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each DownloadEvent seen, as "id:type"; synchronized because events may be posted from the
     * worker thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Bytes per 10 ms the server sends; 0 is as fast as it can. */
    private volatile int throttle;
    /**
     * The two connections stay open for the whole test and are closed in tearDown.
     */
    private DbConnection db;
    private CourseDbConnection c;

    /**
     * Receives events while this test is registered in setUp.
     */
    @Subscribe
    public void onDownload(DownloadEvent event) {
        events.add(event.id + ":" + event.type);
    }

    /**
     * Byte i is (i * 31 + seed) cut to 8 bits: with seed 1, bytes 0, 1 and 2 are 1, 32 and 63, so
     * files with different seeds differ from the second byte on.
     */
    static byte[] content(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    /** An HLS lesson's file: its segments s0.ts and s1.ts zipped, as assertHlsStored finds them stored. */
    static byte[] hlsZip() throws Exception {
        // The zip is built entirely in memory and returned as one array, ready to be served.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String segment : new String[]{"s0.ts", "s1.ts"}) {
                out.putNextEntry(new ZipEntry(segment));
                // The seed is the segment's digit character, '0' or '1', so each segment's bytes
                // differ and can be matched after unpacking.
                out.write(content(3000, segment.charAt(1)));
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    /** The HLS store of the folder holds the first segment's bytes, both segments and the key. */
    static void assertHlsStored(File folder, byte[] key) throws Exception {
        // The unpacked s1.ts must hold the bytes that hlsZip wrote for it.
        assertArrayEquals(content(3000, '1'), Files.readAllBytes(new File(folder, "s1.ts").toPath()));
        // HLSDatabase.cleanUp runs before the store's file is opened read-only here.
        HLSDatabase.cleanUp();
        try (SQLiteDatabase hls = SQLiteDatabase.openDatabase(CacheFileUtils.getHlsDatabaseFile(folder).getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor segments = hls.rawQuery("SELECT COUNT(*) FROM hls_segment", null);
             Cursor keys = hls.rawQuery("SELECT data FROM hls_key", null)) {
            segments.moveToNext();
            // Both segments are registered, and the single key row must equal the expected key.
            assertEquals(2, segments.getInt(0));
            keys.moveToNext();
            assertArrayEquals(key, keys.getBlob(0));
        }
    }

    /**
     * A negative type removes the active network, which the app sees as offline; any other value
     * reports a connected network of that type.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before any context is added; createContext works on a running
        // server as well.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        network(ConnectivityManager.TYPE_WIFI);
        // Signs in user 9 so downloads run for a signed-in account.
        BaseApplication.instance.setCurrentUser(new UserInfo(9, 1, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        db = DatabaseManager.getInstance().openDatabase();
        c = CourseDbHolder.getInstance().openDatabase();
        // Registered last, after the databases are open, so any event that arrives finds them
        // ready.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order; stop(0) closes the server at once without waiting for
        // open exchanges.
        EventBus.getDefault().unregister(this);
        CourseDbHolder.getInstance().closeDatabase();
        DatabaseManager.getInstance().closeDatabase();
        server.stop(0);
    }

    /** Serves the bytes at /f/name, from the offset a "bytes=N-" Range asks for. */
    private String serve(String name, byte[] data) {
        // Every request is logged to ranges before it is answered, so the resume test can see
        // exactly what was asked for.
        server.createContext("/f/" + name, ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(name + " " + range);
            // For "bytes=4000-", substring(6, indexOf('-')) gives "4000"; no header means offset
            // 0.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            // An offset above 0 answers 206 Partial Content, and the length is the bytes left:
            // 10000 - 4000 = 6000 in the resume test.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < data.length; ) {
                    // With throttle 1000 the loop writes 1000 bytes, flushes and sleeps 10 ms,
                    // about 100 KB per second, so a 200000-byte file takes about 2 s; with
                    // throttle 0 all bytes are written in one call.
                    int n = throttle > 0 ? Math.min(throttle, data.length - i) : data.length - i;
                    out.write(data, i, n);
                    out.flush();
                    i += n;
                    if (throttle > 0) Thread.sleep(10);
                }
            } catch (Exception ignored) {
                // the client stopped reading
            }
        });
        // The URL uses the port the system chose when the server was created.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/f/" + name;
    }

    /** A book (type 1, one data file) and its listed file, as the book's download info stores them. */
    private ContentValues storeBook(int bookId, String name, byte[] data) {
        // File type 5 with a fresh ContentValues, so item_index falls back to 0.
        return storeFile(bookId, 5, name, data, new ContentValues());
    }

    private ContentValues storeFile(int bookId, int fileType, String name, byte[] data, ContentValues cv) {
        // Saves the book in the main database so the queue knows it; the empty anonymous subclass
        // is only a carrier for the id.
        BannerItem book = new BannerItem(bookId, 1) { };
        BookDao.getInstance().save(db, 1, book);
        cv.put("book_id", bookId);
        cv.put("file_type", fileType);
        cv.put("file_id", 1);
        cv.put("file_size", data.length);
        cv.put("file_name", name);
        cv.put("url", serve(name, data));
        // Callers may set item_index beforehand, as the auth-key test does with 1, so the book's
        // data file and its key get separate rows.
        if (!cv.containsKey("item_index")) cv.put("item_index", 0);
        c.insert("download_item", null, cv);
        // the book's size is known (as its download info stored it), so the queue goes straight to its files
        ContentValues size = new ContentValues();
        size.put("size", data.length + 1);
        // Updates the book's existing resource row if there is one and inserts one otherwise, so a
        // book keeps a single row even when storeFile runs twice for it or a test wrote the row
        // first.
        if (c.update("resource", size, "book_id =?", new String[]{String.valueOf(bookId)}) == 0) {
            size.put("book_id", bookId);
            c.insert("resource", null, size);
        }
        return cv;
    }

    /**
     * Reads through the test's open course connection, so it can be polled in waitFor without
     * reopening the database.
     */
    private int status(int bookId) {
        return DownloadDao.getInstance().getDownloadStatus(c, bookId);
    }

    /** Alice signed in with 201 and 202 bought and their files (a.bin, b.bin) served; the shelf's download broadcasts of the actions go to shown. */
    static PortalStubServer twoBooksBought(byte[] a, byte[] b, List<String> shown, String... actions) throws Exception {
        // Signs the user in on the stub, marks both books bought and makes the stub serve each
        // book's file, written to a new temporary folder, as type 5.
        PortalStubServer app = ServerCalls.startSignedIn("alice", "alice-pass");
        // learnSwitch is turned off before the shelf is built.
        BaseApplication.instance.learnSwitch = false;
        app.markBought("alice", 201);
        app.markBought("alice", 202);
        Path dir = Files.createTempDirectory("books");
        app.addBookFile(201, 5, Files.write(dir.resolve("a.bin"), a));
        app.addBookFile(202, 5, Files.write(dir.resolve("b.bin"), b));
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // The receiver records "action:id" for each listed action; a broadcast without
        // KEY_DOWNLOAD_ID records -1.
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getAction() + ":" + intent.getIntExtra("KEY_DOWNLOAD_ID", -1));
            }
        }, filter);
        return app;
    }

    @Test
    public void twoBooksDownloadFromTheShelfOneAfterTheOther() throws Exception {
        byte[] a = content(20000, 1);
        byte[] b = content(7000, 2);
        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        PortalStubServer app = twoBooksBought(a, b, shown, "download_wait", "download_start", "download_update_progress", "download_ok");
        try {
            // Building HostActivity puts the shelf tab in place; its cells appear once the bought
            // books are listed.
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            BookshelfFragment shelf = (BookshelfFragment) host.getSupportFragmentManager().findFragmentByTag("TAB_BOOKSHELF");
            BookOpenActions.requestRecordUpdate("t", () -> { });
            RecyclerView rv = shelf.getView().findViewById(R.id.rv_book_shelf);
            waitFor(() -> findCell(rv, "The Whale Road") != null && findCell(rv, "Coral Garden") != null, "both cells");
            // each cell's long-press menu: download
            for (String name : new String[]{"The Whale Road", "Coral Garden"}) {
                // Both books are started through their cells' menus, one right after the other, so
                // the queue has to hold one while the other runs.
                findCell(rv, name).performLongClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(4));
            }
            // A book counts as done only when its status is 3 and its download_ok broadcast has
            // been seen.
            waitFor(() -> status(201) == 3 && status(202) == 3 && shown.contains("download_ok:201") && shown.contains("download_ok:202"),
                    "both books downloaded");

            assertArrayEquals(a, Files.readAllBytes(CacheFileUtils.getBookFile(201, "a.bin").toPath()));
            assertArrayEquals(b, Files.readAllBytes(CacheFileUtils.getBookFile(202, "b.bin").toPath()));
            // one book ran while the other waited; the waiting one started once the first was done
            int first = shown.indexOf("download_start:201") < shown.indexOf("download_start:202") ? 201 : 202;
            int second = first == 201 ? 202 : 201;
            assertTrue(shown.indexOf("download_wait:" + second) < shown.indexOf("download_ok:" + first));
            assertTrue(shown.toString(), shown.indexOf("download_ok:" + first) < shown.indexOf("download_start:" + second));
            assertTrue(shown.contains("download_update_progress:" + first));
            // the shelf shows both books finished
            waitFor(() -> ((ShelfAdapter) rv.getAdapter()).getItems().stream().filter(item -> item.content.id == 201 || item.content.id == 202)
                    .filter(item -> item.content.state == 4).count() == 2, "both cells finished");
            // Once both are finished, neither book is left in the queue.
            assertFalse(SyncManager.getInstance().isDownloading(201));
            assertFalse(SyncManager.getInstance().isDownloading(202));
        } finally {
            app.stop();
        }
    }

    @Test
    public void anInterruptedDownloadResumesFromItsTempFile() throws Exception {
        byte[] data = content(10000, 3);
        // A temp file already holding the first 4000 bytes stands for a download that was cut off.
        storeBook(611, "r.bin", data);
        File temp = new File(CacheFileUtils.getBookFile(611, "r.bin").getPath() + ".temp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data, 0, 4000);
        }
        // A single request for the rest ("bytes=4000-"), a complete final file, no temp file left,
        // and 6000 bytes of traffic (10000 - 4000) together show that the download resumed rather
        // than restarted.
        DownloadDispatcher.resumeDownloadAsync(611, 1, false);
        waitFor(() -> status(611) == 3, "the resumed book");

        assertEquals(Collections.singletonList("r.bin bytes=4000-"), ranges);
        assertArrayEquals(data, Files.readAllBytes(CacheFileUtils.getBookFile(611, "r.bin").toPath()));
        assertFalse(temp.exists());
        assertEquals(6000, ReadStatistics.getTraffic(611));
    }

    @Test
    public void pausingStopsTheRunningBookAndOfflinePausesTheQueue() throws Exception {
        // Throttled so that each 200000-byte file takes about 2 s and is still running when the
        // test pauses it.
        throttle = 1000;
        storeBook(621, "p.bin", content(200000, 4));
        storeBook(622, "q.bin", content(200000, 5));
        File temp = new File(CacheFileUtils.getBookFile(621, "p.bin").getPath() + ".temp");
        DownloadDispatcher.resumeDownloadAsync(621, 1, false);
        waitFor(() -> temp.exists() && temp.length() > 0, "the temp file");

        // cancelDownload stops the running book; the queue must report that it is no longer
        // running.
        DownloadDispatcher.cancelDownload(621);
        waitFor(() -> !com.bravano.vvportal.download.queue.SyncManager.getInstance().isRunning(), "the queue stopped");
        // After the 100 ms the temp file's length must stay the same for another 300 ms, so no
        // bytes are written after the stop.
        Thread.sleep(100); // the session stops at its next read
        long kept = temp.length();
        Thread.sleep(300);
        assertEquals(kept, temp.length());
        assertFalse(SyncManager.getInstance().isDownloading(621));
        assertTrue(status(621) != 3);

        // Offline, the next book's end of task pauses the whole queue: nothing more starts.
        DownloadDispatcher.resumeDownloadAsync(622, 1, false);
        File temp2 = new File(CacheFileUtils.getBookFile(622, "q.bin").getPath() + ".temp");
        waitFor(() -> temp2.exists() && temp2.length() > 0, "the next temp file");
        // With the network removed, pauseOrContinue on the current task stops the queue, but book
        // 622 stays queued and canStart refuses its task.
        network(-1);
        SyncManager.getInstance().pauseOrContinue(db, c,
                com.bravano.vvportal.download.queue.SyncManager.getInstance().getCurrentParam());
        waitFor(() -> !com.bravano.vvportal.download.queue.SyncManager.getInstance().isRunning(), "the queue paused");
        assertTrue(SyncManager.getInstance().isDownloading(622));
        assertFalse(SyncManager.getInstance().canStart(com.bravano.vvportal.download.cache.DownloadTaskQueue.getInstance().findTask(622)));
        // cancelled: the book leaves the queue (and leaves the shared queue empty)
        SyncManager.getInstance().clearAndRefresh(db, c, 622, 622);
        assertFalse(SyncManager.getInstance().isDownloading(622));
    }

    @Test
    public void aBookWithAnAuthKeyIsReadyOnceBothAreDownloaded() throws Exception {
        // A separate stub server is started, and plain HTTP is switched on so the app's requests
        // go to it.
        PortalStubServer app = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            // User 101's token is taken from the stub's sign-in, and the stub then issues the key
            // for this book and user.
            BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "m", app.signInElsewhere("alice"), "n",
                    "alice", "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
            ContentValues resource = new ContentValues();
            resource.put("book_id", 651);
            resource.put("data_path", "d.bin");
            resource.put("auth_path", "a.auth");
            // The resource row with both paths is written first, so storeBook and storeFile update
            // its size instead of adding a second row.
            c.insert("resource", null, resource);
            byte[] data = content(5000, 8);
            storeBook(651, "d.bin", data);
            ContentValues auth = new ContentValues();
            auth.put("item_index", 1);
            // The key is listed as file type 11 at item_index 1 with an empty served body; the
            // check below finds "auth:651:101" stored, so the key's contents come from the stub,
            // built from the book's and the user's ids.
            storeFile(651, 11, "a.auth", new byte[0], auth);
            // Nothing is downloaded yet, so the book cannot be ready.
            assertFalse(DownloadChecker.isReady(db, c, 651, 1));

            DownloadDispatcher.resumeDownloadAsync(651, 1, false);
            waitFor(() -> status(651) == 3, "the book and its key");

            assertTrue(DownloadChecker.isReady(db, c, 651, 1));
            assertEquals("auth:651:101", new String(Files.readAllBytes(CacheFileUtils.getBookFile(651, "a.auth").toPath())));
            // the key's issue time, from the answer's X-TS header
            Cursor authTime = c.rawQuery("SELECT auth_time FROM resource WHERE book_id = 651", null);
            authTime.moveToNext();
            // The stored issue time, in epoch seconds, must be within a minute of now.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - authTime.getLong(0)) < 60);
            authTime.close();
        } finally {
            app.stop();
        }
    }
}
