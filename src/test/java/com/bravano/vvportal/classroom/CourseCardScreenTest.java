/*
 * Runs the card lesson of one course end to end under Robolectric, against a stub portal server
 * that starts signed in. Each test puts card files on the server, then opens the host activity and
 * posts a book click to reach the course detail screen. It taps the catalogue entry and builds the
 * card screen from the intent that tap starts. The host and detail controllers stay in fields, so
 * a second opening in the same test reuses them. The tests check the rendered page, a stroke kept
 * across reopening, the load error toast and the statistics that reach the server.
 */
package com.bravano.vvportal.classroom;

import static com.bravano.vvportal.course.ui.CourseDetailTest.catalogue;
import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.course.datasource.local.PPTDatabase;
import com.bravano.vvportal.course.datasource.local.StrokePageData;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.course.ui.ppt.paint.PaintView;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.personal.MePagesTest;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.touchv.aGM4nb2.R;

/** The card lesson of the online course Tide Pools, tapped in its catalogue, opens the card screen. */
@RunWith(RobolectricTestRunner.class)
public class CourseCardScreenTest {

    private PortalStubServer server;
    /**
     * Built by openCards on first use; stop tears them down only when a test got that far.
     */
    private ActivityController<HostActivity> main;
    private ActivityController<HostActivity2> detail;

    @Before
    public void start() throws Exception {
        server = ServerCalls.startSignedIn("alice", "alice-pass");
    }

    @After
    public void stop() {
        if (detail != null) detail.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    /** The course's two cards (Anemone, Sea star), each page a ciphered segment of pages.dat; withPages false: no page file. */
    private void addCards(boolean withPages) throws Exception {
        // Both cards use the same folder, lesson name and last argument. Their bytes are
        // concatenated into pages.dat and each item points at its own slice: if the first file
        // were 300 bytes and the second 320, Sea star would be read from offset 300 for 320 bytes.
        byte[] first = CourseCardPlayerTest.cardFile("Anemone", 205, "Pool cards", "1");
        byte[] second = CourseCardPlayerTest.cardFile("Sea star", 205, "Pool cards", "1");
        JSONArray items = new JSONArray();
        items.put(item(1, "Anemone", 0, first.length));
        items.put(item(2, "Sea star", first.length, second.length));
        // The index is made with the same cardFile call as the pages, and it lists both items.
        server.addCardFile("205/items.dat", CourseCardPlayerTest.cardFile(items.toString(), 205, "Pool cards", "1"));
        server.addCardFile("205/front.txt", "<p>".getBytes(StandardCharsets.UTF_8));
        server.addCardFile("205/back.txt", "</p>".getBytes(StandardCharsets.UTF_8));
        // With withPages false the index still names pages.dat, but the server has no such file;
        // the load error test relies on this.
        if (withPages) {
            ByteArrayOutputStream pages = new ByteArrayOutputStream();
            pages.write(first);
            pages.write(second);
            server.addCardFile("205/pages.dat", pages.toByteArray());
        }
    }

    private static JSONObject item(int id, String name, int start, int length) throws Exception {
        // Each item has a front page only: front is 1, reverse is 0, and the reverse position has
        // zero length.
        return new JSONObject().put("item_id", id).put("item_name", name).put("zip_url", "pages.dat").put("front", 1).put("reverse", 0)
                .put("position", new JSONObject().put("front", new JSONObject().put("start", start).put("length", length))
                        .put("reverse", new JSONObject().put("start", 0).put("length", 0)));
    }

    /** The host opens Tide Pools; a tap on its card lesson (Pool cards) in the catalogue opens the card screen. */
    private ActivityController<CourseExamActivity> openCards() throws Exception {
        // On a second call the host and detail steps are skipped, so the card lesson is tapped
        // again in the detail screen that is already open.
        if (detail == null) {
            main = Robolectric.buildActivity(HostActivity.class).setup();
            // 205 matches the 205/ folder under which addCards stores the files.
            BookItem card = new BookItem(205, 22);
            card.name = "Tide Pools";
            EventBus.getDefault().post(new BookClickEvent(card));
            // The detail activity is built from the intent the host started in answer to the
            // posted click.
            detail = Robolectric.buildActivity(HostActivity2.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        }
        catalogue(detail.get(), R.id.pager_muke_detail).getChildAt(2).performClick();
        Intent[] exam = new Intent[1];
        // The one-slot array keeps the first intent found across polls; once it is set, the ||
        // stops a later poll from reading another intent over it.
        waitFor(() -> exam[0] != null || (exam[0] = shadowOf(detail.get()).getNextStartedActivity()) != null, "card screen");
        return Robolectric.buildActivity(CourseExamActivity.class, exam[0]).setup();
    }

    private static String page(CourseExamActivity screen) {
        WebView web = screen.findViewById(R.id.wv_course_exam);
        // Gives an empty string until the web view has loaded any data, so the contains checks in
        // waitFor stay false instead of throwing.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theCardScreenShowsTheFirstCardsPageAndTheNextOneOnATap() throws Exception {
        addCards(true);
        // on a slow line, a front file longer than the page file: the page waits for it
        String front = "<p title=\"" + String.join("", Collections.nCopies(300, "-")) + "\">";
        server.addCardFile("205/front.txt", front.getBytes(StandardCharsets.UTF_8));
        server.serveSlowly(205, 4);
        CourseExamActivity screen = openCards().get();
        waitFor(() -> page(screen).contains("Anemone"), "first card");
        // the card's front and back files, fetched on this first showing, wrap its text
        assertTrue(page(screen), page(screen).contains(front + "Anemone</p>"));
        // "2" is the count of items in items.dat.
        assertEquals("1 / 2", ((android.widget.TextView) screen.findViewById(R.id.tv_course_exam_page)).getText().toString());
        screen.findViewById(R.id.btn_course_exam_next).performClick();
        waitFor(() -> page(screen).contains("Sea star"), "second card");
    }

    @Test
    public void aStrokeDrawnOnACardIsThereAgainWhenTheCardIsReopened() throws Exception {
        addCards(true);
        ActivityController<CourseExamActivity> first = openCards();
        waitFor(() -> page(first.get()).contains("Anemone"), "first card");
        first.get().findViewById(R.id.btn_course_exam_paint).performClick();
        PaintView drawing = first.get().findViewById(R.id.pv_course_exam);
        // One down time, then events 10 and 20 ms later, give a stroke of three points (down,
        // move, up); that is the point count checked after reopening.
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40f, 30f, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80f, 60f, 0));
        first.pause().stop().destroy();
        // Waiting on an empty job submitted after destroy lets jobs that destroy queued on the
        // disk executor run first, as long as that executor runs jobs in order.
        BaseApplication.instance.diskExecutor.submit(() -> null).get();

        ActivityController<CourseExamActivity> again = openCards();
        PaintView reopened = again.get().findViewById(R.id.pv_course_exam);
        // The reopened board loads its strokes in the background, so the test polls until the one
        // saved stroke appears.
        waitFor(() -> reopened.getStrokes().size() == 1, "saved stroke");
        assertEquals(3, reopened.getStrokes().get(0).getXPoints().size());
        assertNotNull(reopened.getStrokes().get(0).getPath());

        // the board's clean erases the card's strokes: it is stored with none, as its next opening reads it
        again.get().findViewById(R.id.btn_course_exam_paint).performClick();
        MePagesTest.tap(again.get().findViewById(R.id.btn_paint_clean_bg));
        again.pause().stop().destroy();
        // The drawing is keyed by book id, course item id and page 0, the first card's page; the
        // read runs on the disk executor, off the main thread.
        StrokePageData stored = BaseApplication.instance.diskExecutor.submit(() -> PPTDatabase.getInstance(BaseApplication.instance)
                .pageDrawingDao().findDrawing(again.get().bookId, again.get().courseItem.id, 0)).get();
        // The stored row holds the strokes as serialized data, so they are restored before
        // getStrokes is read.
        stored.deserializeStrokes();
        assertTrue(stored.getStrokes().isEmpty());
    }

