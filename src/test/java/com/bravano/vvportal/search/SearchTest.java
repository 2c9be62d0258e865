/*
 * Opens the search page the way the tabbed host does: HostActivity.openSearch starts an activity,
 * and the test takes that intent and builds HostActivity2 from it. Each test drives the search box
 * against PortalStubServer with IME_ACTION_SEARCH. An empty box shows the sts_19004 toast. "whale"
 * fills the result count and the list with two books. On opening, the hot keywords and a history
 * entry seeded beforehand appear, and the clear button empties the history both on screen and in
 * storage.
 */
package com.bravano.vvportal.search;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.database.dao.UserSession;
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

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private PortalStubServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalStubServer.start();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The search page as the host opens it. */
    private static HostActivity2 openSearch() {
        HostActivity tabs = Robolectric.buildActivity(HostActivity.class).setup().get();
        tabs.openSearch();
        // openSearch does not start the page itself in Robolectric; the started intent is captured
        // so the test can build the page with the same extras.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        return Robolectric.buildActivity(HostActivity2.class, intent).setup().get();
    }

    @Test
    public void anEmptyKeywordShowsTheMessage() {
        HostActivity2 host = openSearch();
        EditText input = host.findViewById(R.id.et_search_search);
        // onEditorAction simulates the keyboard's search key without a real input method.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(host.getString(R.string.sts_19004), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeywordListsTheMatchingBooksWithTheirCount() throws Exception {
        HostActivity2 host = openSearch();
        EditText input = host.findViewById(R.id.et_search_search);
        input.setText("whale");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results arrive asynchronously from the stub, so the test waits until the count view
        // exists and holds text.
        waitFor(() -> host.findViewById(R.id.tv_search_result_count) != null
                && ((TextView) host.findViewById(R.id.tv_search_result_count)).length() > 0, "the result count");

        // The count text is sts_19016 formatted with 2, and the list adapter holds the same two
        // books.
        assertEquals(host.getString(R.string.sts_19016, 2), ((TextView) host.findViewById(R.id.tv_search_result_count)).getText().toString());
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.rv_search_result)).getAdapter().getItemCount());
    }

    @Test
    public void hotKeywordsAndTheHistoryShowAndTheHistoryClears() throws Exception {
        // The history entry is stored before the page opens, so the page finds it when it loads.
        UserSession.addSearchHistory("coral");
        HostActivity2 host = openSearch();
        ViewGroup keywords = host.findViewById(R.id.ll_search_primary_key_word);
        ViewGroup history = host.findViewById(R.id.ll_search_primary_last_search);
        waitFor(() -> keywords.getChildCount() > 0 && history.getChildCount() > 0, "keywords and history");

        TextView first = keywords.getChildAt(0).findViewById(R.id.tv_search_keyword);
        assertEquals("whale", first.getText().toString());
        assertEquals("coral", ((TextView) history.getChildAt(0).findViewById(R.id.tv_search_record)).getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofDays(1)); // past the fast-click guard, whatever clicked before
        host.findViewById(R.id.tv_search_clear).performClick();
        assertEquals(0, history.getChildCount());
        // Checks the stored records as well as the views, on a connection opened here and closed
        // right after.
        assertEquals(0, com.bravano.vvportal.database.dao2.CourseCardRepository.getInstance()
                .getSearchRecords(com.bravano.vvportal.database.helper.connection.DatabaseManager.getInstance().openDatabase()).size());
        com.bravano.vvportal.database.helper.connection.DatabaseManager.getInstance().closeDatabase();
    }
}
