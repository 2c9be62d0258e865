/*
 * Tests that the card loader behind the course exam screen publishes a course's item cards, first
 * by fetching an encrypted card file from a stub server and then again once the server has
 * stopped. A second test checks that a course that was never stored loads nothing, and that a
 * stored course opened without a network posts a load-failure event. Helpers build the card file,
 * save a course row, open the player through ExamFileUtils and the intent the host starts, and
 * poll the loader's LiveData while draining the main looper. Errors counts failures on the default
 * EventBus once the test registers it.
 */
package com.bravano.vvportal.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.database.dao.course.CourseMediaDao;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.exam.events.CardLoadFailedEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.FileHashUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CourseCardPlayerTest {

    public static class Errors {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onEmpty(CardLoadFailedEvent event) {
            count.incrementAndGet();
        }
    }

    /** A card file as the card's packer makes it: zipped, then ciphered for StsFSCNativeClass with the card's key. */
    static byte[] cardFile(String text, int courseId, String name, String version) throws Exception {
        // The zip holds one entry, items.json, with the given text as UTF-8. Closing the stream in
        // the try block finishes the archive before its bytes are read below.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("items.json"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The key depends on id, name and version joined as text. For example 203, "City sounds"
        // and "2" hash the string "203City sounds2", so a change to any one of them gives a
        // different key.
        String key = "northwindlabs" + FileHashUtil.hash(courseId + name + version);
        // The cipher key is the key string written twice, as UTF-8 bytes.
        byte[] k = (key + key).getBytes(StandardCharsets.UTF_8);
        byte[] plain = zip.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("STSF".getBytes(StandardCharsets.US_ASCII));
        // Each zipped byte is XORed with the key byte at i modulo the key length, so the key
        // repeats across a file longer than it. write(int) keeps only the low 8 bits of the XOR
        // result, and the four header bytes go before the data without being ciphered.
        for (int i = 0; i < plain.length; i++) file.write(plain[i] ^ k[i % k.length]);
        return file.toByteArray();
    }

    /**
     * Saves a course row with the given id through the course database holder, then closes it.
     * Each openDatabase here is paired with a closeDatabase.
     */
    private static void storeCourse(int courseId) {
        CourseMediaDao.getInstance().saveBookDetail(CourseDbHolder.getInstance().openDatabase(),
                new CourseInfo(courseId, 10, "Course " + courseId, "", "", "", 0L, 0, 1, 0L, null, null, 0, 0, null, null));
        CourseDbHolder.getInstance().closeDatabase();
    }

    /** The player of a course lesson, as its exam opens it from the host; online false: the network drops as it opens. */
    private static CourseCardLoader openPlayer(int courseId, boolean online) throws InterruptedException {
        // The player is opened the way the app opens it. The host asks ExamFileUtils to open the
        // lesson's exam, and the test builds the exam activity from the intent the host starts.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        MediaItem lesson = new MediaItem(3001, courseId, 17, 0, "Lesson 1", "http://127.0.0.1/exam/3001", null, 0, 0, 0L, 0, 0, 0,
                0, 0, 0, 0, null, null, 0L, 0, 0, 0, null, null, 0, 0, 0, null, 0, "l3001", 0, null, null, null, 0, null);
        ExamFileUtils.openExam(host, lesson, new BookItem(courseId, 1), 0, 0, 0);
        Intent exam = null;
        // getNextStartedActivity takes intents off the queue one at a time. The loop drains the
        // main looper and takes the next intent until one carries EXTRA_URL, giving up after 200
        // passes of 10 ms each.
        for (int i = 0; i < 200 && (exam == null || !exam.hasExtra(CourseExamActivity.EXTRA_URL)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            exam = shadowOf(host).getNextStartedActivity();
        }
        // The network is cleared only after the exam intent has been captured and before the exam
        // activity is built. The prefix steps therefore run online and the player itself starts
        // offline.
        if (!online) {
            shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        CourseExamActivity activity = Robolectric.buildActivity(CourseExamActivity.class, exam).setup().get();
        // The provider is scoped to the exam activity, so it returns the loader instance held in
        // that activity's ViewModel store for this class.
        return new ViewModelProvider(activity).get(CourseCardLoader.class);
    }

    private static List<CourseItemCard> waitForCards(CourseCardLoader loader) throws InterruptedException {
        // Polls up to 300 times, 20 ms apart, which is roughly six seconds. It returns null if no
        // card list was ever published.
        for (int i = 0; i < 300 && loader.getItemCardsData().getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loader.getItemCardsData().getValue();
    }

    @Test
    public void aCourseLoadsItsCardsFromTheServerThenFromLocalData() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        // SSL is disabled and https turned off so that requests use plain http, which the stub
        // server serves.
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        // The user's token comes from the stub's sign-in, so the card request carries a session
        // the server accepts.
        BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "u101", server.signInElsewhere("alice"), "Alice", "alice",
                "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // Position pairs are written as start,length with front first, then reverse. The second
        // item's front (8, 4) and reverse (0, 0) therefore read back as "8,4;0,0", the value
        // asserted below.
        server.addCardFile("203/items.dat", cardFile("[{\"item_id\":1,\"item_name\":\"Horn\",\"zip_url\":\"pages.dat\",\"front\":1,\"reverse\":1,"
                + "\"position\":{\"front\":{\"start\":0,\"length\":4},\"reverse\":{\"start\":4,\"length\":4}}},"
                + "{\"item_id\":2,\"item_name\":\"Bell\",\"zip_url\":\"pages.dat\",\"front\":1,\"reverse\":0,"
                + "\"position\":{\"front\":{\"start\":8,\"length\":4},\"reverse\":{\"start\":0,\"length\":0}}}]", 203, "City sounds", "2"));
        storeCourse(203);
        List<CourseItemCard> cards;
        try {
            cards = waitForCards(openPlayer(203, true));
        } finally {
            // The server is stopped in finally, so a failed wait still shuts it down before the
            // second, serverless open.
            server.stop();
        }
        assertEquals(2, cards.size());
        assertEquals("Horn", cards.get(0).itemName);
        assertEquals("8,4;0,0", cards.get(1).position);

        // the server gone, the course's stored card and items still give its cards
        cards = waitForCards(openPlayer(203, true));
        // The second open builds a new host and exam activity, so its loader is a fresh instance
        // and not a cached copy of the first.
        assertEquals(2, cards.size());
        assertEquals("Bell", cards.get(1).itemName);
    }

    @Test
    public void aMissingCourseLoadsNothingAndWithoutNetworkTheCardLoadFails() throws Exception {
        FreshBuses.reset();
        BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "u101", "t", "Alice", "alice",
                "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        Errors errors = new Errors();
        // The counter is registered before either player opens, so a failure posted during opening
        // is counted.
        EventBus.getDefault().register(errors);
        CourseCardLoader missing = openPlayer(990, true);
        // Waits for the loader to report that it is loading, then sleeps a fixed 300 ms so any
        // load of the never-stored course 990 can finish before the nulls are checked.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(missing.getLoadingState().getValue()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        assertNull(missing.getCourseInfoData().getValue());
        assertNull(missing.getItemCardsData().getValue());
        // A course that is missing is not a failure: it posts no CardLoadFailedEvent.
        assertEquals(0, errors.count.get());

        storeCourse(204);
        CourseCardLoader offline = openPlayer(204, false);
        // Waits up to 200 times, 20 ms apart, for at least one failure event. This loop does not
        // drain the main looper.
        for (int i = 0; i < 200 && errors.count.get() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(errors.count.get() > 0);
        assertNull(offline.getItemCardsData().getValue());
    }
}
