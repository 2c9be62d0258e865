/*
 * Follows a push from notification to message page against the stub server. The notification's
 * saved content intent starts WelcomeActivity, and the activity it starts next is built as
 * HostActivity. The test then waits for the fragment tagged FRAG_MESSAGE to list more than one
 * row, and checks the pushed title and content in the list's flattened text.
 */
package com.bravano.vvportal.qr;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.touchv.aGM4nb2.R;

/** A push's notification, tapped: the app starts and its host shows the message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    /**
     * Walks the view tree depth-first, appending each TextView's text followed by a newline. Views
     * that are neither text nor group add nothing.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(textOf(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void tappingAPushOpensItsMessage() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            NotificationHelper.createPushTask("{\"body\":{\"custom\":{\"title\":\"New series\",\"content\":\"Ocean Readers is now on the shelf.\"}}}");
            NotificationManager manager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), "the notification");
            Notification notification = shadowOf(manager).getAllNotifications().get(0);

            // Building with the saved intent hands the push's extras to the launcher as a tap
            // would.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
            // peekNextStartedActivity does not consume the intent; getNextStartedActivity on the
            // next line does.
            waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, "the started host");
            HostActivity host = Robolectric.buildActivity(HostActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
            // A one-element array lets the wait lambda hand the found list out, since a lambda
            // cannot assign a local.
            RecyclerView[] rv = new RecyclerView[1];
            waitFor(() -> {
                Fragment page = host.getSupportFragmentManager().findFragmentByTag("FRAG_MESSAGE");
                rv[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv_personal_page);
                return rv[0] != null && rv[0].getAdapter().getItemCount() > 1;
            }, "the message page");
            rv[0].measure(0, 0);
            rv[0].layout(0, 0, 1000, 4000);
            // Title and content must appear as consecutive lines, so they have to sit in adjacent
            // TextViews in that order.
            assertTrue(textOf(rv[0]), textOf(rv[0]).contains("New series\nOcean Readers is now on the shelf.\n"));
        } finally {
            server.stop();
        }
    }
}
