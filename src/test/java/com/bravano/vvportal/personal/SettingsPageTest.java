/*
 * Drives the settings page reached from the last host tab. It covers clearing the cache behind a
 * confirm dialog, showing the cache size, logging out back to the stored guest, and cancelling an
 * account against a stub server. Server answers come from ServerCalls.call and are parsed and
 * stored through onDb on the application's database executor. Pages are reached by clicks, each
 * followed by idling the main looper, and ClickUtils' static lastClickTime is pushed into the past
 * first. Tests that start the stub server stop it in finally, even when an assertion fails.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    /**
     * Writes -1,000,000 into the static lastClickTime by reflection, so a time check against it
     * sees the last click as long ago. setLong(null, ...) works only because the field is static,
     * and getDeclaredField throws if the field is renamed.
     */
    private static void resetClickGuard() throws Exception {
        java.lang.reflect.Field last = com.bravano.vvportal.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
    }

    @Test
    public void settingsClearCacheAfterTheConfirmEmptiesTheCache() throws Exception {
        // Gives the Me page an empty list of personal buttons before it is built.
        BaseApplication.instance.appInfo.personalButtons = new ArrayList<AppInfoRespBean.PersonalBtnBean>();
        BaseApplication.instance.setCurrentUser(new UserInfo(4407, 1, 1, 0L, 0, "u", "t", "Reader", "reader", "", "", "",
                0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // createNewFile returns false if a file of that name already exists, so the assertion
        // fails on leftover state.
        File cached = new File(BaseApplication.instance.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((android.widget.LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        // Idling runs the queued main-thread work, so the Me page is attached before its settings
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        resetClickGuard();
        host.findViewById(R.id.btn_personal_setting_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(String.valueOf(page), page instanceof SettingFragment);

        host.findViewById(R.id.btn_setting_clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is found by its tag; it exists only after the looper has idled
        // following the click.
        DialogFragment confirm = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("FRAG_CLEAR_CACHE");
        // nothing is cleared before the confirm
        assertTrue(cached.exists());
        confirm.getDialog().findViewById(R.id.btn_alert_right).performClick();
        // The cache is cleared asynchronously after the confirm, so the test polls up to 100 times
        // at 20 ms, about two seconds, before asserting that the file is gone.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(cached.exists());
    }

    @Test
    public void settingsShowsTheCacheSizeWhenItOpens() throws Exception {
        BaseApplication.instance.appInfo.personalButtons = new ArrayList<AppInfoRespBean.PersonalBtnBean>();
        BaseApplication.instance.setCurrentUser(new UserInfo(4408, 1, 1, 0L, 0, "u", "t", "Reader", "reader", "", "", "",
                0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // Empties the cache directory so the reported size is only the file written next: 3 * 1024
        // * 1024 = 3,145,728 bytes, which the page shows as "3.00M".
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(BaseApplication.instance.getCacheDir());
        java.nio.file.Files.write(new File(BaseApplication.instance.getCacheDir(), "page.bin").toPath(), new byte[3 * 1024 * 1024]);

        HostActivity host = openSettings();
        TextView size = host.findViewById(R.id.tv_setting_cache_size);
        // The label is filled asynchronously, so the test waits for non-empty text before
        // comparing it.
        waitFor(() -> size.length() > 0, "the cache size");
        assertEquals("3.00M", size.getText().toString());
    }

    /**
     * A database task that may throw, so onDb can pass checked exceptions from parsing or storing
     * through to the test.
     */
    interface DbJob<T> {
        T run(DbConnection db) throws Exception;
    }

    // the stores go through Room, which refuses the main thread: run them where the app does
    private static <T> T onDb(DbJob<T> job) throws Exception {
        // Each job opens a connection and closes it in finally, so open and close stay paired even
        // when the job throws. get() blocks the test until the job has run, and rethrows its
        // failure wrapped in an ExecutionException.
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                return job.run(db);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    private static String text(HostActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The server's new guest, stored as the device's visitor, as the start stores it. */
    private static UserInfo storeGuest() throws Exception {
        // Asks the stub server for a new guest. The first element of the parsed answer is stored
        // as a member and returned, so tests can compare ids later.
        Pair<String, Map<String, String>> answer = ServerCalls.call(cb -> ApiRequests.getGuestUserId(null, cb));
        return onDb(db -> {
            UserInfo guest = (UserInfo) ResponseParser.parseUserResult(answer.second, answer.first)[0];
            LocalDataStore.getInstance().insertMember(db, guest);
            return guest;
        });
    }

    /** Alice signs in at the server; the app stores her as the logged-in member. */
    private static void logInAlice() throws Exception {
        Pair<String, Map<String, String>> login = ServerCalls.call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
        // The login's code must be 1 before any page is opened, so the Me page is expected to show
        // Alice.
        assertEquals(1, (int) onDb(db -> ResponseParser.requestLogin(db, login.first, login.second).code));
    }

    /**
     * Uses the same path into settings as the first test: select the last tab, idle, reset the
     * click guard, click the settings button, idle.
     */
    private static HostActivity openSettings() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((android.widget.LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        resetClickGuard();
        host.findViewById(R.id.btn_personal_setting_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private PortalStubServer startServer() throws Exception {
        // Resets the buses and turns off SSL and HTTPS, so requests go over plain HTTP to the stub
        // server started last. It also empties the personal buttons, as the other tests do.
        FreshBuses.reset();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        BaseApplication.instance.appInfo.personalButtons = new ArrayList<AppInfoRespBean.PersonalBtnBean>();
        return PortalStubServer.start();
    }

    @Test
    public void settingsLogoutReturnsToTheGuest() throws Exception {
        PortalStubServer server = startServer();
        try {
            UserInfo guest = storeGuest();
            logInAlice();
            HostActivity host = openSettings();
            assertEquals("Alice", text(host, R.id.tv_personal_user_logo));

            host.findViewById(R.id.btn_setting_logout).performClick();
            // Logout finishes asynchronously. The wait ends when the current user's type is 2 and
            // the name label shows sts_12013; the following check shows that user is the guest
            // stored first.
            waitFor(() -> BaseApplication.instance.getCurrentUser().type == 2
                    && host.getString(R.string.sts_12013).equals(text(host, R.id.tv_personal_user_logo)), "the signed-out guest");
            assertEquals(guest.id, BaseApplication.instance.getCurrentUser().id);
            assertEquals(host.getString(R.string.sts_12013), text(host, R.id.tv_personal_user_logo));
            // the settings page is gone, the Me page shows the guest
            assertFalse(host.getSupportFragmentManager().findFragmentById(R.id.host_container) instanceof SettingFragment);
        } finally {
            server.stop();
        }
    }

    /** Settings, account safe, cancel account, next, confirm: the text of the result panel. */
    private static String cancelAccount(HostActivity host) throws Exception {
        // Each click is followed by an idle, so the next page or dialog exists before it is looked
        // up.
        host.findViewById(R.id.btn_setting_account_safe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.btn_account_safe_user_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(String.valueOf(page), page instanceof UserCancelFragment);
        page.getView().findViewById(R.id.btn_user_cancel_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is looked up in the cancel page's child fragment manager, not the
        // activity's.
        DialogFragment confirm = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("ALERT_USER_CANCEL");
        confirm.getDialog().findViewById(R.id.btn_alert_right).performClick();
        View result = page.getView().findViewById(R.id.container_user_cancel_result);
        // The result panel becomes visible only after the server has answered.
        waitFor(() -> result.getVisibility() == View.VISIBLE, "the result");
        assertEquals(View.VISIBLE, result.getVisibility());
        return ((TextView) page.getView().findViewById(R.id.tv_user_cancel_result)).getText().toString();
    }

    @Test
    public void cancelAccountShowsTheServersAnswer() throws Exception {
        PortalStubServer server = startServer();
        try {
            // a guest has no account to cancel: the server refuses
            BaseApplication.instance.setCurrentUser(storeGuest());
            HostActivity guestHost = openSettings();
            assertEquals(guestHost.getString(R.string.user_cancel_fail), cancelAccount(guestHost));

            // a member's account is cancelled: the success panel, and the account can no longer sign in
            logInAlice();
            HostActivity host = openSettings();
            assertEquals(host.getString(R.string.user_cancel_success), cancelAccount(host));
            // The same credentials are tried again after cancelling, and the stored login result
            // must now carry code 1101 instead of the 1 seen before.
            Pair<String, Map<String, String>> again = ServerCalls.call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
            assertEquals(1101, (int) onDb(db -> ResponseParser.requestLogin(db, again.first, again.second).code));
        } finally {
            server.stop();
        }
    }
}
