/*
 * Runs login, user info, logout, forced sign-out, page data and search against PortalStubServer.
 * ApiRequests fetches each answer through ServerCalls.call, then ResponseParser or a bookopen
 * worker processes it. Steps that write to the database run through onDb on dbExecutor. Steps that
 * report by local broadcast run through awaitBroadcast, which registers for the candidate success
 * and fail actions before starting the job and returns the action it received. The server is
 * started fresh before each test and stopped after.
 */
package com.bravano.vvportal.response2;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bravano.vvportal.ServerCalls.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.PageDataWorker;
import com.bravano.vvportal.bookopen.UserInfoWorker;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The server jobs through ApiRequests and ResponseParser (and the bookopen workers that join them). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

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

    // the first of the actions broadcast while the job runs
    private static String awaitBroadcast(Runnable job, String... actions) throws Exception {
        // A one-slot array lets the receiver hand the action back to this method; each broadcast
        // received overwrites it.
        Object[] done = new Object[1];
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = intent.getAction();
            }
        };
        // Registering before job.run means a broadcast sent during the job itself is not missed.
        BroadcastHelper.registerReceiver(receiver, filter);
        job.run();
        // Blocks until an action has been stored; the unregister below is reached only once that
        // happens.
        waitFor(() -> done[0] != null, "a broadcast");
        BroadcastHelper.unregisterReceiver(receiver);
        return (String) done[0];
    }

    interface DbJob<T> {
        T run(DbConnection db) throws Exception;
    }

    // parsing stores through Room, which refuses the main thread: run it where the app does, off it
    private static <T> T onDb(DbJob<T> job) throws Exception {
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                return job.run(db);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    /**
     * Returns the parser's ApiResult for the test to check: here a wrong password gives code 1102
     * and the right one gives 1.
     */
    private static ApiResult login(String account, String password) throws Exception {
        Pair<String, Map<String, String>> answer = call(cb -> ApiRequests.login("t", account, password, "", cb));
        return onDb(db -> ResponseParser.requestLogin(db, answer.first, answer.second));
    }

    /**
     * Runs a query expected to return a single number on the database executor; it reads the first
     * column of the first row and releases the cursor through the connection.
     */
    private static int count(String sql) throws Exception {
        return onDb(db -> {
            Cursor c = db.rawQuery(sql, null);
            c.moveToNext();
            int n = c.getInt(0);
            db.closeCursor(c);
            return n;
        });
    }

    @Test
    public void loginWrongAndGoodPasswordUserInfoAndLogout() throws Exception {
        assertEquals(1102, login("alice", "nope").code);
        assertEquals(1, login("alice", "alice-pass").code);
        // A successful login sets the current user on the application, which is how the id is
        // checked without another request.
        UserInfo alice = BaseApplication.instance.getCurrentUser();
        assertEquals(101, alice.id);

        Pair<String, Map<String, String>> info = call(cb -> ApiRequests.getUserInfo("t", cb));
        assertEquals("Alice", onDb(db -> ResponseParser.parseUserInfo(db, info.first, info.second)).nickname);

        Pair<String, Map<String, String>> out = call(cb -> ApiRequests.logout("t", cb));
        // The worker reports the logout outcome only by broadcast, so both the success and fail
        // actions are listened for.
        assertEquals("setting_logout_success", awaitBroadcast(() -> UserInfoWorker.requestLogout(out.first, out.second),
                "setting_logout_success", "setting_logout_fail"));
        // After logout, the login slot at index 0 of the stored members is empty.
        assertNull(onDb(db -> LocalDataStore.getInstance().getLoginAndVisitorMembers(db)[0]));
    }

    @Test
    public void kickedOutStatusWipesTheLocalLogin() throws Exception {
        assertEquals(1, login("bob", "bob-pass").code);
        // After the stub signs this account in elsewhere, the next user-info answer gives code
        // 1215 and the locally stored login is removed.
        server.signInElsewhere("bob");
        Pair<String, Map<String, String>> info = call(cb -> ApiRequests.getUserInfo("t", cb));
        assertEquals(1215, onDb(db -> ResponseParser.syncUserInfo(db, info.first, info.second)).code);
        assertNull(onDb(db -> LocalDataStore.getInstance().getLoginAndVisitorMembers(db)[0]));
    }

    @Test
    public void channelPageDataIsStored() throws Exception {
        Pair<String, Map<String, String>> page = call(cb -> ApiRequests.getPageData("t", "1", 0, cb, 0, ""));
        // The tag "P" passed to the worker is appended to both action names, which is why the
        // filter uses "page_data_successP" and "page_data_failP".
        assertEquals("page_data_successP", awaitBroadcast(
                () -> PageDataWorker.getInstance().loadPageDataAsync(page.first, 8, 1, 7, "P", 0),
                "page_data_successP", "page_data_failP"));
        // The stored page must hold exactly two channels and at least one series.
        assertEquals(2, count("SELECT COUNT(*) FROM channel"));
        assertTrue(count("SELECT COUNT(*) FROM series") > 0);
    }

    @Test
    public void searchKeywordsAndSearchBroadcastTheirLists() throws Exception {
        Pair<String, Map<String, String>> keywords = call(cb -> ApiRequests.getKeyword("t", 1, cb));
        // As with the page data, the last argument "K" (and "S" below) is the suffix on the
        // broadcast action names.
        assertEquals("search_keyword_successK", awaitBroadcast(
                () -> ResponseParser.parseKeywordResponse(1, keywords.first, "K"),
                "search_keyword_successK", "search_keyword_failK"));
        Pair<String, Map<String, String>> found = call(cb -> ApiRequests.searchByKeyWord("t", "whale", 1, cb));
        assertEquals("search_search_successS", awaitBroadcast(
                () -> ResponseParser.parseSearchResponse(1, found.first, "S"),
                "search_search_successS", "search_search_failS"));
    }
}
