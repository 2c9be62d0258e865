/*
 * Drives the dictionary build end to end. A local server seeded with app type 5 answers the
 * welcome screen, the host then opens on its Me tab, and the test checks where its dictionary
 * buttons lead: the report, manual, font, feedback and about pages. Each test starts from cleared
 * prefs, reset buses and plain HTTP. Every activity opened through open() is recorded, so
 * stopServer can tear it down before stopping the server. The Me buttons are found by their tags
 * -6, -7 and -8 in the personal button group.
 */
package com.bravano.vvportal.dict;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.personal.MePagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import cn.touchv.aGM4nb2.R;

/** The dictionary build (the server's app type 5), from the start to the Me tab's dictionary buttons and their pages. */
@RunWith(RobolectricTestRunner.class)
public class DictBuildTest {

    private PortalStubServer server;
    /** The screens a test opened, closed after it so that their pages hear no later test's broadcasts. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so the returned
        // screen is ready for views and taps.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The stand-in's app info names app type 5; the first guest (900) has a dictionary report. */
    @Before
    public void startServer() throws Exception {
        // Clears state that earlier tests may have left, namely the event buses, the saved
        // settings and the request TLS setting, and turns HTTPS off so requests go out as plain
        // HTTP.
        FreshBuses.reset();
        AppSettings.prefs.edit().clear().commit();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        server = ServerCalls.startWithSeed(seed -> {
            seed.getAsJsonObject("app").addProperty("app_type_id", 5);
            seed.getAsJsonArray("dict_reports").get(0).getAsJsonObject().addProperty("student", "900");
        });
    }

    @After
    public void stopServer() {
        // Tears each screen down in pause, stop, destroy order; a screen that is already finished
        // throws and is skipped.
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        server.stop();
    }

    /** The start (WelcomeActivity) to the host it opens, on its Me tab. */
    private static HostActivity startOnMeTab() throws Exception {
        // Drains intents queued by earlier tests, so the wait below sees only this test's start.
        while (shadowOf(BaseApplication.instance).getNextStartedActivity() != null) {
            // an earlier test's pages
        }
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        Intent[] next = new Intent[1];
        // Polls until the welcome screen has asked for the host and both the app info time and the
        // current user are set, keeping that intent to open by hand.
        waitFor(() -> {
            Intent started = shadowOf(welcome).getNextStartedActivity();
            if (started != null && HostActivity.class.getName().equals(started.getComponent().getClassName())) next[0] = started;
            // this start's own app info fetched (an earlier test's welcome screen may answer too)
            return next[0] != null && AppSettings.getGetAppInfoTime() > 0 && BaseApplication.instance.getCurrentUser() != null;
        }, "the host");
        HostActivity host = open(HostActivity.class, next[0]);
        LinearLayout tabs = host.findViewById(R.id.host_tabs);
        // The Me tab is the last child of the tab strip; idling the main looper lets the tab
        // switch and the work it posts finish.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static View meButton(HostActivity host, int type) {
        // The buttons carry their type as an Integer tag, and findViewWithTag compares tags with
        // equals, so the boxed int matches.
        return ((ViewGroup) host.findViewById(R.id.group_personal_btn)).findViewWithTag(type);
    }

    /**
     * Concatenates the text of every TextView under a view, depth first, while other leaf views
     * add nothing.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void appTypeFiveShowsTheDictionaryButtonsOnTheMeTab() throws Exception {
        HostActivity host = startOnMeTab();
        // The app config's role is expected to stay at Integer.MIN_VALUE in this build.
        assertEquals(Integer.MIN_VALUE, BaseApplication.instance.appConfig.role);
        assertEquals("Study report", textOf(meButton(host, -6)));
        assertEquals("User manual", textOf(meButton(host, -7)));
        assertEquals("About the dictionary", textOf(meButton(host, -8)));
    }

    @Test
    public void theStudyReportButtonShowsTheMembersReport() throws Exception {
        HostActivity host = startOnMeTab();
        tap(meButton(host, -6));
        // Robolectric records the started intent instead of launching it, so the DictActivity is
        // opened by hand from that intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        DictActivity dict = open(DictActivity.class, started);
        waitFor(() -> {
            ViewGroup web = dict.findViewById(R.id.container_web_view);
            if (web == null || web.getChildCount() == 0) return false;
            // Checks the last web view added, since the container may hold earlier ones, and waits
            // until its loaded HTML contains the seeded report's "12 words".
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) web.getChildAt(web.getChildCount() - 1)).getLastLoadDataWithBaseURL();
            return shown != null && shown.data.contains("12 words");
        }, "the dictionary page");
    }

    @Test
    public void theManualLeadsToTheFontAndFeedbackPagesAndAboutShowsTheVersion() throws Exception {
        HostActivity host = startOnMeTab();
        tap(meButton(host, -7));
        // The manual's help text sits in the same parent view as the font button.
        assertTrue(textOf((View) host.findViewById(R.id.btn_dict_font).getParent()).contains(host.getString(R.string.dict_help_text)));

        tap(host.findViewById(R.id.btn_dict_font));
        View small = host.findViewById(R.id.btn_dict_font_small);
        View large = host.findViewById(R.id.btn_dict_font_large);
        tap(small);
        assertTrue(small.isSelected());
        tap(large);
        // The font sizes act as a single choice, so selecting large deselects small.
        assertTrue(large.isSelected() && !small.isSelected());

        tap(host.findViewById(R.id.btn_dict_feedback));
        ViewGroup feedback = host.findViewById(R.id.container_dict_web);
        // Feedback loads a URL into the first web view of its container, and only its path is
        // checked.
        assertTrue(shadowOf((WebView) feedback.getChildAt(0)).getLastLoadedUrl().contains("/app/dm/fbFA/"));

        tap(meButton(host, -8));
        // About opens a second DictActivity from the host's next started intent.
        DictActivity about = open(DictActivity.class, shadowOf(host).getNextStartedActivity());
        TextView version = about.findViewById(R.id.tv_dict_about_version);
        assertNotNull(version);
        assertTrue(version.getText().toString().startsWith("Dictionary version"));
    }
}
