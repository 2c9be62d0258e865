/*
 * Checks that the classroom list, opened for a signed-in user with no server to answer, shows the
 * classroom_none message and hides the list. Because the failure arrives asynchronously, the test
 * polls by hand: it idles the main looper and sleeps 25 ms, up to 200 times (about five seconds of
 * sleep at most), until the error view is shown.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.util.FragmentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassroomPageTest {

    @Test
    public void aClassroomListThatCannotLoadShowsTheCodesMessage() throws Exception {
        // Signs in user 4507 before the host activity is built.
        BaseApplication.instance.setCurrentUser(new UserInfo(4507, 1, 1, 0L, 0, "u", "t", "Reader", "reader", "", "", "",
                0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // no server answers here: the request fails
        FragmentUtil.showClassroom(host.getSupportFragmentManager(), "FRAG_CLASSROOM", R.id.host_container);
        View err = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            err = host.findViewById(R.id.tv_classroom_err);
            // Leaves the loop once the error view exists and is visible; otherwise the asserts
            // below see its state after the last pass.
            if (err != null && err.getVisibility() == View.VISIBLE) break;
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, err.getVisibility());
        assertEquals(host.getString(R.string.classroom_none), ((TextView) err).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.rv_classroom).getVisibility());
    }
}
