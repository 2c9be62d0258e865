/*
 * Robolectric tests that open pages from the Me tab's buttons against a signed-in stub server and
 * compare the rows shown with the server's seed data. meTab and tap are static so MeChildPagesTest
 * can reuse them. meTab puts buttons on the shared app info and shows the last tab; tap clears
 * both click guards, clicks and drains the main looper. rowsOf and textOf turn a page's laid-out
 * list into one string per row.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "Me" tab's buttons open the pages that show what the server holds for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MePagesTest {

    private PortalStubServer server;

    @Before
    public void signIn() throws Exception {
        server = ServerCalls.startSignedIn("alice", "alice-pass");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A host on its "Me" tab with the server's buttons of these types. */
    static HostActivity meTab(int... buttonTypes) {
        ArrayList<AppInfoRespBean.PersonalBtnBean> buttons = new ArrayList<>();
        for (int type : buttonTypes) {
            AppInfoRespBean.PersonalBtnBean b = new AppInfoRespBean.PersonalBtnBean();
            b.type = type;
            buttons.add(b);
        }
        // These fields live on the application instance, so each host built afterwards reads them.
        // rechargeState and vipStatus are 1 for every host, as the VIP center case below needs its
        // button shown.
        BaseApplication.instance.appInfo.personalButtons = buttons;
        BaseApplication.instance.appInfo.rechargeState = 1;
        BaseApplication.instance.appInfo.vipStatus = 1;
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        LinearLayout tabs = host.findViewById(R.id.host_tabs);
        // The Me tab is the last child of the tab row. Idling the main looper lets its page finish
        // showing before the host is returned.
        host.selectTab(tabs.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps the view past the fast-click guard, whatever clock earlier taps were on. */
    public static void tap(View view) throws Exception {
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is static, so it keeps the value an earlier tap in the same process left.
        // -1,000,000 puts the last click far below any clock reading.
        last.setLong(null, -1_000_000L);
        // ButterKnife's click guard, which a page an earlier test left may hold shut
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the page (its tag) shows; none while it is not up. */
    private static List<String> rowsOf(HostActivity host, String tag) {
        List<String> rows = new ArrayList<>();
        Fragment page = host.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing page, a page with no view yet, or a list with no adapter all yield an empty
        // list instead of an exception, so waitFor can keep checking while the page loads.
        RecyclerView rv = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv_personal_page);
        if (rv == null || rv.getAdapter() == null) return rows;
        rv.measure(0, 0);
        // The RecyclerView has no children until it is laid out. Bounds of 1000 by 4000 bind the
        // rows that fit.
        rv.layout(0, 0, 1000, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(textOf(rv.getChildAt(i)));
        }
        return rows;
    }

    /** A row's texts, one a line (a message row: its title, then its text). */
    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        // Children are walked depth-first, and empty texts are skipped so blank views add no empty
        // lines. A row with a title TextView and a body TextView gives "title\nbody".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = textOf(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) sb.append(sb.length() > 0 ? "\n" : "").append(text);
        }
        return sb.toString();
    }

    @Test
    public void eachButtonOpensItsPageWithTheServersData() throws Exception {
        // button type, the page it opens, the rows the seed gives alice
        Object[][] cases = {
                {1, "FRAG_MESSAGE", "Welcome\nWelcome to the Riverside library.", "New series\nOcean Readers is now on the shelf."},
                {3, "FRAG_RECHARGE", "6 Coins", "30 Coins"},
                {5, "FRAG_PROMO", "Balance: 1.50", "Total rebate: 2.50", "Total cashed: 1.00"},
                {6, "FRAG_SERVICE", "Help desk\nMon-Fri 9-17, +1 555 0100"},
                {9, "FRAG_FAVORITE", "Item 811, added 2026-01-01"},
                {0, "FRAG_VIP", "Month card\nEvery book for 30 days"},
        };
        for (Object[] c : cases) {
            HostActivity host = meTab(1, 3, 5, 6, 9);
            // Type 0 stands for the VIP center button, which sits outside the button row. Every
            // other type is found by its tag in the row.
            View button = (int) c[0] == 0 ? host.findViewById(R.id.btn_personal_vip_center)
                    : host.findViewById(R.id.group_personal_btn).findViewWithTag(c[0]);
            tap(button);
            // Elements from index 2 on are the expected rows. containsAll passes whatever their
            // order and despite extra rows.
            List<Object> expected = Arrays.asList(c).subList(2, c.length);
            waitFor(() -> rowsOf(host, (String) c[1]).containsAll(expected), c[1] + " rows " + expected);
        }
    }

    @Test
    public void theActivatePageTakesTheServersCodeOnce() throws Exception {
        HostActivity host = meTab(4);
        tap(host.findViewById(R.id.group_personal_btn).findViewWithTag(4));
        TextView result = host.findViewById(R.id.tv_activate_result);
        EditText code = host.findViewById(R.id.et_activate_code);
        // Pairs of code and expected message: the same code twice, accepted the first time and
        // refused the second.
        String[] expected = {"RIVER-7Q2X", host.getString(R.string.activate_ok), "RIVER-7Q2X", host.getString(R.string.activate_fail)};
        for (int i = 0; i < expected.length; i += 2) {
            // Clearing the result first makes waitFor see the answer to this attempt, not the text
            // left by the previous one.
            result.setText("");
            code.setText(expected[i]);
            host.findViewById(R.id.btn_activate).performClick();
            waitFor(() -> result.getText().length() > 0, "the result");
            assertEquals(expected[i + 1], result.getText().toString());
        }
    }
}
