/*
 * Robolectric test of the my-class page reached from the Me tab, run against a stub server with no
 * prior sign-in. Setup gives the app info a single button of type 22 and sets teachClassStatus to
 * 1. signIn then puts a user, carrying a token the server issues, and an organisation on the
 * application instance. One test walks four cases in order: a teacher's list, a refused reload, a
 * member with no classes, and an offline open, each on a freshly built host.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** My class, opened from the Me page's button: the classes the member teaches in the chosen organisation. */
@RunWith(RobolectricTestRunner.class)
public class MyClassPageTest {

    private PortalStubServer server;

    @Before
    public void startServer() throws Exception {
        // Application-wide settings are set here before the server starts, since the application
        // instance outlives a single test.
        FreshBuses.reset();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        ArrayList<AppInfoRespBean.PersonalBtnBean> buttons = new ArrayList<>();
        AppInfoRespBean.PersonalBtnBean myClass = new AppInfoRespBean.PersonalBtnBean();
        myClass.type = 22;
        buttons.add(myClass);
        BaseApplication.instance.appInfo.personalButtons = buttons;
        BaseApplication.instance.appConfig.teachClassStatus = 1;
        server = PortalStubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The organisation is cleared so a later test does not inherit the one signIn set.
        BaseApplication.instance.setCurrentOrg(null);
    }

    private void signIn(int id, String account, String name, int enterpriseId) {
        BaseApplication.instance.setCurrentUser(new UserInfo(id, 1, 1, 0L, 0, "u" + id, server.signIn(account), name, account,
                "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // Gson parses the organisation from JSON, so only enterprise_id is filled in, e.g.
        // {"enterprise_id":7}.
        BaseApplication.instance.setCurrentOrg(new Gson().fromJson("{\"enterprise_id\":" + enterpriseId + "}", OrgBean.class));
    }

    /** The Me tab's "my class" button opens the page; its list once the answer is in. */
    private static RecyclerView openMyClass(HostActivity host) throws Exception {
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field last = com.bravano.vvportal.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
        LinearLayout buttons = host.findViewById(R.id.group_personal_btn);
        // With only the type-22 button configured, it is the row's first child. The label check
        // fails before the click if the row holds anything else.
        assertEquals(host.getString(R.string.my_class), ((TextView) buttons.getChildAt(0).findViewById(R.id.tv_personal_btn)).getText().toString());
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.host_container);
        // The page replaces the host container's fragment. String.valueOf(page) names whatever was
        // there instead when the check fails.
        assertTrue(String.valueOf(page), page instanceof MyClassFragment);
        return page.getView().findViewById(R.id.rv_my_class);
    }

    @Test
    public void myClassListsTheTaughtClassesEmptyAndErrorKeepTheListOfflineToasts() throws Exception {
        // a teacher of the organisation: its class
        signIn(101, "alice", "Alice", 7);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecyclerView rows = openMyClass(host);
        waitFor(() -> rows.getAdapter().getItemCount() > 0, "the class rows");
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // User 101 in organisation 7 gets exactly one class row.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Tide tables", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_teach_class_name)).getText().toString());

        // the server refuses (not a member of that organisation): the spinner stops, the rows shown stay
        BaseApplication.instance.setCurrentOrg(new Gson().fromJson("{\"enterprise_id\":99}", OrgBean.class));
        SmartRefreshLayout srl = host.findViewById(R.id.srl_my_class);
        PersonalTabTest.pull(srl);
        // Right after the drag, the layout is either opening or released, which shows the pull was
        // taken.
        assertTrue(String.valueOf(srl.getState()), srl.getState().isOpening || srl.getState() == RefreshState.RefreshReleased);
        // the spinner's closing runs on the looper's clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return srl.getState() == RefreshState.None;
        }, "the refresh's end");
        // The count stays 1 after the refused reload, so an error keeps the earlier rows in place.
        assertEquals(1, rows.getAdapter().getItemCount());

        // a member who teaches nothing there: an empty list
        signIn(102, "bob", "Bob", 8);
        HostActivity bobsHost = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecyclerView bobsRows = openMyClass(bobsHost);
        // No row will ever arrive to wait for, so the request gets fixed time instead. The looper
        // gets two seconds, the background reply gets half a second of real time, and a final idle
        // runs whatever it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bobsRows.getAdapter().getItemCount());

        // offline: no request, the network error toast
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow ConnectivityManager's active network makes the app see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        HostActivity offline = Robolectric.buildActivity(HostActivity.class).setup().get();
        openMyClass(offline);
        // The toast is read right after openMyClass, whose looper idle is the only wait. It must
        // therefore be posted by the time the page opens.
        assertEquals(offline.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
    }
}
