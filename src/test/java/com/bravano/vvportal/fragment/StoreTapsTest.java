/*
 * Exercises the store screens by simulated taps against a stub server. It covers the Recommended
 * tab's channels and a book's detail page with its price. It also covers retry after going
 * offline, sharing, putting the book on the shelf, search leading to a course page, a category
 * channel from an edited seed, and the channel title bar's buttons and share link. Each test
 * starts from recommendedTab, which signs in, builds the main host and clicks the tab whose text
 * equals the configured name. Views are found by their visible text through shown, and next turns
 * each started intent into a new host.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.touchv.aGM4nb2.R;

/** The store as a signed-in member meets it: the Recommended tab, its title bar, search and the detail pages, by taps. */
@RunWith(RobolectricTestRunner.class)
public class StoreTapsTest {

    /**
     * The category test replaces this server partway through, so stop() stops whichever server is
     * current at the end.
     */
    private PortalStubServer server;

    @Before
    public void start() throws Exception {
        server = ServerCalls.start();
        BaseApplication.instance.learnSwitch = false;
        // The share links the tests expect are built on this base.
        BaseApplication.instance.appInfo.setShareUrl("http://127.0.0.1/share");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen of a signed-in member, on its Recommended tab. */
    private static HostActivity recommendedTab() throws Exception {
        // Signing in happens before the host is built, so the host starts for a member.
        ServerCalls.signIn("alice", "alice-pass");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ViewGroup tabs = host.findViewById(R.id.host_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child is cast to TextView, and the one whose text equals the configured
            // name is clicked; if none matches, no tab is clicked.
            if (AppSettings.getPageRecName().contentEquals(((TextView) tabs.getChildAt(i)).getText())) tabs.getChildAt(i).performClick();
        }
        return host;
    }

    /** Lays the screen out (as a frame would) and finds the shown view with the text. */
    private static View shown(android.app.Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laying out the whole decor view at phone size makes isShown and the list children
        // reflect a real frame before the search.
        root.layout(0, 0, 1080, 1920);
        List<View> found = new ArrayList<>();
        // findViewsWithText matches without regard to case and by containment, so the loop keeps
        // only shown views whose text equals the string exactly.
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        return null;
    }

    /** The list cell (a RecyclerView's child) that holds the view. */
    private static View cell(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Returns the nearest ancestor whose parent is a RecyclerView, which is the list cell
        // itself.
        return v;
    }

    /** The address the open share dialog offers, or null while none is open. */
    private static String sharedUrl(androidx.fragment.app.FragmentActivity activity) {
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("FRAG_VVP_SHARE");
        // Gives null both when the dialog fragment is not added and when its view is not yet
        // created, so callers can poll it.
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.tv_share_url)).getText().toString();
    }

    private static HostActivity2 next(android.app.Activity from) {
        // Pops the oldest recorded started intent, asserts that there is one, and creates, starts
        // and resumes a HostActivity2 from it.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);
        return Robolectric.buildActivity(HostActivity2.class, opened).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the Recommended tab's cell of the book; its detail page opens. */
    private HostActivity2 openFromTab(HostActivity host, String book) throws Exception {
        // The tab's content loads asynchronously, so the test waits until the book's name is
        // shown.
        waitFor(() -> shown(host, book) != null, book);
        // the book's cover and name lie under its button
        ((ViewGroup) shown(host, book).getParent().getParent()).getChildAt(1).performClick();
        return next(host);
    }

    @Test
    public void theRecommendedTabShowsEachChannelsBooksAndACellOpensTheDetailWithItsPrice() throws Exception {
        HostActivity host = recommendedTab();
        // The test waits only for the second channel's book; the first channel's books are then
        // checked without waiting.
        waitFor(() -> shown(host, "Whale Songs") != null, "the second channel's book");
        assertNotNull(shown(host, "The Whale Road"));
        assertNotNull(shown(host, "Coral Garden"));

        HostActivity2 detail = openFromTab(host, "The Whale Road");
        waitFor(() -> "M. Fisher".equals(text(detail, R.id.tv_course_author)), "detail");
        // The price must show the currency sign and two decimals.
        assertEquals("¥12.00", text(detail, R.id.tv_course_cur_price));
    }

    @Test
    public void theDetailPageRetriesSharesAndPutsTheBookOnTheShelf() throws Exception {
        HostActivity host = recommendedTab();
        waitFor(() -> shown(host, "The Whale Road") != null, "book");
        // offline, the page has nothing to show but the retry
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored, and setting null makes the
        // connectivity manager report no active network.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HostActivity2 detail = openFromTab(host, "The Whale Road");
        waitFor(() -> shown(detail, detail.getString(R.string.detail_retry)) != null, "retry");

        // The network comes back before the retry tap, so the reload can reach the stub.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shown(detail, detail.getString(R.string.detail_retry)).performClick();
        waitFor(() -> "M. Fisher".equals(text(detail, R.id.tv_course_author)), "detail");
        // Once a load succeeds, the retry button is hidden again.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_course_retry).getVisibility());

        shown(detail, detail.getString(R.string.title_share)).performClick();
        waitFor(() -> sharedUrl(detail) != null, "share dialog");
        // A book's share link adds path segments to the base set in start().
        assertEquals("http://127.0.0.1/share/org7/b201", sharedUrl(detail));

        shown(detail, detail.getString(R.string.detail_collect)).performClick();
        waitFor(() -> shown(detail, detail.getString(R.string.detail_collected)) != null, "collected");
        // The same toast is expected from the course page's shelf button below.
        assertEquals(detail.getString(R.string.sts_11018), ShadowToast.getTextOfLatestToast());
    }

    /** Search from the channel page's title bar; a tapped result opens. */
    private static HostActivity2 searchAndOpen(HostActivity host, String keyword, String result) throws Exception {
        shown(host, host.getString(R.string.title_search)).performClick();
        HostActivity2 search = next(host);
        EditText input = search.findViewById(R.id.et_search_search);
        input.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key, the only
        // way this test starts a search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(search, result) != null, "result " + result);
        // advanceBy moves Robolectric's fake clock, so the guard sees time passed since the last
        // click without the test sleeping.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the fast-click guard
        cell(shown(search, result)).performClick();
        return next(search);
    }

    @Test
    public void theCoursePagesShelfButtonSaysTheCourseIsOnTheShelf() throws Exception {
        HostActivity2 course = searchAndOpen(recommendedTab(), "whale", "Whale Songs");
        waitFor(() -> "Whale Songs".equals(text(course, R.id.tv_course_detail_book_name)), "course");
        // On the course page, the left action button is the one that puts the course on the shelf.
        course.findViewById(R.id.btn_course_detail_left).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null, "toast");
        assertEquals(course.getString(R.string.sts_11018), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryChannelShowsItsGroupsAndBooksAndABookOpens() throws Exception {
        // a seed whose first channel is a category channel (type 43)
        server.stop();
        // startWithSeed edits the seed JSON before the server serves it, and here it overwrites
        // the first channel's type field.
        server = ServerCalls.startWithSeed(seed -> seed.getAsJsonArray("channels").get(0).getAsJsonObject().addProperty("channel_type_id", 43));

        HostActivity main = recommendedTab();
        // the channel's category, its children and the category's books
        waitFor(() -> shown(main, "Reading") != null && shown(main, "Science") != null && shown(main, "Coral Garden") != null,
                "groups and books");
        // Category books are tapped on their whole list cell, not on the child that openFromTab
        // clicks.
        cell(shown(main, "Coral Garden")).performClick();
        HostActivity2 detail = next(main);
        waitFor(() -> "L. Reef".equals(text(detail, R.id.tv_course_author)), "detail");
    }

    @Test
    public void theChannelTitleBarShowsTheHostsButtonsWithTheirWordsAndShares() throws Exception {
        HostActivity host = recommendedTab();
        waitFor(() -> shown(host, "The Whale Road") != null, "channels");
        View search = shown(host, host.getString(R.string.title_search));
        View share = shown(host, host.getString(R.string.title_share));
        assertNotNull(search);
        assertNotNull(share);
        // None of these title words may appear on a shown view, so shown must give null for each.
        for (int word : new int[]{R.string.title_back, R.string.title_extra, R.string.title_menu}) {
            assertEquals(null, shown(host, host.getString(word)));
        }

        share.performClick();
        waitFor(() -> sharedUrl(host) != null, "share dialog");
        // A channel's share link carries query parameters on the base rather than a book's path
        // segments.
        assertEquals("http://127.0.0.1/share?type=3&id=1", sharedUrl(host));
    }
}
