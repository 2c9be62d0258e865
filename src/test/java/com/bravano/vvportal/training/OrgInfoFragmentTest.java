/*
 * Loads alice's organisations from the PortalStubServer into BaseApplication's org list and stops
 * the server. It then shows OrgInfoFragment in a plain AppCompatActivity and checks its list and
 * its select mode. The fragment works only from the loaded list, because the server is already
 * down when it is shown. In select mode a row tap only marks a choice. The action button's second
 * tap makes that organisation current and restores the button's org_select text.
 */
package com.bravano.vvportal.training;

import static com.bravano.vvportal.personal.MePagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import cn.touchv.aGM4nb2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class OrgInfoFragmentTest {

    @Test
    public void theServersOrgListShowsAndSelectModeMakesTheChosenOneCurrent() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "u101", server.signInElsewhere("alice"), "Alice", "alice",
                    "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
            // Clearing the current org first lets the final check see that only the confirmed
            // choice set it.
            BaseApplication.instance.setCurrentOrg(null);
            // Polls up to 200 times with 25 ms sleeps until the org list LiveData holds a value,
            // idling the main looper so that posted results are delivered.
            for (int i = 0; i < 200 && BaseApplication.instance.getOrgList().getValue() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist once the call returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, OrgInfoFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = activity.findViewById(R.id.rv_org_info);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Lending/Youth", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_org_info_dep)).getText().toString());

        TextView action = activity.findViewById(R.id.btn_org_info_action);
        tap(action);
        assertEquals(activity.getString(R.string.sts_14030), action.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Laying out again after the idle makes the rows bound in select mode exist before the
        // second row is clicked.
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(1).performClick();
        // In select mode the row click alone must leave the current org unset.
        assertNull(BaseApplication.instance.getCurrentOrg());
        shadowOf(Looper.getMainLooper()).idle();
        tap(action);
        // 8 is the enterprise id of the second row, the one that was clicked.
        assertEquals(8, BaseApplication.instance.getCurrentOrg().getEnterpriseId());
        assertEquals(activity.getString(R.string.org_select), action.getText().toString());
    }
}
