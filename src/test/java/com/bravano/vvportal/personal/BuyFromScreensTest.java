package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.course.ui.CourseDetailTest.catalogue;
import static com.bravano.vvportal.course.ui.CourseDetailTest.laidOut;
import static com.bravano.vvportal.personal.MePagesTest.meTab;
import static com.bravano.vvportal.personal.MePagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.stub.PortalStubServer;

import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Purchases started from the screens: each opens the payment dialog, whose chosen way of paying
 * gets an order from the server, which stays unpaid until the test has it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyFromScreensTest {

    /**
     * Each test gets a fresh server, and one test swaps it for a server with a changed seed.
     */
    private PortalStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerCalls.start();
    }

    @After
    public void stopServer() {
        // This runs even when a test fails, so the next test can start its own server.
        server.stop();
    }

    private static void logIn(String account) throws Exception {
        // The password is derived from the account name.
        ServerCalls.signIn(account, account + "-pass");
    }

    /** Picks a way of paying (its button) in the payment dialog that opened; the pay progress then waits for the order's answer. */
    private static void payWith(FragmentActivity host, int button) throws Exception {
        DialogFragment[] dialog = new DialogFragment[1];
        // The array lets the lambda hand the found dialog out of the wait.
        waitFor(() -> (dialog[0] = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("FRAG_PAY")) != null, "the payment dialog");
        dialog[0].getDialog().findViewById(button).performClick();
        // The click's posted work runs only once the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The progress dialog closes only when the order's answer arrives, so after this the order
        // is stored.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("FRAG_PAY_PROGRESS") == null, "the pay progress closed");
        assertNull(host.getSupportFragmentManager().findFragmentByTag("FRAG_PAY_PROGRESS"));
    }

    /** The app's stored open order of the item: its number and pay state (0 unpaid); null when none. */
    private static String[] storedOrder(int itemId) throws Exception {
        return firstRow("SELECT order_no, pay_status FROM pay_order WHERE item_id = ?", itemId);
    }

    /** The first row the query (with one number for its argument) finds in the app's database, as text; null when none. */
    private static String[] firstRow(String sql, int arg) throws Exception {
        // This runs on the app's own database executor, and get() blocks until it is done. The
        // database is closed even if the query throws.
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                Cursor c = db.rawQuery(sql, new String[]{String.valueOf(arg)});
                // With no row, row stays null and the loop does nothing.
                String[] row = c.moveToNext() ? new String[c.getColumnCount()] : null;
                for (int i = 0; row != null && i < row.length; i++) row[i] = c.getString(i);
                db.closeCursor(c);
                return row;
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    private static boolean lists(RecyclerView rv, int textId, String text) {
        // Returns false until the list and its adapter exist, so it is usable inside waitFor
        // before the screen has loaded.
        if (rv == null || rv.getAdapter() == null) return false;
        laidOut(rv);
        // Only children that have been laid out are checked.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(textId);
            if (tv != null && text.contentEquals(tv.getText())) return true;
        }
        return false;
    }

    @Test
    public void buyOnABookDetailWithoutShopsPaysForTheBookInTheApp() throws Exception {
        logIn("alice");
        // the learn tab's training opens its book's detail page
        HostActivity main = Robolectric.buildActivity(HostActivity.class).setup().get();
        LinearLayout tabs = main.findViewById(R.id.host_tabs);
        // The second-to-last tab is the learn tab.
        tabs.getChildAt(tabs.getChildCount() - 2).performClick();
        RecyclerView classes = main.findViewById(R.id.rv_training_more);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0, "the classes");
        ((LinearLayout) laidOut(classes).getChildAt(0).findViewById(R.id.group_classroom_course)).getChildAt(0).performClick();
        // Robolectric does not start the next activity itself, so it is built from the intent the
        // main activity started.
        HostActivity2 detail = Robolectric.buildActivity(HostActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView author = detail.findViewById(R.id.tv_course_author);
        // The author's name appears only once the book's detail has loaded.
        waitFor(() -> "M. Fisher".contentEquals(author.getText()), "the book's detail");
        TextView buy = detail.findViewById(R.id.btn_course_action);

        tap(buy);
        payWith(detail, R.id.btn_pay_alipay);
        String[] order = storedOrder(201);
        // Pay status "0" means the order was created but not paid.
        assertEquals("0", order[1]);

        // paid outside the app; bought again, the server says so
        server.markOrderPaid(order[0]);
        tap(buy);
        payWith(detail, R.id.btn_pay_alipay);
        // Once the server reports the order paid, the app removes the stored order.
        waitFor(() -> storedOrder(201) == null, "the order gone");
        assertNull(storedOrder(201));

        // the book is on the shelf and among the purchases
        HostActivity host = meTab(2);
        Fragment shelf = host.getSupportFragmentManager().findFragmentByTag("TAB_BOOKSHELF");
        waitFor(() -> lists(shelf.getView().findViewById(R.id.rv_book_shelf), R.id.tv_shelf_book_name, "The Whale Road"), "The Whale Road on the shelf");
        assertTrue(lists(shelf.getView().findViewById(R.id.rv_book_shelf), R.id.tv_shelf_book_name, "The Whale Road"));
        tap(host.findViewById(R.id.group_personal_btn).findViewWithTag(2));
        waitFor(() -> lists(host.findViewById(R.id.rv_personal_page), R.id.tv_personal_row, "The Whale Road"), "The Whale Road among the purchases");
        assertTrue(lists(host.findViewById(R.id.rv_personal_page), R.id.tv_personal_row, "The Whale Road"));
        // the member's purchase rows: the book's own (id/type 201/1) only, not one of the way of paying (Alipay, 2)
        assertEquals("201/1", firstRow("SELECT group_concat(id || '/' || type) FROM purchase WHERE member_id = ?",
                BaseApplication.instance.getCurrentUser().id)[0]);
    }

    @Test
    public void aLockedLessonPaysForItsCourse() throws Exception {
        logIn("alice");
        HostActivity host = meTab(19);
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        BannerItem course = new BannerItem(204, 4) { };
        course.name = "Whale Songs";
        // The saved course gives the read record's row a name.
        BookDao.getInstance().save(db, 4, course);
        DatabaseManager.getInstance().closeDatabase();
        host.updateReadRecord(204, false);
        // its read record (the newest; an earlier test's may stay in the record store)
        waitFor(() -> BaseApplication.instance.executor.submit(() -> com.bravano.vvportal.record.ReadingRecordUtils.getRecords(-1)
                .stream().anyMatch(r -> r.getBookId() == 204)).get(), "the read record");

        // the read record's row opens the course's detail page
        tap(host.findViewById(R.id.group_personal_btn).findViewWithTag(19));
        RecyclerView records = host.findViewById(R.id.rv_read_record);
        waitFor(() -> records.getAdapter().getItemCount() > 0, "the read record's row");
        laidOut(records).getChildAt(0).performClick();
        HostActivity2 detail = Robolectric.buildActivity(HostActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Child 1 of the catalogue is a locked lesson. Its order is stored under the course id,
        // 204.
        catalogue(detail, R.id.pager_course_detail).getChildAt(1).performClick();
        payWith(detail, R.id.btn_pay_wechat);
        assertEquals("0", storedOrder(204)[1]);
    }

    @Test
    public void anOnlineCoursePaidForFromALockedLessonKeepsOnePurchaseRow() throws Exception {
        // a seed where Kelp Forests (an online course, type 22) is sold in the app, not in shops
        server.stop();
        server = ServerCalls.startWithSeed(seed -> {
            for (JsonElement book : seed.getAsJsonArray("books")) book.getAsJsonObject().remove("shops");
        });
        logIn("alice");
        // its channel card opens its page, and a locked lesson's tap its payment
        HostActivity main = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookItem card = new BookItem(207, 22);
        card.name = "Kelp Forests";
        // The main activity opens the detail page in answer to this event.
        EventBus.getDefault().post(new BookClickEvent(card));
        HostActivity2 detail = Robolectric.buildActivity(HostActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        catalogue(detail, R.id.pager_muke_detail).getChildAt(3).performClick();
        payWith(detail, R.id.btn_pay_wechat);
        // After the order is marked paid, tapping again lets the app learn that it is paid.
        server.markOrderPaid(storedOrder(207)[0]);
        catalogue(detail, R.id.pager_muke_detail).getChildAt(3).performClick();
        payWith(detail, R.id.btn_pay_wechat);

        // once the purchase records are in (their buy time), the course has its own row (207/1) only
        waitFor(() -> firstRow("SELECT buy_time FROM purchase WHERE id = ? AND buy_time > 0", 207) != null, "the synced purchase");
        assertEquals("207/1", firstRow("SELECT group_concat(id || '/' || type) FROM purchase WHERE member_id = ?",
                BaseApplication.instance.getCurrentUser().id)[0]);
    }

    @Test
    public void aVipCardsRowPaysForTheCardAndThePaidOrderExtendsTheTerm() throws Exception {
        logIn("bob");
        HostActivity host = meTab();
        TextView label = host.findViewById(R.id.tv_personal_vip_label);
        assertEquals(host.getString(R.string.vip_label_join), label.getText().toString());
        tap(host.findViewById(R.id.btn_personal_vip_center));
        RecyclerView cards = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("FRAG_VIP")).getView()
                .findViewById(R.id.rv_personal_page);
        waitFor(() -> cards.getAdapter().getItemCount() == 2, "the VIP cards");

        laidOut(cards).getChildAt(1).performClick();
        payWith(host, R.id.btn_pay_wechat);
        String[] order = storedOrder(9101);
        assertEquals("0", order[1]);
        // An unpaid order leaves the label unchanged.
        assertEquals(host.getString(R.string.vip_label_join), label.getText().toString());

        server.markOrderPaid(order[0]);
        // The app learns of the paid order only through this second purchase attempt.
        laidOut(cards).getChildAt(1).performClick();
        payWith(host, R.id.btn_pay_wechat);
        waitFor(() -> host.getString(R.string.vip_label_renew).contentEquals(label.getText()), "the renewed VIP");
        assertEquals(host.getString(R.string.vip_label_renew), label.getText().toString());
    }

    @Test
    public void aRechargeTiersTapGetsItsRechargeOrder() throws Exception {
        logIn("alice");
        HostActivity host = meTab(3);
        tap(host.findViewById(R.id.group_personal_btn).findViewWithTag(3));
        RecyclerView tiers = host.getSupportFragmentManager().findFragmentByTag("FRAG_RECHARGE").getView().findViewById(R.id.rv_personal_page);
        waitFor(() -> lists(tiers, R.id.tv_personal_row, "30 Coins"), "the 30 coins tier");

        // the tier goes by its text id (tier_30); the stand-in finds it so and keeps its place (2) as the order's item
        laidOut(tiers).getChildAt(1).performClick();
        payWith(host, R.id.btn_pay_wechat);
        // The recharge order is stored under item 2, the tier's place.
        String[] order = storedOrder(2);
        assertEquals("0", order[1]);
    }
}
