package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static com.bravano.vvportal.fragment.ShelfTabTest.findCell;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;


import cn.touchv.aGM4nb2.R;

/** A shelf cell's menu "delete" asks first; the confirm takes the book off the member's shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfDeleteTest {

    /**
     * True if any stored shelf row has this member and book id. It runs on the database executor,
     * blocks until done and closes the cursor before it answers.
     */
    private static boolean onShelf(int userId, int bookId) throws Exception {
        return BaseApplication.instance.dbExecutor.submit(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                Cursor c = db.rawQuery("SELECT id FROM book_shelf WHERE member_id =? AND id =?",
                        new String[]{String.valueOf(userId), String.valueOf(bookId)});
                boolean found = c.moveToNext();
                db.closeCursor(c);
                return found;
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    /** The cell's long-press menu: delete, which asks first. */
    private static void askToDelete(RecyclerView rv, String name) {
        findCell(rv, name).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 2 of the cell's popup is the delete entry. Its listener is called directly rather
        // than through a tap on the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        // Lets the dialog's fragment transaction run, so deleteDialog can find it by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PortalStubServer server;

    /** Alice signed in, with The Whale Road bought. */
    @Before
    public void start() throws Exception {
        server = ServerCalls.startSignedIn("alice", "alice-pass");
        BaseApplication.instance.learnSwitch = false;
        // Bought before the shelf is built, so the first load lists it.
        server.markBought("alice", 201);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen's shelf, once it shows The Whale Road. */
    private static RecyclerView shelf() throws Exception {
        // Each call builds a new host, whose shelf loads from scratch.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecyclerView rv = host.findViewById(R.id.rv_book_shelf);
        waitFor(() -> findCell(rv, "The Whale Road") != null, "The Whale Road on the shelf");
        return rv;
    }

    /** The delete dialog the cell menu's delete step showed. */
    private static AlertDialogFragment deleteDialog(RecyclerView rv) {
        // The tag must match the one the cell menu shows the dialog under; null while no dialog is
        // up.
        return (AlertDialogFragment) ((HostActivity) rv.getContext()).getSupportFragmentManager().findFragmentByTag("FRAG_SHELF_DELETE");
    }

    @Test
    public void deleteRightAfterAPurchaseStillTakesTheBookOff() throws Exception {
        int userId = BaseApplication.instance.getCurrentUser().id;
        RecyclerView rv = shelf();
        assertTrue(onShelf(userId, 201));
        askToDelete(rv, "The Whale Road");
        // a purchase completes under the dialog: its record sync (PayHelper.completeOrder's) reloads the shelf
        server.markBought("alice", 203);
        PayHelper.retrySync(userId);
        waitFor(() -> findCell(rv, "Sounds of the City") != null, "the reloaded shelf");
        // the sync may reload the shelf more than once: a reload that read the store before the delete's write would bring the book back,
        // so the delete waits until the shelf has not changed for a second
        long[] changed = {System.currentTimeMillis()};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only notifyDataSetChanged reaches onChanged; item-range notices have their own
                // callbacks and do not reset the clock.
                changed[0] = System.currentTimeMillis();
            }
        });
        waitFor(() -> System.currentTimeMillis() - changed[0] > 1000, "the shelf's reloads done");
        // The book must still be listed when the confirm is tapped, so the delete acts on a shown
        // cell.
        waitFor(() -> findCell(rv, "The Whale Road") != null, "the shelf after its reloads");
        deleteDialog(rv).getView().findViewById(R.id.btn_alert_right).performClick();

        // The cell can go before the store's write lands, so the stored shelf is waited for on its
        // own.
        waitFor(() -> findCell(rv, "The Whale Road") == null, "the cell gone");
        // the delete's write is in
        waitFor(() -> !onShelf(userId, 201), "the stored shelf without the book");
    }
}
