/*
 * Signs alice in by setting a UserInfo directly, opens HostActivity's learn tab, and checks that
 * the classes and trainings the PortalStubServer returns fill rv_training_more. After a training's
 * tap, it switches the current user to bob and asks TrainingViewModel to reload, as a
 * pull-to-refresh does, expecting one class. Each wait uses waitFor polling, since the data
 * arrives asynchronously.
 */
package com.bravano.vvportal.training;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import cn.touchv.aGM4nb2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassroomNewFragmentTest {

    @Test
    public void classesAndTrainingsLoadAndReloadOnPull() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            // server.signInElsewhere("alice") supplies the seventh constructor value, so the user
            // holds what the server issued for alice without a login through the UI.
            UserInfo alice = new UserInfo(101, 1, 1, 0L, 0, "u101", server.signInElsewhere("alice"), "Alice", "alice", "", "", "",
                    0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
            BaseApplication.instance.setCurrentUser(alice);
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
            LinearLayout tabs = activity.findViewById(R.id.host_tabs);
            // performClick on the second-last child of host_tabs fires its click listener
            // directly.
            tabs.getChildAt(tabs.getChildCount() - 2).performClick(); // the learn tab, before "Me"
            assertEquals(AppSettings.getPageLearnName(), ((TextView) activity.findViewById(R.id.pft_training_more)
                    .findViewById(R.id.tv_ptf_title)).getText().toString());
            RecyclerView rv = activity.findViewById(R.id.rv_training_more);
            waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2, "two classes");
            // The RecyclerView needs a measure and layout pass before it creates child views;
            // without them getChildAt returns null.
            rv.measure(0, 0);
            rv.layout(0, 0, 480, 1600);
            assertEquals("Ocean class", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_class_data_name)).getText().toString());
            LinearLayout courses = rv.getChildAt(0).findViewById(R.id.group_classroom_course);
            assertEquals("Whale week", ((TextView) courses.getChildAt(0).findViewById(R.id.tv_class_data_course_name)).getText().toString());
            // a training's tap opens its course's detail
            courses.getChildAt(0).performClick();
            // 201 is the course of the tapped training; -1 is only the fallback when the extra is
            // missing.
            assertEquals(201, shadowOf(activity).getNextStartedActivity().getIntExtra(HostActivity2.KEY_BOOK_ID, -1));

            // pull-to-refresh asks again, now for a user in one class only
            BaseApplication.instance.setCurrentUser(new UserInfo(102, 1, 1, 0L, 0, "u102", server.signInElsewhere("bob"), "Bob", "bob", "", "", "",
                    0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
            // ViewModelProvider(activity) returns the TrainingViewModel stored for that activity.
            // The drop to one item shows that the list follows this reload.
            new ViewModelProvider(activity).get(TrainingViewModel.class).loadClassrooms(true);
            waitFor(() -> rv.getAdapter().getItemCount() == 1, "one class");
            assertEquals(1, rv.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }
}
