package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.record.RecordDatabase;

/**
 * The host of the shelf screen (fragment/BookshelfFragment): the members the shelf calls on the
 * activity it runs in. The main screen (HostActivity) is one.
 */
public abstract class BookStoreActivity extends AppCompatActivity {

    private com.bravano.vvportal.fragment.BookshelfFragment bookshelfFragment;

    /** The shelf's retained data fragment (it keeps the cover across recreation). */
    public abstract com.bravano.vvportal.fragment.bookshelf.BookshelfFragment getDataFragment();

    public void setBookshelfFragment(com.bravano.vvportal.fragment.BookshelfFragment fragment) {
        bookshelfFragment = fragment;
    }

    /** The shelf item was opened: a read record of it for the user (the newest is the first). */
    public void updateReadRecord(int recordId, boolean isSeries) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // Series are not recorded, and nothing is written without a signed-in user.
        if (user == null || isSeries) return;
        // The user is read before the task is queued, so a sign-out meanwhile does not change
        // whose record is written; the insert runs off the main thread.
        BaseApplication.instance.executor.execute(() -> RecordDatabase.getInstance(BaseApplication.instance)
                .bookcaseRecordDao().insert(new BookcaseRecord(user.id, recordId, BaseApplication.instance.appInfo.companyId,
                        System.currentTimeMillis())));
    }

    /** A shelf item's detail page, on the host the detail page runs in (as a channel card opens it). */
    public void openBookDetail(BannerItem item, String from) {
        // Only a BookItem carries an identifier; other items open with a null code.
        openDetail(item.id, item.type, item instanceof BookItem ? ((BookItem) item).identifier : null, item.name);
    }

    /** An item's detail page (HostActivity2's PAGE_DETAIL), by its id, type, code and title. */
    protected void openDetail(int id, int type, String code, String title) {
        startActivity(new Intent(this, HostActivity2.class).putExtra(HostActivity2.KEY_PAGE, HostActivity2.PAGE_DETAIL)
                .putExtra(HostActivity2.KEY_BOOK_ID, id).putExtra(HostActivity2.KEY_BOOK_TYPE, type)
                .putExtra(HostActivity2.KEY_BOOK_CODE, code).putExtra(HostActivity2.KEY_BOOK_TITLE, title));
    }

    /** The shelf's delete question for the item whose menu is open; its confirm takes the item off the shelf. */
    public void showDeleteDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("FRAG_SHELF_DELETE", null, getString(R.string.shelf_delete_question),
                getString(R.string.delete), getString(R.string.sts_14027), true, true);
        dialog.setListener(new AlertDialogFragment.AlertListener() {
            @Override
            public void onDialogAction(String tag, View v) {
                // The shelf may have gone, or never been set, by the time the user confirms; then
                // nothing is deleted.
                if (bookshelfFragment != null) bookshelfFragment.deletePendingItem();
            }

            @Override
            public void onDialogCancel(String tag, View v) {
            }
        });
        dialog.show(getSupportFragmentManager(), "FRAG_SHELF_DELETE");
    }

    public abstract void showToast(int resId);

    /** The host shows no loading view of its own. */
    public void hideLoading() {
    }

    /** The learn page's scan button: the scanner is a camera device, which this build has not. */
    public void openScan() {
    }

    /**
     * A scanned code's answer (QrCodeHandler): the item it names opens on its detail page when the
     * code asks to jump there; a code that could not be looked up shows the load error.
     */
    private final BroadcastReceiver qrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExtState ext = (ExtState) intent.getSerializableExtra("QR_ENTITY");
            // The action is checked before ext is read, so a failure broadcast need not carry an
            // entity.
            if (!"qr_worker_success".equals(intent.getAction())) {
                showToast(R.string.load_err);
            } else if (ext.jump) {
                // every started host receives the answer (the same entity): the first opens the page, once
                ext.jump = false;
                openDetail(ext.itemId, ext.itemType, ext.itemIdentifier, null);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("qr_worker_success");
        filter.addAction("qr_worker_fail");
        // Registered only while started, so a stopped host neither toasts nor opens a detail page
        // for a scan.
        BroadcastHelper.registerReceiver(qrReceiver, filter);
    }

    @Override
    protected void onStop() {
        // Unregistered before the superclass stops, mirroring the registration after it started;
        // each registration is paired with one removal.
        BroadcastHelper.unregisterReceiver(qrReceiver);
        super.onStop();
    }

    /** The learn page's classroom button. */
    public void openClassroom() {
    }

    /** Selects the tab whose button carries the id (R.id.btn_recommend: the recommend tab). */
    public void switchTab(int tabId) {
        View button = findViewById(tabId);
        // An id not in this layout is ignored.
        if (button != null) {
            button.performClick();
        }
    }
}
