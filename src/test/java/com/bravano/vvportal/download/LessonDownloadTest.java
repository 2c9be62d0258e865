/*
 * A Robolectric test that signs in against a stub portal server and opens course 205's detail page
 * from the main screen by posting a BookClickEvent. It then opens the course's download list and
 * follows each lesson row's download label from "Download" through a percentage to "Downloaded".
 * The helpers find a row by lesson name, read its label and set the shadow network state. The main
 * and detail controllers are kept in fields so that openDownloadList can reopen the page, and
 * tearDown destroys both.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravano.vvportal.course.ui.CourseDetailTest.laidOut;
import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.download.DownloadQueueTest.content;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.CacheFileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import cn.touchv.aGM4nb2.R;

/** An online course's detail page opens its download list, and a lesson's tap there downloads the HLS lesson. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {

    /**
     * Lays the list out first, then scans only the attached child views, so a row that is not yet
     * bound returns null; callers poll through waitFor until it appears.
     */
    private static View row(RecyclerView list, String name) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_course_menu_lesson_name);
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Gives null while the row is absent, otherwise its download label, e.g. "Download", "42%" or
     * "Downloaded".
     */
    private static String state(RecyclerView list, String name) {
        View row = row(list, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_course_menu_lesson_download)).getText().toString();
    }

    /**
     * A negative type clears the active network so the device reads as offline; any other value
     * installs a connected network of that type, such as ConnectivityManager.TYPE_WIFI.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private ActivityController<HostActivity> main;
    private ActivityController<HostActivity2> detail;

    /** Tide Pools opened from the main screen (again, when its page was open) and its download list opened by the Download button. */
    private RecyclerView openDownloadList() throws Exception {
        // The main activity is built only once, because the detail page is started from it.
        if (main == null) main = Robolectric.buildActivity(HostActivity.class).setup();
        // The earlier detail page is torn down before reopening, so that only one instance listens
        // and renders at a time.
        if (detail != null) detail.pause().stop().destroy();
        BookItem card = new BookItem(205, 22);
        card.name = "Tide Pools";
        EventBus.getDefault().post(new BookClickEvent(card));
        // The detail activity is built from the intent that the main activity started in reaction
        // to the posted click.
        detail = Robolectric.buildActivity(HostActivity2.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        HostActivity2 host = detail.get();
        // The header name arrives from the stub server, so the Download button is tapped only
        // after the course has loaded.
        waitFor(() -> "Tide Pools".equals(
                ((TextView) host.findViewById(R.id.tv_muke_detail_name)).getText().toString()), "course header");
        host.findViewById(R.id.btn_muke_detail_download).performClick();
        // Runs the work posted by the click so the list exists before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.rv_multimedia_playlist);
    }

    @After
    public void tearDown() {
        if (detail != null) detail.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void offlineALessonTapSaysSoAndOnlineTheTappedLessonComesInFirstThroughItsRowsProgress() throws Exception {
        // The stub server is stopped in the finally block even when an assertion fails.
        PortalStubServer server = ServerCalls.startSignedIn("alice", "alice-pass");
        try {
            // Tide Pools' two lessons are HLS media: two segments under a key each, zipped as the course's lesson files
            Path dir = Files.createTempDirectory("lessons");
            // The same key goes to both lessons' media and is checked again against the stored
            // files at the end.
            byte[] key = content(16, 7);
            for (int i = 0; i < 2; i++) {
                // i = 0 gives media 78, lesson 2051 and l0.zip ("Pool life"); i = 1 gives media
                // 79, lesson 2052 and l1.zip ("Pool cards").
                server.addHlsMedia(78 + i, Arrays.asList("s0.ts", "s1.ts"), key);
                server.addLessonDownload(205, 2051 + i, 78 + i, Files.write(dir.resolve("l" + i + ".zip"), DownloadQueueTest.hlsZip()));
            }
            // Slows the serving of course 205 so that the polling below can catch an in-between
            // percentage.
            server.serveSlowly(205, 4);
            // on WiFi (on mobile data the queue asks the user first)
            network(ConnectivityManager.TYPE_WIFI);
            RecyclerView list = openDownloadList();
            TextView download = detail.get().findViewById(R.id.btn_muke_detail_download);
            // The second lesson's row must show its idle label before it is tapped.
            waitFor(() -> "Download".equals(state(list, "Pool cards")), "the second lesson's row");

            // offline, the tap says so and queues nothing
            network(-1);
            row(list, "Pool cards").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The toast must be the app's sts_14022 string.
            assertEquals(detail.get().getString(R.string.sts_14022), ShadowToast.getTextOfLatestToast());
            // The wait followed by an idle gives any wrongly queued download time to change the
            // labels; the row and the course button must both still read "Download".
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Download", state(list, "Pool cards"));
            assertEquals("Download", download.getText().toString());

            // online, the tapped second lesson comes in before the first, through its row's progress
            network(ConnectivityManager.TYPE_WIFI);
            row(list, "Pool cards").performClick();
            // Keeps each distinct label in the order it was first seen, so a failure message shows
            // the whole sequence.
            Set<String> shown = new LinkedHashSet<>();
            waitFor(() -> {
                shown.add(state(list, "Pool cards"));
                return "Downloaded".equals(state(list, "Pool cards"));
            }, "the tapped lesson downloaded");
            // The pattern matches 1% to 99% only, so at least one in-between state has to be seen;
            // 0% and 100% do not count.
            assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("[1-9][0-9]?%")));
            // Just after the tapped lesson finishes, the first lesson must not yet be done, which
            // shows the tapped lesson was moved ahead of it.
            assertNotEquals("Downloaded", state(list, "Pool life"));
            waitFor(() -> "Downloaded".equals(state(list, "Pool life")), "the first lesson downloaded after it");
            // The course button turns to "Downloaded" only once both lessons are stored.
            waitFor(() -> "Downloaded".equals(download.getText().toString()), "the course downloaded");

            // the lesson's segments, playlist and key are stored as the HLS store keeps them
            DownloadQueueTest.assertHlsStored(CacheFileUtils.getHlsFolder(205, "l1.zip"), key);

            // the course opened again: its download list reads the lesson's stored state
            RecyclerView reopened = openDownloadList();
            waitFor(() -> "Downloaded".equals(state(reopened, "Pool cards")), "the stored lesson state");
        } finally {
            server.stop();
        }
    }
}
