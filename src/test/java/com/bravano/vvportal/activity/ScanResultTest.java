package com.bravano.vvportal.activity;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.qr.QrCodeHandler;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import com.bravano.vvportal.splash.WelcomeActivity;


import cn.touchv.aGM4nb2.R;

/** A scanned code's answer reaches the host: a bought item opens on its detail page, a failed lookup shows the load error. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    @Test
    public void aScannedBoughtBookOpensItsDetailAndAFailedLookupShowsTheLoadError() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        BaseApplication.instance.learnSwitch = false;
        try {
            // the device's visitor (type 2): a member's shelf would first take its purchases from the server, which knows no user 7
            UserInfo user = new UserInfo(0, 2, 0, 0L, 0, "", "", "", "", "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
            user.id = 7;
            BaseApplication.instance.setCurrentUser(user);
            int userId = user.id;
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            UserSession.savePurchase(db, userId, 201, 1, 0, 0, "", null, false);
            DatabaseManager.getInstance().closeDatabase();
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

            // what the scanner hands on: the code's text, read and looked up
            QrCodeHandler.loadAsync(QrCodeHandler.parseUrl("vvp://itemid=201?itemtype=1?itemidentifier=B201", 1, true), false);
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null, "the detail page");
            Intent detail = shadowOf(host).getNextStartedActivity();
            assertEquals(HostActivity2.class.getName(), detail.getComponent().getClassName());
            assertEquals(HostActivity2.PAGE_DETAIL, detail.getStringExtra(HostActivity2.KEY_PAGE));
            assertEquals(201, detail.getIntExtra(HostActivity2.KEY_BOOK_ID, -1));
            assertEquals("B201", detail.getStringExtra(HostActivity2.KEY_BOOK_CODE));

            // an item not bought, offline: the lookup fails
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            QrCodeHandler.loadAsync(QrCodeHandler.parseUrl("vvp://itemid=999?itemtype=1", 1, true), false);
            waitFor(() -> ShadowToast.getLatestToast() != null, "the toast");
            assertEquals(host.getString(R.string.load_err), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aScanOpensOnePageWhenTheAppWasStartedTwice() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        try {
            // two starts: each leaves its host (started) behind
            for (int i = 0; i < 2; i++) {
                WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
                waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, "the host");
                Robolectric.buildActivity(HostActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
            }
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            UserSession.savePurchase(db, BaseApplication.instance.getCurrentUser().id, 202, 1, 0, 0, "", null, false);
            DatabaseManager.getInstance().closeDatabase();

            QrCodeHandler.loadAsync(QrCodeHandler.parseUrl("vvp://itemid=202?itemtype=1?itemidentifier=B202", 1, true), false);
            Intent[] opened = new Intent[1];
            waitFor(() -> (opened[0] = shadowOf(BaseApplication.instance).getNextStartedActivity()) != null, "the detail page");
            assertEquals(202, opened[0].getIntExtra(HostActivity2.KEY_BOOK_ID, -1));
            // and only once: nothing else opens while the two starts' work lands (4 s)
            for (int i = 0; i < 160; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(BaseApplication.instance).getNextStartedActivity());
            }
        } finally {
            server.stop();
        }
    }
}
