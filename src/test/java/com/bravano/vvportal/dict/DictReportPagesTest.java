/*
 * Drives the dictionary report from the Me page's open event to the HTML its web view shows. The
 * test starts a stub portal server, clears preferences, sets a blank user and session, and stores
 * a cached report row stamped thirty seconds ago. It then posts the open event while the host
 * activity is in front and checks that the dictionary activity was started. The started intent
 * builds the dictionary screen twice, first with the shadowed network offline and then online. The
 * helpers read the HTML last loaded into the container's newest web view.
 */
package com.bravano.vvportal.dict;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.dict.event.OpenDictReportEvent;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.report.data.DictTimesData;
import com.bravano.vvportal.model.Session;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import cn.touchv.aGM4nb2.R;

/** The dictionary's report pages as the Me page opens them. */
@RunWith(RobolectricTestRunner.class)
public class DictReportPagesTest {

    /** The report's web view the screen shows (the container's last); null before it is added. */
    private static WebView shownPage(DictActivity activity) {
        ViewGroup container = activity.findViewById(R.id.container_web_view);
        // Takes the container's last child as the shown page; with two children it returns index
        // 1, and the cast throws if that child is not a WebView.
        return container == null || container.getChildCount() == 0 ? null : (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    private static String shownHtml(DictActivity activity) {
        WebView page = shownPage(activity);
        if (page == null) return null;
        // Only loadDataWithBaseURL calls are recorded here, so a page loaded by URL reads as null.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL last = shadowOf(page).getLastLoadDataWithBaseURL();
        return last == null ? null : last.data;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection; online uses a
        // connected Wi-Fi info.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void reportOpensFromTheMePageShowsTheCachedOneThenTheServersStored() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.prefs.edit().clear().commit(); // nothing stored by earlier tests
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            UserInfo user = new UserInfo(0, 0, 0, 0L, 0, "", "", "", "", "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
            user.loginToken = "";
            BaseApplication.instance.setCurrentUser(user);
            BaseApplication.instance.session = new Session("0", "");
            // the cached report was written half a minute ago: the server's, written now, is the newer one
            BaseApplication.instance.executor.submit(() -> DatabaseDictMain.getInstance(BaseApplication.instance).dictTimesDao().insertAll(
                    Collections.singletonList(new DictTimesData("0", "", 30, 2, "<p>cached report</p>", "", System.currentTimeMillis() / 1000 - 30)))).get();

            // the Me page's entry, posted while the portal host is in front, opens the dictionary screen
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            EventBus.getDefault().post(new OpenDictReportEvent());
            // Returns null if nothing was started, which would make the next line throw, so this
            // also checks that the event reached the host.
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(DictActivity.class.getName(), opened.getComponent().getClassName());

            // offline: the cached report of this half of the day is shown
            setOnline(false);
            // Both screens are built from the same intent, so connectivity is the only difference
            // between the two runs.
            DictActivity offline = Robolectric.buildActivity(DictActivity.class, opened).setup().get();
            waitFor(() -> shownHtml(offline) != null, "the cached report");
            assertEquals("<p>cached report</p>", shownHtml(offline));

            // online: the server's report is stored and shown in its place
            setOnline(true);
            DictActivity online = Robolectric.buildActivity(DictActivity.class, opened).setup().get();
            // String.valueOf turns a not-yet-loaded null into "null", so contains can be polled
            // safely before the page arrives.
            waitFor(() -> String.valueOf(shownHtml(online)).contains("12 words"), "the server's report");
            assertEquals("<p>You looked up 12 words today</p>", shownHtml(online));
            // The online page must refuse mixed content, since the report is fetched over plain
            // HTTP from the stub.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, shownPage(online).getSettings().getMixedContentMode());
            // The period is 0 when the hour is after 12, else 1; at 13:00 it reads period 0 and at
            // 12:00 period 1. The read runs on the app executor, and get blocks until it returns.
            DictTimesData stored = BaseApplication.instance.executor.submit(() -> DatabaseDictMain.getInstance(BaseApplication.instance)
                    .dictTimesDao().getByPeriod(java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) > 12 ? 0 : 1)).get();
            // Book id 31 and "whale" differ from the cached row's 30, so they prove the server's
            // report replaced it.
            assertEquals(31, stored.bookId);
            assertTrue(stored.newContent.contains("whale"));
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            server.stop();
        }
    }
}
