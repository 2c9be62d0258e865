/*
 * Fetches catalogue, series, book, message and micro-library answers from PortalStubServer with
 * ServerCalls.call and hands the bodies to ResponseParser. Parsing that writes to the database
 * runs through onDb on the application's dbExecutor, with both the main and course connections
 * open. Micro-library parsing reports through EventBus: this class registers itself, collects
 * every posted event in events, and awaitEvent searches that list by type. A fresh server and
 * registration are set up before each test and removed after.
 */
package com.bravano.vvportal.response2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravano.vvportal.ServerCalls.call;

import android.os.Looper;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.event.CategoryListEvent;
import com.bravano.vvportal.microlib.event.GroupEvent;
import com.bravano.vvportal.microlib.event.ItemContentEvent;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Catalogue, message and micro-library jobs through ApiRequests and ResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    private PortalStubServer server;
    /**
     * Guarded by its own monitor, because EventBus may post from a thread other than the one
     * polling in awaitEvent.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * One database job that receives both open connections; it may throw, and onDb passes the
     * failure on through the future.
     */
    interface DbJob<T> {
        T run(DbConnection db, CourseDbConnection courseDb) throws Exception;
    }

    /**
     * Subscribing to Object receives every event posted on the default bus while this test is
     * registered, because EventBus delivers to subscribers of supertypes by default.
     */
    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Before
    public void start() throws Exception {
        server = PortalStubServer.start();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        // Registering only after the server is up and the HTTP settings are applied; stop
        // unregisters first, so no later test's events reach this list.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    // parsing stores through Room, which refuses the main thread: run it off it, as the app does
    private static <T> T onDb(DbJob<T> job) throws Exception {
        // Opens the main connection, then the course connection, runs the job, and closes them in
        // reverse order in finally, even when the job throws. get blocks the test thread until the
        // job ends and wraps any failure in an ExecutionException.
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                return job.run(db, courseDb);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    @SuppressWarnings("unchecked")
    private <T> T awaitEvent(Class<T> type) throws InterruptedException {
        // Up to 400 rounds of 25 ms (about 10 s). Events already collected are checked first, so
        // one posted before the call is still found. The earliest matching event in arrival order
        // is returned, and a timeout throws an AssertionError naming the type.
        for (int i = 0; i < 400; i++) {
            synchronized (events) {
                for (Object e : events) if (type.isInstance(e)) return (T) e;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void categoryBooksArePagedFromTheCategory() throws Exception {
        Pair<String, Map<String, String>> page = call(cb -> ApiRequests.getCategoryBook(51, 0, 10, "0", 0, false, "t", cb));
        // Only the body of the answer is parsed; the stub's category answer yields two books, the
        // first being The Whale Road.
        ArrayList<BookItem> books = onDb((db, cdb) -> ResponseParser.parseBooks(db, cdb, page.first));
        assertEquals(2, books.size());
        assertEquals("The Whale Road", books.get(0).name);
    }

    @Test
    public void seriesInfoCarriesItsBooks() throws Exception {
        Pair<String, Map<String, String>> info = call(cb -> ApiRequests.getSeriesInfo(false, 31, "", 0, "", "t", cb));
        List<BookItem> books = onDb((db, cdb) -> ResponseParser.parseSeriesResult(db, cdb, info.first, false).series.books);
        assertEquals(2, books.size());
    }

    @Test
    public void bookDetailIsParsedFromTheDecryptedAnswer() throws Exception {
        Pair<String, Map<String, String>> detail = call(cb -> ApiRequests.getBookInfo(false, 7, "201", "1", 0, "t", cb));
        // Unlike the other parsers here, loadAndCacheResult takes the whole answer, headers
        // included, and gives the decoded book.
        assertEquals("The Whale Road", onDb((db, cdb) -> ResponseParser.loadAndCacheResult(detail)).book.name);
    }

    @Test
    public void messagesAreStoredAsTheUsersEntries() throws Exception {
        Pair<String, Map<String, String>> messages = call(cb -> ApiRequests.getMessage("t", 10, 0L, cb));
        // The message body is first decrypted using the answer's headers, then parsed and saved.
        // At least two entries are expected, not an exact count.
        ArrayList<BookEntry> list = onDb((db, cdb) -> ResponseParser.parseAndSaveRecords(db, cdb,
                ResponseParser.decryptResponse(messages.second, messages.first), true, 0, 0));
        assertTrue(list.size() >= 2);
    }

    @Test
    public void microLibraryRequestsPostTheirEvents() throws Exception {
        // This request returns a stream to subscribe to instead of taking a callback, so its pair
        // and errors are forwarded to call's callback by hand.
        Pair<String, Map<String, String>> kinds = call(cb -> ApiRequests.getKindsCategory("1", "7").subscribe(
                p -> cb.onSuccess(p.first, p.second), cb::onError));
        onDb((db, cdb) -> {
            // Runs on the database executor; its result arrives as a CategoryListEvent with a
            // single group.
            ResponseParser.loadCategories(1, "k71", kinds.first);
            return null;
        });
        assertEquals(1, awaitEvent(CategoryListEvent.class).groups.size());

        Pair<String, Map<String, String>> group = call(cb -> ApiRequests.getGroupItem("t", cb, "7", 0, 1, "711", "1", "0"));
        // Called on the test thread; the parsed group of two items is reported as a GroupEvent.
        ResponseParser.loadCategoryPage(group.first, 1, "k71");
        GroupEvent groupEvent = awaitEvent(GroupEvent.class);
        assertEquals(2, groupEvent.group.items.size());

        Pair<String, Map<String, String>> item = call(cb -> ApiRequests.getMicroLibItem("t", cb, "811", "0", 0));
        // The first item of that group is passed on, so its contents are loaded against an item
        // the previous step produced.
        ResponseParser.loadItemContentsAsync(item.first, groupEvent.group.items.get(0), 7, 1, "org7");
        assertTrue(awaitEvent(ItemContentEvent.class).success);
    }
}
