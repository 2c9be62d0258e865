/*
 * Runs the app's start from WelcomeActivity against a PortalStubServer that each test starts and
 * stops itself, then checks which activity opens next and what the start leaves in BaseApplication
 * and AppSettings. Every test builds a WelcomeActivity and calls waitForOutcome, which pumps the
 * main looper until an activity starts or a toast shows. Tests that go further build HostActivity
 * from the returned intent. The @Before step runs before each test, so every one begins as a first
 * start over plain HTTP. The second-start and sign-in tests run two starts in one test to see what
 * the first start leaves behind.
 */
package com.bravano.vvportal.splash;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.personal.MePagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.AppAdActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import cn.touchv.aGM4nb2.R;

/** The start through AppInitializer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void firstStartOverPlainHttp() throws Exception {
        FreshBuses.reset();
        // Request SSL is disabled and useHttps is cleared together, so the app's requests go over
        // plain HTTP to the local server.
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        // the settings object outlives a test: no token registered, no app info fetched yet
        AppSettings.setNotVersion22(false);
        AppSettings.setGetAppInfoTime(0);
    }

    // idles the main looper until the welcome screen opens another activity or shows a toast
    private static Intent waitForOutcome(WelcomeActivity welcome) throws InterruptedException {
        // Allows at most 400 rounds with a 25 ms sleep each, about ten seconds plus idle time. On
        // timeout the result is null, the same as a toast with no started activity, so a caller
        // that expects an activity then fails on a null intent.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent it returns, so a caller that needs a
            // second started activity must fetch it with another call.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            if (next != null || ShadowToast.getLatestToast() != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void firstStartLogsInAsGuestRegistersTheAppAndOpensTheHost() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Intent next = waitForOutcome(welcome);
            assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
            // Type 2 is what the guest login leaves here. startAndSignIn below waits for the type
            // to leave 2 as its sign-in signal.
            assertEquals(2, BaseApplication.instance.getCurrentUser().type);
            assertTrue(BaseApplication.instance.getCurrentUser().id >= 900);
            // @Before cleared this flag, so a true value shows that this start set it.
            assertTrue(AppSettings.isNotVersion22());
            assertEquals("org7", BaseApplication.instance.appInfo.companyIdentifier);
            assertTrue(AppSettings.isAppEnable());
            // @Before stored 0, so any positive time shows that the start fetched the app info and
            // recorded when.
            assertTrue(AppSettings.getGetAppInfoTime() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSecondStartWithinTheHourKeepsTheMemberAndTheAppInfo() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            // The first start's outcome is only waited for, not checked. It fixes the guest and
            // the app info that the second start must keep.
            waitForOutcome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            int guestId = BaseApplication.instance.getCurrentUser().id;
            long appInfoTime = AppSettings.getGetAppInfoTime();
            Intent next = waitForOutcome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(guestId, BaseApplication.instance.getCurrentUser().id);
            // An unchanged fetch time is how the test sees that the second start reused the stored
            // app info instead of fetching it again.
            assertEquals(appInfoTime, AppSettings.getGetAppInfoTime());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownShowsTheNetworkFailureAndStays() throws Exception {
        // No server is started here, so the start's request fails. waitForOutcome then stops on
        // the toast and returns null because no activity was started.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(waitForOutcome(welcome));
        assertEquals(welcome.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
    }

    // the start's host, its "Me" tab (the last), the header's login page: the account signs in
    private static HostActivity startAndSignIn(String account, String password) throws Exception {
        // Needs a running server: the start must reach HostActivity, whose intent is reused to
        // build the host that the sign-in goes through.
        Intent next = waitForOutcome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, next).setup().get();
        LinearLayout tabs = host.findViewById(R.id.host_tabs);
        tap(tabs.getChildAt(tabs.getChildCount() - 1));
        tap(host.findViewById(R.id.btn_personal_user_logo));
        ((EditText) host.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) host.findViewById(R.id.et_login_password)).setText(password);
        tap(host.findViewById(R.id.btn_login));
        // Waits until the current user's type is no longer the guest type 2, which happens once
        // the login is accepted.
        waitFor(() -> BaseApplication.instance.getCurrentUser().type != 2, "the member signed in");
        return host;
    }

    @Test
    public void aMemberWhoSignedInIsStillSignedInAtTheNextStart() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            startAndSignIn("alice", "alice-pass");
            // 101 is the id the server returns for alice; the check after the next start compares
            // against the same value.
            assertEquals(101, BaseApplication.instance.getCurrentUser().id);

            // A second start in the same test must bring alice back rather than logging in a new
            // guest.
            Intent next = waitForOutcome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            HostActivity host = Robolectric.buildActivity(HostActivity.class, next).setup().get();
            assertEquals(101, BaseApplication.instance.getCurrentUser().id);
            LinearLayout tabs = host.findViewById(R.id.host_tabs);
            tap(tabs.getChildAt(tabs.getChildCount() - 1));
            // The Me tab's header shows the signed-in member's name, so "Alice" confirms that the
            // UI, and not only BaseApplication, sees the member after the restart.
            assertEquals("Alice", ((TextView) host.findViewById(R.id.tv_personal_user_logo)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAppInfoWithAnAdShowsItOverTheHostAndItsTapOpensTheLink() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Encodes a 4×4 bitmap as PNG bytes, so the server has real image data to serve as the
            // ad picture.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            server.addAd(png.toByteArray(), "https://example.org/news");
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // the latest started first: the ad, over the host started before it
            Intent adIntent = waitForOutcome(welcome);
            // This second call returns the intent that remains after waitForOutcome consumed the
            // ad's intent.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(AppAdActivity.class.getName(), adIntent.getComponent().getClassName());
            assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());

            // the ad shows over the host; a tap on its picture closes it and the host opens the link
            ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, next).setup().pause();
            AppAdActivity ad = Robolectric.buildActivity(AppAdActivity.class, adIntent).setup().get();
            // Runs at most 2000 rounds until the skip button shows. A zero next-task time is taken
            // as an empty queue, so the loop sleeps 5 ms to let background work post tasks instead
            // of spinning.
            for (int i = 0; i < 2000 && ad.findViewById(R.id.btn_ad_skip).getVisibility() != View.VISIBLE; i++) {
                // one task at a time: the countdown would run to its end in one idle
                if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) Thread.sleep(5);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            tap(ad.findViewById(R.id.iv_ad_bg));
            // A tap on the picture finishes the ad activity.
            assertTrue(ad.isFinishing());
            host.resume();
            // Only after resume does the host start PureWebActivity, carrying the ad's link in
            // EXTRA_URL exactly as it was registered with addAd.
            Intent web = shadowOf(host.get()).getNextStartedActivity();
            assertEquals(PureWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://example.org/news", web.getStringExtra(PureWebActivity.EXTRA_URL));
        } finally {
            server.stop();
        }
    }
}
