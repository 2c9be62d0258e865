/*
 * Runs one end-to-end scenario against a stub portal server. It signs in through the real request
 * and parser, then posts a book click on the event bus so the main host starts the detail host,
 * and checks the detail fields. It then marks the book bought on the server and pushes the
 * purchase records through PurchaseWorker until the action button changes. The server starts
 * before each test and stops after it. The activity controllers are kept in fields so teardown can
 * destroy them, and database work goes through onDb.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.bravano.vvportal.ServerCalls.call;

import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.bookopen.PurchaseWorker;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import cn.touchv.aGM4nb2.R;

/** A channel card's book opens its detail page, which shows the book from the server and offers buying it until it is bought. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    private PortalStubServer server;
    private ActivityController<HostActivity> main;
    private ActivityController<HostActivity2> detail;

    /**
     * A unit of database work that may throw, so onDb can take lambdas that call throwing parsers.
     */
    interface DbJob<T> {
        T run(DbConnection db) throws Exception;
    }

    @Before
    public void start() throws Exception {
        server = ServerCalls.start();
    }

    @After
    public void stop() {
        // the hosts leave the shared EventBus for later tests
        if (detail != null) detail.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    /**
     * Opens the connection on the app's dbExecutor, runs the job and closes the connection in
     * finally, so every open is matched by a close even when the job throws. get() blocks the test
     * thread and rethrows a job failure wrapped in ExecutionException.
     */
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

    @Test
    public void aCardOpensTheBookDetailWhoseButtonBuysUntilTheBookIsBought() throws Exception {
        Pair<String, Map<String, String>> login = call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
        // The login response is parsed and stored on the database executor, and the test requires
        // the parser's result code to be 1.
        assertEquals(1, onDb(db -> ResponseParser.requestLogin(db, login.first, login.second)).code);

        // a channel card's tap on the main host opens the book's detail page
        main = Robolectric.buildActivity(HostActivity.class).setup();
        BookItem card = new BookItem(201, 1);
        card.name = "The Whale Road";
        card.identifier = "b201";
        EventBus.getDefault().post(new BookClickEvent(card));
        // Robolectric records a started activity's intent instead of launching it, so the test
        // builds the detail host from that intent by hand.
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(opened);
        detail = Robolectric.buildActivity(HostActivity2.class, opened).setup();

        TextView author = detail.get().findViewById(R.id.tv_course_author);
        TextView intro = detail.get().findViewById(R.id.tv_detail_page_intro);
        TextView button = detail.get().findViewById(R.id.btn_course_action);
        // The detail arrives from the stub server asynchronously, so the test polls until the
        // author field is filled before it checks the other fields.
        waitFor(() -> "M. Fisher".equals(author.getText().toString()), "detail");
        assertEquals("A young sailor follows the whales north.", intro.getText().toString());
        assertEquals("Buy", button.getText().toString());

        // bought outside the app: the purchase records bring the purchase in, and the page fetches the book again
        server.markBought("alice", 201);
        Pair<String, Map<String, String>> records = call(cb -> ApiRequests.getConsumptionRecord("t", cb));
        // The raw records response goes straight to PurchaseWorker, so the purchase is applied at
        // a point the test controls rather than when the app next asks.
        PurchaseWorker.fetchBuyList(records.first, 101);
        waitFor(() -> "Open".equals(button.getText().toString()), "open button");
    }
}
