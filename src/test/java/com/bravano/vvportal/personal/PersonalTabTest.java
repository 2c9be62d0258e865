/*
 * Robolectric tests of the Me tab's header, button row and pull-to-refresh. The first three set
 * app info and a hand-built UserInfo, then check what the tab shows. The last two start a stub
 * server: one goes through WelcomeActivity so the buttons come from the server's app info, and the
 * other pulls the tab's SmartRefreshLayout online and then offline. Helpers build users and app
 * info, wait by stepping the main looper, and script a drag gesture.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.stub.PortalStubServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.personal.view.PersonalButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    private static UserInfo user(int type, double balance, int vipType, long vipEnd) {
        // Every user has id 4307, and only type, balance, VIP type and VIP end vary. The argument
        // before vipEnd is 1 only when an end time is given.
        return new UserInfo(4307, type, 1, 0L, balance, "u4307", "t", "Reader", "reader", "", "", "",
                0, 1, 0L, 0, "", vipType, vipEnd == 0 ? 0L : 1L, vipEnd, "", 0L);
    }

    private static void appInfo(int... buttonTypes) {
        ArrayList<AppInfoRespBean.PersonalBtnBean> buttons = new ArrayList<>();
        for (int type : buttonTypes) {
            AppInfoRespBean.PersonalBtnBean b = new AppInfoRespBean.PersonalBtnBean();
            b.type = type;
            buttons.add(b);
        }
        BaseApplication.instance.appInfo.personalButtons = buttons;
        BaseApplication.instance.appInfo.rechargeState = 1;
        BaseApplication.instance.appInfo.vipStatus = 1;
        // The coin name "coins" is what the recharge button's balance text is checked for.
        BaseApplication.instance.appInfo.coinName = "coins";
    }

    private static String text(HostActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabShowsTheUserBalanceVipLabelAndTheServerButtons() {
        appInfo(1, 3, 23, 99, 19);
        BaseApplication.instance.setCurrentUser(user(1, 12.5, 0, 0L));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(host.getString(R.string.sts_15023), ((TextView) ((LinearLayout) host.findViewById(R.id.host_tabs)).getChildAt(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1)).getText().toString());
        assertEquals("Reader", text(host, R.id.tv_personal_user_logo));
        assertEquals(host.getString(R.string.vip_label_join), text(host, R.id.tv_personal_vip_label));
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_personal_vip_center).getVisibility());
        // message, recharge, bookcase, read record; the unknown type 99 is skipped
        LinearLayout buttons = host.findViewById(R.id.group_personal_btn);
        assertEquals(4, buttons.getChildCount());
        String balance = ((TextView) buttons.getChildAt(1).findViewById(R.id.tv_personal_btn)).getText().toString();
        // A balance of 12.5 must show as 12.50, two decimals, with the coin name on the second
        // button, the one for type 3.
        assertTrue(balance, balance.contains("12.50") && balance.contains("coins"));
        assertEquals(host.getString(R.string.my_book_case2),
                ((TextView) buttons.getChildAt(2).findViewById(R.id.tv_personal_btn)).getText().toString());
        assertTrue(buttons.getChildAt(0) instanceof PersonalButton);
    }

    @Test
    public void aVipMemberSeesTheRenewLabelAndItsTerm() {
        appInfo(2);
        // The end is in seconds: current milliseconds divided by 1000, plus 86400 times 30. That
        // is 2,592,000 seconds, or 30 days ahead.
        long end = System.currentTimeMillis() / 1000 + 86400 * 30;
        BaseApplication.instance.setCurrentUser(user(1, 0, 1, end));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.vip_label_renew), text(host, R.id.tv_personal_vip_label));
        // A user with VIP type 1 and a future end gets the renew label and the VIP mark beside the
        // name.
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_personal_user_logo_vip).getVisibility());
    }

    @Test
    public void aGuestsHeaderTapOpensTheLoginPage() throws Exception {
        appInfo(2);
        BaseApplication.instance.setCurrentUser(user(2, 0, 0, 0L));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        // A user of type 2 gets the guest string in the header instead of a nickname.
        assertEquals(host.getString(R.string.sts_12013), text(host, R.id.tv_personal_user_logo));

        // past the fast-click guard, whatever clock earlier tests clicked on
        java.lang.reflect.Field last = com.bravano.vvportal.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
        host.findViewById(R.id.btn_personal_user_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(String.valueOf(page), page instanceof LoginFragment);
    }

    private static void settle(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds, each moving looper time by 50 ms and real time by 25 ms. After about
        // 10 real seconds and 20 looper seconds it gives up without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** A finger drags the page down from its top and lets go. */
    static void pull(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 5, 0));
        // Eighteen moves, from y 25 to 365 in steps of 20, each 16 ms after the last with the
        // looper advanced to match. Together they give a 360-pixel drag from the down point at y
        // 5.
        for (int y = 25; y <= 365; y += 20) {
            t += 16;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The release lands where the last move ended, so the layout sees the full distance when
        // the finger lifts.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16, android.view.MotionEvent.ACTION_UP, 100, 365, 0));
    }

    private static HostActivity meTab(Intent intent) {
        // Built from an intent so the intent WelcomeActivity started can be replayed into the
        // host.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theStartedAppShowsTheButtonsOfTheServersAppInfo() throws Exception {
        FreshBuses.reset();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        AppSettings.setNotVersion22(false);
        AppSettings.setGetAppInfoTime(0);
        // Buttons and VIP status are cleared first, so whatever the host shows afterwards comes
        // from what the started app loaded.
        BaseApplication.instance.appInfo.personalButtons = null;
        BaseApplication.instance.appInfo.vipStatus = 0;
        PortalStubServer server = PortalStubServer.start();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // settle stops once WelcomeActivity has started its next activity. The one-element
            // array carries that intent out of the lambda, which cannot assign to a local.
            settle(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
            HostActivity host = meTab(next[0]);

            // seed: message, purchase, read record, bookcase, my class; VIP on
            LinearLayout buttons = host.findViewById(R.id.group_personal_btn);
            // The seed's five buttons appear in server order, and indexes 2 and 4 are checked by
            // label.
            assertEquals(5, buttons.getChildCount());
            assertEquals(host.getString(R.string.read_record),
                    ((TextView) buttons.getChildAt(2).findViewById(R.id.tv_personal_btn)).getText().toString());
            assertEquals(host.getString(R.string.my_class),
                    ((TextView) buttons.getChildAt(4).findViewById(R.id.tv_personal_btn)).getText().toString());
            assertEquals(View.VISIBLE, host.findViewById(R.id.btn_personal_vip_center).getVisibility());
            assertEquals("http://127.0.0.1/studyPoint", BaseApplication.instance.appInfo.studyPointUrl);
            // The same start also fills the study point URL and enables teach class in the app
            // config.
            assertTrue(BaseApplication.instance.appConfig.isTeachClassEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pullToRefreshReloadsTheUserAndOfflineStopsTheSpinner() throws Exception {
        FreshBuses.reset();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        appInfo(2);
        PortalStubServer server = PortalStubServer.start();
        try {
            ServerCalls.signIn("alice", "alice-pass");
            HostActivity host = meTab(new Intent());
            SmartRefreshLayout srl = host.findViewById(R.id.srl_personal);
            // settle runs until the tab shows the signed-in user's nickname from the server.
            settle(() -> "Alice".equals(text(host, R.id.tv_personal_user_logo)));
            // whatever the opening of the tab asked for has come back
            Thread.sleep(500);
            // These fixed waits let replies to the tab's opening requests land now. Otherwise a
            // late reply could restore the name after the stale value is set and make the pull
            // look effective.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // the name shown is stale; the pull asks the server again
            BaseApplication.instance.getCurrentUser().nickname = "Stale";
            pull(srl);
            assertTrue(String.valueOf(srl.getState()), srl.getState().isOpening || srl.getState() == RefreshState.RefreshReleased);
            // The wait ends only when the spinner is back to None and the nickname is restored,
            // both by the pull's reply.
            settle(() -> srl.getState() == RefreshState.None && "Alice".equals(BaseApplication.instance.getCurrentUser().nickname));
            assertEquals("Alice", BaseApplication.instance.getCurrentUser().nickname);
            assertEquals("Alice", text(host, R.id.tv_personal_user_logo));
            assertEquals(RefreshState.None, srl.getState());

            // offline: no request, the spinner stops
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            // A nickname that survives the offline pull shows that no reply replaced the user.
            BaseApplication.instance.getCurrentUser().nickname = "Offline";
            pull(srl);
            assertTrue(String.valueOf(srl.getState()), srl.getState().isOpening || srl.getState() == RefreshState.RefreshReleased);
            // without the stop the spinner would stay in Refreshing
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(RefreshState.None, srl.getState());
            assertEquals("Offline", BaseApplication.instance.getCurrentUser().nickname);
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running into
            // the next test.
            server.stop();
        }
    }
}