    @Test
    public void aCardWhosePageCannotBeLoadedShowsTheLoadError() throws Exception {
        addCards(false);
        CourseExamActivity screen = openCards().get();
        String error = screen.getString(R.string.load_err);
        // Polls the latest toast until it holds the load_err text.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), "load error");
    }

    @Test
    public void theCardPagesReadingTimeAndTheExamsOpeningReachTheStatistics() throws Exception {
        // the statistics server's address, as the start fetches it
        java.util.concurrent.Future<?> config = BaseApplication.instance.executor.submit(() -> {
            ResponseParser.saveStatisticConfig(ApiRequests.getStatConfig().blockingGet());
            return null;
        });
        waitFor(config::isDone, "statistics server");
        addCards(true);
        ActivityController<CourseExamActivity> screen = openCards();
        waitFor(() -> page(screen.get()).contains("Anemone"), "first card");
        // One second of reading makes end_time larger than start_time on the reading record.
        Thread.sleep(1100); // the page is read for a second
        screen.pause().stop().destroy();
        waitFor(() -> !server.receivedStatistics().isEmpty(), "statistics");

        boolean read = false;
        boolean exam = false;
        for (Map<String, String> sent : server.receivedStatistics()) {
            // Each sent request carries its records as a JSON array string under "records".
            JSONArray records = new JSONArray(sent.get("records"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // Records for other targets are skipped. A tid starting with 205_2052_ counts as
                // the exam opening; otherwise a record with book_view_no 2052 and a positive
                // duration counts as the page reading.
                if (!"205".equals(record.getString("target_id"))) continue;
                if (record.getString("tid").startsWith("205_2052_")) exam = true;
                else if ("2052".equals(record.getString("book_view_no")) && record.getLong("end_time") > record.getLong("start_time")) read = true;
            }
        }
        assertEquals(true, read);
        assertEquals(true, exam);
    }
}
