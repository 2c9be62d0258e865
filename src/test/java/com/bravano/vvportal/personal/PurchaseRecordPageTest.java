/*
 * Robolectric test of the purchase pages against a stub server. A real login request's answer is
 * parsed into the database, an item is marked bought on the server, and the purchase list and its
 * record page are opened in the host. Database work goes through onDb on the app's database
 * executor. Each list is read only once it has an adapter and rows.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static com.bravano.vvportal.ServerCalls.call;

import android.util.Pair;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.FragmentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** My purchases: a paid order's item, synced from the server, opens its purchase record with name and price. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordPageTest {

    private PortalStubServer server;

    interface DbJob<T> {
        T run(DbConnection db) throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        server = PortalStubServer.start();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        // Client info is set on the shared app info before any request is made.
        BaseApplication.instance.appInfo.setClientInfo(7, "org7", "vvportal", "Coins");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // parsing stores through Room, which refuses the main thread: run it where the app does
    private static <T> T onDb(DbJob<T> job) throws Exception {
        // submit(...).get() blocks the test until the job ends and rethrows its failure wrapped in
        // an ExecutionException. The finally closes the connection even when the job throws,
        // keeping opens and closes paired.
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                return job.run(db);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void paidOrderIsListedWithItsNameAndPrice() throws Exception {
        Pair<String, Map<String, String>> login = call(cb -> ApiRequests.login("t", "alice", "alice-pass", "", cb));
        // The parsed login must report code 1 before anything else runs.
        assertEquals(1, (int) onDb(db -> ResponseParser.requestLogin(db, login.first, login.second).code));
        // Item 201 is marked bought for the signed-in account on the stub, and the list should
        // then show it.
        server.markBought("alice", 201);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The purchase page is shown straight into the host's container under the tag
        // FRAG_PURCHASE, without going through the Me tab.
        FragmentUtil.showPurchase(activity.getSupportFragmentManager(), "FRAG_PURCHASE", false, null, activity.getContainerId());
        waitFor(() -> {
            RecyclerView rows = activity.findViewById(R.id.rv_personal_page);
            // rows is null until the page's view exists, so it is checked before the adapter is
            // asked for.
            return rows != null && rows.getAdapter().getItemCount() > 0;
        }, "the purchase rows");
        RecyclerView rows = activity.findViewById(R.id.rv_personal_page);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("The Whale Road", text(rows.getChildAt(0), R.id.tv_personal_row));

        // Clicking the first row opens its purchase record, whose list is awaited by adapter, not
        // by row count.
        rows.getChildAt(0).performClick();
        waitFor(() -> {
            RecyclerView records = activity.findViewById(R.id.rv_purchase_record);
            return records != null && records.getAdapter() != null;
        }, "the record list");
        RecyclerView records = activity.findViewById(R.id.rv_purchase_record);
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        assertEquals(1, records.getAdapter().getItemCount());
        assertEquals("The Whale Road", text(activity.findViewById(R.id.pft_purchase_record), R.id.tv_ptf_title));
        // The price shows a currency sign and two decimals, and the period shows the forever
        // string.
        assertEquals("¥12.00", text(records.getChildAt(0), R.id.tv_purchase_record_status));
        assertEquals(activity.getString(R.string.period_time_forever), text(records.getChildAt(0), R.id.tv_purchase_record_period_time));
    }
}
