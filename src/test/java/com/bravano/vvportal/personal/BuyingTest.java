/*
 * Checks that a VIP card purchase started with no current user ends in the order-info failure
 * broadcast, with error code 0. Before the test, a stub portal server starts and a receiver
 * records every pay broadcast of three actions into broadcasts; afterwards the server stops. buy
 * clears that list, calls PayHelper.startPay for the goods with the current user's id (or 0 when
 * there is none) and returns the first broadcast that arrives.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.personal.MePagesTest.meTab;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.vip.VipCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Buying a VIP card: no order without a user (BuyFromScreensTest pays for a card from its row). */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

    private PortalStubServer server;
    /**
     * Filled by the receiver registered in startServer and emptied by buy, so buy returns the
     * first pay broadcast after its own call.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ServerCalls.start();
        // The filter takes order failure, order success and payment success, so buy's wait ends on
        // whichever of these comes.
        IntentFilter filter = new IntentFilter("PAY_BC_GET_ORDER_INFO_FAIL");
        filter.addAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        filter.addAction("PAY_BC_PAY_SUCCESS");
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent buy(HostActivity host, AccessInfo goods) throws Exception {
        broadcasts.clear();
        // A missing user becomes id 0 instead of being dereferenced.
        int userId = BaseApplication.instance.getCurrentUser() == null ? 0 : BaseApplication.instance.getCurrentUser().id;
        PayHelper.startPay(host.getSupportFragmentManager(), null, 20, goods.itemId, "Month card", 20, 7, "", userId, goods,
                null, null, null, null, 0, "", 0, false, false, null);
        // Waits for the receiver, since the broadcast comes only after the order request has been
        // tried.
        waitFor(() -> !broadcasts.isEmpty(), "the broadcast");
        return broadcasts.get(0);
    }

    @Test
    public void aVipCardGetsNoOrderWithoutAUser() throws Exception {
        List<List<VipCard>> cards = new ArrayList<>();
        // Fetches the card list from the stub server and parses it; the test uses the first goods
        // of the first card.
        ApiRequests.getVipCardGoods().map(ResponseParser::parseVipCards).subscribe(list -> cards.add(list));
        waitFor(() -> !cards.isEmpty(), "the VIP cards");
        AccessInfo goods = cards.get(0).get(0).goodsList.get(0);

        // Clearing the user after the cards are fetched leaves the fetch alone and makes buy pass
        // user id 0.
        BaseApplication.instance.setCurrentUser(null);
        Intent noUser = buy(meTab(3), goods);
        assertEquals("PAY_BC_GET_ORDER_INFO_FAIL", noUser.getAction());
        // The -1 default tells a missing extra apart from the expected code 0.
        assertEquals(0, noUser.getIntExtra("KEY_WORKER_ERROR_CODE", -1));
    }
}
