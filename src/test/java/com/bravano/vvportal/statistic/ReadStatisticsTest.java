/*
 * Seeds a signed-in member, the statistics config and a download's traffic. It then opens a book's
 * detail page through HostActivity, closes it, and checks what the PortalStubServer received. The
 * login and config calls run on the app's own executors and the test blocks on their futures, so
 * both are finished before the detail page opens. Closing HostActivity2 triggers the send. The
 * test then parses the first received batch's records and traffic fields as JSON arrays and looks
 * up book 201 in each.
 */
package com.bravano.vvportal.statistic;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravano.vvportal.ServerCalls.call;

import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Future;

import cn.touchv.aGM4nb2.R;

/** A book's detail visit and its download traffic are recorded and go to the statistics server when the page closes. */
@RunWith(RobolectricTestRunner.class)
public class ReadStatisticsTest {

    @Test
    public void aVisitAndTheDownloadTrafficAreSentWhenTheDetailPageCloses() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        ActivityController<HostActivity> main = null;
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            BaseApplication.instance.appInfo.setClientInfo(7, "org7", "vvportal", "Coins");
            // call(...) turns the callback-based login request into its response pair, which
            // requestLogin then parses into the current user.
            Pair<String, Map<String, String>> login = call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
            // Parsing runs on dbExecutor with a database opened there, and get() blocks until it
            // ends and rethrows any failure. The closeDatabase call afterwards pairs with that
            // openDatabase.
            BaseApplication.instance.dbExecutor.submit(() -> ResponseParser.requestLogin(DatabaseManager.getInstance().openDatabase(),
                    login.first, login.second)).get();
            DatabaseManager.getInstance().closeDatabase();
            // the statistics server's address, as the start fetches it
            Future<?> config = BaseApplication.instance.executor.submit(() -> {
                ResponseParser.saveStatisticConfig(ApiRequests.getStatConfig().blockingGet());
                return null;
            });
            waitFor(config::isDone, "the statistics config");
            // get() after isDone rethrows any exception from the config fetch, which isDone alone
            // would not surface.
            config.get();
            // Book 201 is the id the detail page opens and the id the traffic lookup below checks.
            // 5000 bytes is the floor asserted there.
            ReadStatistics.recordTraffic(201, 1, 5, 1, 5000, 0); // a download's bytes, as FileDownloader records them

            main = Robolectric.buildActivity(HostActivity.class).setup();
            BookItem card = new BookItem(201, 1);
            card.identifier = "b201";
            EventBus.getDefault().post(new BookClickEvent(card));
            // The BookClickEvent makes the host start HostActivity2, and its intent is used to
            // build the detail page.
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            ActivityController<HostActivity2> detail = Robolectric.buildActivity(HostActivity2.class, opened).setup();
            TextView author = detail.get().findViewById(R.id.tv_course_author);
            // The author text appears once the detail data has loaded, so the page is closed only
            // after that point.
            waitFor(() -> "M. Fisher".contentEquals(author.getText()), "detail");
            // Tearing the detail page down through pause, stop and destroy is what sends the
            // statistics.
            detail.pause().stop().destroy();
            waitFor(() -> !server.receivedStatistics().isEmpty(), "the sent statistics");

            Map<String, String> sent = server.receivedStatistics().get(0);
            assertEquals("sd1", sent.get("stat_sd"));
            JSONObject visit = null;
            JSONArray records = new JSONArray(sent.get("records"));
            for (int i = 0; i < records.length(); i++) {
                // Scans every record and keeps the last one whose target is 201.
                if ("201".equals(records.getJSONObject(i).getString("target_id"))) visit = records.getJSONObject(i);
            }
            assertNotNull(visit);
            // 101 is alice's id from the login above.
            assertEquals(101, visit.getInt("user_id"));
            JSONArray traffic = new JSONArray(sent.get("traffic"));
            long bytes = 0;
            for (int i = 0; i < traffic.length(); i++) {
                if (traffic.getJSONObject(i).getInt("book_id") == 201) bytes = traffic.getJSONObject(i).getLong("bytes");
            }
            // ">=" also lets through any traffic recorded for book 201 beyond the seeded 5000
            // bytes.
            assertTrue(bytes >= 5000);
            waitFor(() -> ReadStatistics.getTraffic(201) == 0, "the traffic cleared"); // what the server took is not sent again
        } finally {
            // main stays null when a failure happens before the host is built.
            if (main != null) main.pause().stop().destroy();
            server.stop();
        }
    }
}
