package com.bravano.vvportal.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.touchv.aGM4nb2.R;

/** The start through AppInitializer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void firstStartOverPlainHttp() throws Exception {
        FreshBuses.reset();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        // the settings object outlives a test: no token registered, no app info fetched yet
        AppSettings.setNotVersion22(false);
        AppSettings.setGetAppInfoTime(0);
    }

    // idles the main looper until the welcome screen opens another activity or shows a toast
    private static Intent waitForOutcome(WelcomeActivity welcome) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
            assertEquals(2, BaseApplication.instance.getCurrentUser().type);
            assertTrue(BaseApplication.instance.getCurrentUser().id >= 900);
            assertTrue(AppSettings.isNotVersion22());
            assertEquals("org7", BaseApplication.instance.appInfo.companyIdentifier);
            assertTrue(AppSettings.isAppEnable());
            assertTrue(AppSettings.getGetAppInfoTime() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSecondStartWithinTheHourKeepsTheMemberAndTheAppInfo() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            waitForOutcome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            int guestId = BaseApplication.instance.getCurrentUser().id;
            long appInfoTime = AppSettings.getGetAppInfoTime();
            Intent next = waitForOutcome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(guestId, BaseApplication.instance.getCurrentUser().id);
            assertEquals(appInfoTime, AppSettings.getGetAppInfoTime());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownShowsTheNetworkFailureAndStays() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(waitForOutcome(welcome));
        assertEquals(welcome.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
    }
}
