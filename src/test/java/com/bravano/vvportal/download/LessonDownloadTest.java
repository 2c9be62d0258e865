package com.bravano.vvportal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravano.vvportal.course.ui.CourseDetailTest.laidOut;
import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.download.DownloadQueueTest.content;

import android.content.Context;
import android.content.Intent;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import cn.touchv.aGM4nb2.R;

/** An online course's detail page opens its download list, and a lesson's tap there downloads the HLS lesson. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {

    private static View row(RecyclerView list, String name) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_course_menu_lesson_name);
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String state(RecyclerView list) {
        View row = row(list, "Pool life");
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_course_menu_lesson_download)).getText().toString();
    }

    @Test
    public void aLessonTappedInTheCoursesDownloadListIsDownloadedWithItsRowsProgress() throws Exception {
        PortalStubServer server = ServerCalls.startSignedIn("alice", "alice-pass");
        ActivityController<HostActivity> main = null;
        ActivityController<HostActivity2> detail = null;
        try {
            // Tide Pools' lesson "Pool life" is an HLS medium: two segments under a key, zipped as the course's lesson file
            byte[] key = content(16, 7);
            server.addHlsMedia(78, Arrays.asList("s0.ts", "s1.ts"), key);
            Path file = Files.write(Files.createTempDirectory("lessons").resolve("pool.zip"), DownloadQueueTest.hlsZip());
            server.addLessonDownload(205, 2051, 78, file);
            server.serveSlowly(205, 10);

            // on WiFi (on mobile data the queue asks the user first)
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            main = Robolectric.buildActivity(HostActivity.class).setup();
            BookItem card = new BookItem(205, 22);
            card.name = "Tide Pools";
            EventBus.getDefault().post(new BookClickEvent(card));
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            detail = Robolectric.buildActivity(HostActivity2.class, opened).setup();
            HostActivity2 host = detail.get();
            TextView download = host.findViewById(R.id.btn_muke_detail_download);
            waitFor(() -> "Tide Pools".equals(
                    ((TextView) host.findViewById(R.id.tv_muke_detail_name)).getText().toString()), "course header");
            assertEquals("Download", download.getText().toString());
            download.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = host.findViewById(R.id.rv_multimedia_playlist);
            assertNotNull(list);
            waitFor(() -> "Download".equals(state(list)), "the lesson's row");
            row(list, "Pool life").performClick();
            Set<String> shown = new LinkedHashSet<>();
            waitFor(() -> {
                shown.add(state(list));
                return "Downloaded".equals(state(list));
            }, "the downloaded lesson");
            // the row went through its progress
            assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("[1-9][0-9]?%")));
            waitFor(() -> "Downloaded".equals(download.getText().toString()), "the course downloaded");

            // the lesson's segments, playlist and key are stored as the HLS store keeps them
            DownloadQueueTest.assertHlsStored(CacheFileUtils.getHlsFolder(205, "pool.zip"), key);

            // the course opened again: its download list reads the lesson's stored state
            detail.pause().stop().destroy();
            EventBus.getDefault().post(new BookClickEvent(card));
            detail = Robolectric.buildActivity(HostActivity2.class, shadowOf(main.get()).getNextStartedActivity()).setup();
            HostActivity2 again = detail.get();
            waitFor(() -> "Tide Pools".equals(
                    ((TextView) again.findViewById(R.id.tv_muke_detail_name)).getText().toString()), "course header again");
            again.findViewById(R.id.btn_muke_detail_download).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView reopened = again.findViewById(R.id.rv_multimedia_playlist);
            waitFor(() -> "Downloaded".equals(state(reopened)), "the stored lesson state");
        } finally {
            if (detail != null) detail.pause().stop().destroy();
            if (main != null) main.pause().stop().destroy();
            server.stop();
        }
    }
}
