/*
 * Shows the user's bookshelf as a grid with a header cover or, when learn mode is on, a
 * pull-to-refresh list of grade trainings fed by an activity-scoped TrainingViewModel. Shelf data
 * is requested with a local BS_GET_DATA broadcast and arrives as a ShelfData event on the main
 * thread. That event fills ShelfAdapter and, 300 ms later, loads the first classroom book's cover
 * into the header. StatusReceiver, registered for the fragment's whole life, turns download,
 * purchase, login and cache broadcasts into adapter updates or new data requests. The learnMode
 * flag, recomputed on login, logout and learn-state changes, gates many of these paths, while
 * lastRecordId and needReloadCover decide whether the header cover is fetched again. Clicks from
 * the adapter come back through the listener interfaces and are passed on to the hosting
 * BookStoreActivity.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.animator.ShelfItemAnimator;
import com.bravano.vvportal.bookopen.BookLauncher;
import com.bravano.vvportal.bookopen.BookOpenActions;
import com.bravano.vvportal.callback.PlayerStateCallback;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.download.event.BookZipErrorEvent;
import com.bravano.vvportal.event.CourseViewerQuitEvent;
import com.bravano.vvportal.event.LearnStateChangeEvent;
import com.bravano.vvportal.event.QuitViewerEvent;
import com.bravano.vvportal.shelf.model.ShelfData;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.recyclerview.adapter.ShelfAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolderHost;
import com.bravano.vvportal.recyclerview.viewholder.HeaderViewHolder;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.training.TrainingLearnAdapter;
import com.bravano.vvportal.training.TrainingViewModel;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.util.FileHashUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as item and header listener for the shelf adapter, as touch listener for the grid and as
 * PlayerStateCallback; setupRecyclerViews hands this same instance to the adapter twice.
 */
public class BookshelfFragment extends BaseFragment2 implements BookViewHolderHost.BookHolderListener, HeaderViewHolder.HeaderListener, View.OnTouchListener, PlayerStateCallback {

    /**
     * ButterKnife.bind sets these fields in onCreateView and unbind sets them back to null in
     * onDestroyView, so they are only usable while a view exists.
     */
    @BindView(R.id.rv_book_shelf) RecyclerView rv;
    @BindView(R.id.rv_book_shelf_learn) RecyclerView rvLearn;
    @BindView(R.id.group_book_shelf_learn) SmartRefreshLayout groupLearn;
    @BindView(R.id.btn_learn_page_scan) View btnLearnScan;
    @BindView(R.id.btn_learn_page_classroom) View btnLearnClass;

    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance other fragments of
     * that activity get for TrainingViewModel.
     */
    private TrainingViewModel bookshelfViewModel;

    /**
     * Built only by setupRecyclerViews in shelf mode, so it is null in learn mode until the shelf
     * is first shown; handlers that can run without a view check it for null.
     */
    private ShelfAdapter bookshelfAdapter;
    private TrainingLearnAdapter learnAdapter;

    private Unbinder unbinder;

    /**
     * Cast from getActivity on attach, so hosting this fragment in any other activity throws;
     * cleared again in onDetach.
     */
    private BookStoreActivity bookStoreActivity;
    private BookshelfFragment.StatusReceiver downloadReceiver;
    /**
     * Set in setupRecyclerViews; the span lookup reads it so that full-width rows take every
     * column.
     */
    private int spanCount;// 图书馆使用的图书列数

    /**
     * Last cover loaded into the header. onSaveInstanceState parks it on the activity's data
     * fragment and restoreCover takes it back.
     */
    private Bitmap coverBitmap;
    private ShelfItem deleteItem;// the item whose menu opened the delete dialog
    /**
     * -1 means that no cover is shown; the value survives recreation through the saved state.
     */
    private int lastRecordId;// 上次显示的封面书籍id
    private boolean loginNotified;

    /**
     * When false, showFirstBookCover skips a first book whose id equals lastRecordId. It is set
     * true for every new view, on viewer exit and by clearCover, and set false once a load starts.
     */
    private boolean needReloadCover;
    /**
     * Cached result of isLearnModeEnabled, refreshed in onCreate and on login, logout and
     * learn-state events.
     */
    private boolean learnMode;

    /**
     * All network requests of this fragment are tagged with this value. Because it is kept in the
     * saved state, a recreated fragment can still cancel requests started under the old instance's
     * tag.
     */
    private String volleyTag;

    /**
     * Created in onCreate and cleared in onDestroy. uiHandler carries the delayed cover posts,
     * messageHandler relays adapter item-change messages and mainHandler is handed to the adapter.
     */
    private Handler mainHandler, messageHandler, uiHandler;

    @Override
    protected void onContextAttached(Context context) {
        bookStoreActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookStoreActivity.setBookshelfFragment(this);

        FragmentActivity activity = getActivity();
        // Fails fast with a NullPointerException when the fragment is not attached, before the
        // activity-scoped ViewModel is looked up.
        Objects.requireNonNull(activity);
        bookshelfViewModel = new ViewModelProvider(activity).get(TrainingViewModel.class);

        // This runs after onCreateView, so getViewLifecycleOwner is available; in learn mode it
        // loads and observes grade trainings, otherwise it does nothing.
        refreshBookshelf();
        // a member's shelf, when it first shows, brings in the purchases made elsewhere (the record update)
        if (savedInstanceState == null && !BaseApplication.instance.getCurrentUser().isAccountTypeTwo()) {
            // fromKeepAlive false and id -1 skip the read-record update and only start the
            // background refresh chain.
            onPlayerStateChanged(false, -1, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment makes a unique tag from the class name and the current time; a recreated
        // one reuses its saved tag.
        volleyTag = savedInstanceState == null ? getClass().getSimpleName() + System.currentTimeMillis() : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");

        // Start with no cover, then restoreLastRecord overwrites this with the saved id if one
        // exists.
        lastRecordId = -1;
        // 广播
        registerDownloadReceiver();

        restoreLastRecord(savedInstanceState);

        mainHandler = new Handler();
        uiHandler = new Handler();
        // Only messages from the adapter arrive here; see handleItemChanged.
        messageHandler = new Handler(msg -> handleItemChanged(msg));

        // Read before onCreateView so that the first updateLearnVisibility picks the right list.
        learnMode = isLearnModeEnabled();

        // Registered in onCreate and unregistered in onDestroy, so the subscribers
        // below can run after the view is gone. That is why they check bookshelfAdapter for null.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        unbinder = ButterKnife.bind(this, view);
        // 恢复时先显示缓存的封面
        if (savedInstanceState != null) restoreCover();
        // 只要跳转到书架，就需要重新获取封面
        needReloadCover = true;
        // 新建时，重新获取数据，覆盖机身内的数据
        if (savedInstanceState == null) sendGetDataBroadcast(false);

        // Runs after restoreCover. restoreCover only posts applyCoverBitmap to uiHandler, so the
        // adapter built here exists when that posted call runs.
        updateLearnVisibility();

        // 阻止滑动事件传到底下fragment
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void restoreLastRecord(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            lastRecordId = savedInstanceState.getInt("KEY_LAST_RECORD");
        }
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound views. The adapter fields are kept, and a later onCreateView binds new
        // views.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels this tag's requests and drops every queued handler message, including a pending
        // 300 ms cover post, before the receiver and the EventBus subscription go away.
        BaseApplication.instance.cancelRequests(volleyTag);

        BroadcastHelper.unregisterReceiver(downloadReceiver);

        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        bookStoreActivity = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("KEY_LAST_RECORD", lastRecordId);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);

        // The bitmap is parked on the activity's data fragment instead of the Bundle; restoreCover
        // takes it back and clears it.
        if (coverBitmap != null) {
            bookStoreActivity.getDataFragment().setCoverBitmap(coverBitmap);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes grid touches while the adapter's isChecked is true. It lets them through when
        // that is false or when there is no adapter yet.
        return bookshelfAdapter != null && bookshelfAdapter.isChecked();
    }

    @Override
    public void onItemClick(View v, final int position, final ShelfItem shelfItem) {
        BannerItem banner = shelfItem.content;

        // Reports the item to the activity as the latest read. For a series whose updateFlag is
        // non-zero, the adapter also clears that id's flag.
        int recordId = banner.id;
        boolean isSeries = banner.isSeries();
        //更新阅读记录
        bookStoreActivity.updateReadRecord(recordId, isSeries);
        if (isSeries && ((Series) shelfItem.content).updateFlag != 0) {
            bookshelfAdapter.clearBookFlag(recordId);
        }
    }

    @Override
    public void onItemPayClick(View v, final int position, final ShelfItem shelfItem) {
        // Needs a signed-in user. 72 is the worker id that handleBsSuccess and handleBsFailure
        // match to show the purchase toasts and update the bought item.
        if (BaseApplication.instance.getCurrentUser() != null) {
            BookOpenActions.startWorker(72, shelfItem.content.id, shelfItem.type, BaseApplication.instance.getCurrentUser().id);
        }
    }

    /** The delete dialog's confirm: the item whose menu opened the dialog leaves the member's shelf (the adapter's removal). */
    public void deletePendingItem() {
        // Does nothing without an adapter or a chosen item. A non-null list returned by the
        // removal is used to refresh the header cover.
        ShelfItem shelfItem = bookshelfAdapter != null ? deleteItem : null;
        if (shelfItem != null) {
            ArrayList<BookItem> cList = bookshelfAdapter.removeBookById(shelfItem.content.id, shelfItem.type);
            if (cList != null) {
                showCoverDelayed(cList);
            }
        }
    }

    /**
     * Menu ids 2, 3 and 4 have their own branches; any other id goes to
     * DownloadDispatcher.handleItem.
     */
    public void onItemMenuClick(View v, final int position, final ShelfItem shelfItem, final int menuId) {
        if (menuId == 3) {
            // 打开详情
            bookStoreActivity.openBookDetail(shelfItem.content, "");
        } else if (menuId == 2) {
            // 打开删除提示窗
            deleteItem = shelfItem;
            // deleteItem is set before the dialog opens because deletePendingItem reads it when
            // the dialog is confirmed.
            bookStoreActivity.showDeleteDialog();
        } else if (menuId == 4) {
            // 下载或暂停
            DownloadDispatcher.toggleDownload(shelfItem);
        } else {
            DownloadDispatcher.handleItem(shelfItem);
        }
    }

    @Override
    public void onCoverClick(View v, final int position, final ShelfItem shelfItem) {
        // The content is cast to BookItem, so a series here would throw a ClassCastException.
        BookItem book = (BookItem) shelfItem.content;

        int status = BookPageHelper.getOpenStatus(book);
        if (status == 2) {
            // 打开图书详情页面或者直接打开图书
            BookLauncher.getInstance()
                    .openBook(bookStoreActivity, book);
        } else if (status == 1) {
            // 删除图书
            deleteItem = shelfItem;
            // As in the menu path, deleteItem is stored first so that the dialog's confirm can
            // remove this item.
            bookStoreActivity.showDeleteDialog();
        } else {
            // 打开详情
            bookStoreActivity.openBookDetail(shelfItem.content, "");
        }
    }

    @Override
    public void onBookClick(final BookItem book) {
        // Uses the same getOpenStatus dispatch as onCoverClick, but starts from a bare BookItem
        // and opens details for that book.
        int status = BookPageHelper.getOpenStatus(book);
        if (status == 2) {
            // 打开图书详情页面或者直接打开图书
            BookLauncher.getInstance()
                    .openBook(bookStoreActivity, book);
        } else if (status == 1) {
            // 删除图书
            bookStoreActivity.showDeleteDialog();
        } else {
            // 打开详情
            bookStoreActivity.openBookDetail(book, "");
        }
    }

    @Override
    public void onPlayerStateChanged(boolean fromKeepAlive, int bookId, boolean isSeries) {
        // Only the first call forces the next cover load, even if the first book has not changed;
        // later calls leave needReloadCover alone.
        if (!loginNotified) {
            needReloadCover = true;
            loginNotified = true;
        }

        // The shelf is hidden in learn mode, so neither the read record nor the background refresh
        // runs.
        if (learnMode) return;

        // Only keep-alive calls with a real id update the record; for example (true, 15, false)
        // records book 15 as a non-series, while (false, -1, false) skips straight to the refresh.
        if (fromKeepAlive) {
            if (bookId != -1) {
                bookStoreActivity.updateReadRecord(bookId, isSeries);
            }
        }

        // When the callbacks run, the chain goes requestItemUpdate, then handleScanFinished, then
        // handleClassroomReturn, and ends in sendGetDataBroadcast(true).
        refreshInBackground();
    }

    @Override
    public void onPlayerReset() {
        // Drops the pending uiHandler posts, such as the delayed cover display; mainHandler and
        // messageHandler keep their messages.
        BaseApplication.instance.cancelRequests(volleyTag);
        uiHandler.removeCallbacksAndMessages(null);
    }

    // 处理广播
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The worker id defaults to -1 when the extra is absent, and no worker branch matches
            // that value.
            int workerId = intent.getIntExtra("KEY_WORKER_FLAG", -1);
            if (action == null) return;

            // Cases without a break fall through. download_stop shares the error handler, the five
            // data-change actions request data with the flag false, and both pay actions go to
            // handleItemPay.
            switch (action) {
                case "bs_success"://书架数据获取成功

                    handleBsSuccess(intent, workerId);
                    break;

                case "bs_fail"://书架数据获取失败

                    handleBsFailure(workerId);
                    break;

                case "download_wait"://等待下载信号

                    handleDownloadWait(intent);
                    break;

                case "download_start"://开始下载信号

                    handleDownloadStart(intent);
                    break;

                case "download_stop"://停止下载信号

                case "download_error"://下载失败信号

                    handleDownloadStopOrError(intent);
                    break;

                case "download_update_progress"://更新下载进度信号

                    handleDownloadProgress(intent);
                    break;

                case "download_ok"://下载完成信号，更新标签状态

                    handleDownloadOk(intent);
                    break;

                case "add_coll_to_bs"://加入收藏或加入书架，更新机身书籍数据

                case "rec_refresh_data_to_bs"://刷新收藏，更新机身书籍数据

                case "update_not_exist_item_success"://刷新删除的书籍，更新机身书籍数据

                case "update_item_success"://刷新编辑的书籍，更新机身书籍数据

                case "has_got_purchase"://购买完成，更新机身书籍数据

                    sendGetDataBroadcast(false);
                    break;

                case "book_pay_success"://书籍购买成功, 刷新book数据

                case "series_pay_success"://系列 购买成功 刷新data

                    handleItemPay(intent);
                    break;

                case "clear_cache_success"://清除缓存后重新获取数据

                    // Only the cache clear requests data with the flag set to true.
                    sendGetDataBroadcast(true);
                    break;

                case "global_login_notify"://登录通知

                    // Recomputes learn mode for the newly signed-in user first, so the
                    // record-update refresh that follows returns early when learn mode is on.
                    reloadBookshelfData();
                    // the member's purchases made elsewhere come onto the shelf (the record update)
                    onPlayerStateChanged(false, -1, false);
                    break;

                case "logout_success":

                    reloadAfterLogout();
                    break;

            }
        }
    }

    /**
     * Without a view only learnMode changes. updateLearnVisibility must run before the branches
     * because it builds the adapter for the newly visible mode, which the shelf branch then
     * empties.
     */
    private void reloadBookshelfData() {
        learnMode = isLearnModeEnabled();
        if (getView() == null) return;
        updateLearnVisibility();
        if (learnMode) {
            refreshLearnData();
            observeLearnData(true);
        } else {
            clearCover(true);
            bookshelfAdapter.clearAll();
            sendGetDataBroadcast(false);
        }
    }

    /**
     * Same as reloadBookshelfData, except that learn mode reloads grade trainings without forcing
     * a refresh.
     */
    private void reloadAfterLogout() {
        learnMode = isLearnModeEnabled();
        if (getView() == null) return;
        updateLearnVisibility();
        if (learnMode) {
            refreshLearnData();
            refreshBookshelf();
        } else {
            clearCover(true);
            bookshelfAdapter.clearAll();
            sendGetDataBroadcast(false);
        }
    }

    private boolean isLearnModeEnabled() {
        // All three conditions must hold: the account is not type two, app config enables learning
        // and the global learnSwitch is on.
        return !BaseApplication.instance.getCurrentUser().isAccountTypeTwo() && BaseApplication.instance.appConfig.isLearnEnabled() && BaseApplication.instance.learnSwitch;
    }

    /**
     * A message with what 0 carries an adapter position in obj; for example what 0 with obj 5
     * redraws item 5. Returning false also lets Handler run its own default handleMessage.
     */
    private boolean handleItemChanged(Message msg) {
        if (!learnMode && bookshelfAdapter != null && msg.what == 0) {
            bookshelfAdapter.notifyItemChanged((int) msg.obj);
        }
        return false;
    }

    /**
     * On failure, worker 73 still continues with the record update, 71 requests data with the flag
     * set, and 72 shows toast sts_19028; other ids are ignored.
     */
    private void handleBsFailure(int workerId) {
        if (workerId == 73) {
            handleScanFinished();
        } else if (workerId == 71) {
            sendGetDataBroadcast(true);
        } else if (workerId == 72) {
            bookStoreActivity.showToast(R.string.sts_19028);
        }
    }

    /**
     * Last step of the refresh chain: it hides the activity's loading indicator and requests shelf
     * data with the flag set to true.
     */
    private void handleClassroomReturn() {
        bookStoreActivity.hideLoading();
        sendGetDataBroadcast(true);
    }

    /**
     * Worker 73 continues with the record update. Worker 72 shows a toast and, when both the id
     * and type extras exist, marks that item bought and refreshes the cover from the returned
     * list.
     */
    private void handleBsSuccess(Intent intent, int workerId) {
        if (workerId == 73) {
            handleScanFinished();
        } else if (workerId == 72) {
            bookStoreActivity.showToast(R.string.sts_19027);

            int bookId = intent.getIntExtra("KEY_BOOKSHELF_ITEM_ID", -1);
            int bookshelfItemType = intent.getIntExtra("KEY_BOOKSHELF_TYPE", -1);
            if (bookId != -1 && bookshelfItemType != -1 && bookshelfAdapter != null) {
                ArrayList<BookItem> cList = bookshelfAdapter.updateBoughtItem(bookId, bookshelfItemType);
                if (cList != null) {
                    showCoverDelayed(cList);
                }
            }
        }
    }

    /**
     * Runs on the application executor. With a network it updates the shelf's current items and
     * continues through a callback; offline it continues directly.
     */
    private void requestItemUpdate() {
        if (ApiRequests.isNetworkAvailable()) {
            BookOpenActions.requestItemUpdate(volleyTag, () -> handleScanFinished(), bookshelfAdapter.getItems());
        } else {
            handleScanFinished();
        }
    }

    /**
     * With a network it requests the record update and finishes in handleClassroomReturn; offline
     * it requests shelf data right away with the flag true.
     */
    private void handleScanFinished() {
        if (ApiRequests.isNetworkAvailable()) {
            BookOpenActions.requestRecordUpdate(volleyTag, () -> handleClassroomReturn());
        } else {
            sendGetDataBroadcast(true);
        }
    }

    /**
     * Each download handler reads KEY_DOWNLOAD_ID and does nothing when the id is missing (-1) or
     * there is no adapter; otherwise it moves that book to one adapter state.
     */
    private void handleDownloadWait(Intent intent) {

        if (null == bookshelfAdapter) {
            return;
        }
        int bookId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookId != -1) {
            bookshelfAdapter.setBookStateWaiting(bookId);
        }
    }

    private void handleDownloadStart(Intent intent) {

        if (null == bookshelfAdapter) {
            return;
        }
        int bookId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookId != -1) {
            bookshelfAdapter.setBookStateActive(bookId);
        }
    }

    private void handleDownloadStopOrError(Intent intent) {

        if (null == bookshelfAdapter) {
            return;
        }
        int bookId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookId != -1) {
            bookshelfAdapter.setBookStatePaused(bookId);
        }
    }

    private void handleDownloadProgress(Intent intent) {

        if (null == bookshelfAdapter) {
            return;
        }
        int bookId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        // A missing progress extra counts as 0.
        int progress = intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0);
        if (bookId != -1) {
            bookshelfAdapter.setBookProgressState(bookId, progress);
        }
    }

    private void handleDownloadOk(Intent intent) {

        if (null == bookshelfAdapter) {
            return;
        }
        int bookId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookId != -1) {
            bookshelfAdapter.setBookStateFinished(bookId);
        }
    }

    /**
     * Both the id and the type must be present; the AccessInfo extra may be null and is passed to
     * refreshBookItem unchanged.
     */
    private void handleItemPay(Intent intent) {
        int bookId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
        int bookType = intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
        AccessInfo newPeriodGoods = (AccessInfo) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
        if (bookId != -1 && bookType != -1) {
            updatePeriodGoods(bookId, bookType, newPeriodGoods);
        }
    }

    private void updatePeriodGoods(int bookId, int bookType, AccessInfo newPeriodGoods) {
        if (null != bookshelfAdapter) {
            bookshelfAdapter.refreshBookItem(bookId, bookType, newPeriodGoods);
        }
    }

    /**
     * The filter lists all 18 actions that StatusReceiver switches on, and an action left out here
     * never reaches onReceive. Registration lasts from onCreate to onDestroy, so broadcasts can
     * arrive while no view exists.
     */
    private void registerDownloadReceiver() {

        downloadReceiver = new BookshelfFragment.StatusReceiver();

        IntentFilter itf = new IntentFilter();
        //下载相关
        itf.addAction("bs_success");
        itf.addAction("bs_fail");
        itf.addAction("download_wait");
        itf.addAction("download_start");
        itf.addAction("download_stop");
        itf.addAction("download_update_progress");
        itf.addAction("download_ok");
        itf.addAction("download_error");

        itf.addAction("global_login_notify");
        itf.addAction("logout_success");

        itf.addAction("has_got_purchase");
        itf.addAction("add_coll_to_bs");
        itf.addAction("rec_refresh_data_to_bs");
        itf.addAction("update_not_exist_item_success");
        itf.addAction("update_item_success");
        itf.addAction("clear_cache_success");
        itf.addAction("book_pay_success");
        itf.addAction("series_pay_success");

        BroadcastHelper.registerReceiver(downloadReceiver, itf);
    }

    /**
     * Sends nothing in learn mode. Otherwise the flag travels as KEY_BS_UPDATE_FLAG in a local
     * broadcast.
     */
    private void sendGetDataBroadcast(boolean bookAfterLoad) {
        if (learnMode) {
            return;
        }
        Intent intent = new Intent("BS_GET_DATA");
        intent.putExtra("KEY_BS_UPDATE_FLAG", bookAfterLoad);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReturnData(ShelfData data) {

        if (null != bookshelfAdapter) {
            ArrayList<ShelfItem> items = data.items;

            ArrayList<BookItem> classrooms = data.classrooms;
            bookshelfAdapter.setData(items, classrooms);
            showCoverDelayed(classrooms);
            bookshelfAdapter.isChecked();
        }
    }

    /**
     * The cover appears 300 ms later through uiHandler, and onDestroy and onPlayerReset drop the
     * post. Repeated calls each post their own run.
     */
    private void showCoverDelayed(ArrayList<BookItem> classrooms) {
        if (null != bookshelfAdapter) {
            uiHandler.postDelayed(() -> showFirstBookCover(classrooms), 300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookZipError(BookZipErrorEvent event) {
        sendGetDataBroadcast(false);
    }

    /**
     * Forces the next showFirstBookCover to load even when the first book is unchanged, then asks
     * for data so that it runs.
     */
    private void reloadCover() {
        // 重新获取封面
        needReloadCover = true;
        sendGetDataBroadcast(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitViewer(QuitViewerEvent event) {
        reloadCover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseViewerQuit(CourseViewerQuitEvent event) {
        reloadCover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLearnStateChange(LearnStateChangeEvent event) {
        reloadBookshelfData();
    }

    /**
     * If lastRecordId is 12, the first book is 12 and needReloadCover is false, it returns. With
     * needReloadCover true it loads again and clears the flag. A first book without coverUrl
     * clears the cover but passes false to the adapter, while an empty or null list passes true.
     */
    private void showFirstBookCover(ArrayList list) {

        if (list != null && !list.isEmpty()) {
            BookItem book = (BookItem) list.get(0);

            if (!needReloadCover && lastRecordId == book.id) {
                return;
            }

            if (!TextUtils.isEmpty(book.coverUrl)) {
                needReloadCover = false;
                lastRecordId = book.id;
                loadCover(book);
            } else {
                clearCover(false);
            }
        } else {
            clearCover(true);
        }
    }

    private void loadCover(BookItem bookItem) {
        if (bookItem == null) {
            bookshelfAdapter.setHeaderCover(null, false);
        }

        // The cache key is the hash of the resolved cover URL, so the same cover URL maps to the
        // same cached entry.
        String url = ImageLoader2.getCoverUrl(bookItem);
        String key = FileHashUtil.hash(url);

        // The header is blanked at load start and on failure. On success the bitmap is also kept
        // in coverBitmap so that it can be parked across recreation.
        ImageLoader.load(url, key, true, null, 30, 4, null, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStart() {
                if (null != bookshelfAdapter) {
                    bookshelfAdapter.setHeaderCover(null, false);
                }
            }

            @Override
            public void onResourceReady(Bitmap bitmap) {
            }

            @Override
            public void onLoadFailed() {
                if (null != bookshelfAdapter) {
                    bookshelfAdapter.setHeaderCover(null, false);
                }
            }

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                coverBitmap = bitmap;
                if (null != bookshelfAdapter) {
                    bookshelfAdapter.setHeaderCover(bitmap, false);
                }
            }
        });
    }

    /**
     * Resets the cover state even in learn mode, so the next data always triggers a fresh load;
     * the adapter call is made only in shelf mode.
     */
    private void clearCover(boolean hideFirstCoverView) {
        lastRecordId = -1;
        needReloadCover = true;
        coverBitmap = null;
        if (learnMode) return;
        bookshelfAdapter.setHeaderCover(null, hideFirstCoverView);
    }

    /**
     * Uses the parked bitmap once: it is shown through a post and then removed from the data
     * fragment.
     */
    private void restoreCover() {
        if (learnMode) return;
        Bitmap cacheBitmap = bookStoreActivity.getDataFragment().getCoverBitmap();
        if (cacheBitmap != null) {
            coverBitmap = cacheBitmap;
            uiHandler.post(() -> applyCoverBitmap(cacheBitmap));
            bookStoreActivity.getDataFragment().clearCover();
        }
    }

    private void applyCoverBitmap(Bitmap bitmap) {
        bookshelfAdapter.setHeaderCover(bitmap, false);
    }

    /**
     * Shows only one of the learn group and the shelf grid and allows pull-to-refresh only in
     * learn mode, then builds the adapter for the visible list if it is missing.
     */
    private void updateLearnVisibility() {
        if (learnMode) {
            groupLearn.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            groupLearn.setEnableRefresh(true);
        } else {
            groupLearn.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            groupLearn.setEnableRefresh(false);
        }
        setupRecyclerViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRecyclerViews() {
        groupLearn.setEnableLoadMore(false);
        if (learnMode) {
            // Each adapter is built once per view. Toggling modes later only switches visibility and keeps
            // both adapters.
            if (null == rvLearn.getAdapter()) {
                rvLearn.setHasFixedSize(true);
                rvLearn.setLayoutManager(new LinearLayoutManager(getContext()));
                learnAdapter = new TrainingLearnAdapter(null, getActivity(), true);
                rvLearn.setAdapter(learnAdapter);
                groupLearn.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                        // Forces a grade-training reload for the current user. The result reaches
                        // showLearnData through the observer set in observeLearnData, which ends
                        // the refresh animation.
                        bookshelfViewModel.loadGradeTrainings(true, BaseApplication.instance.getCurrentUser().id);
                    }
                });
            }
        } else {
            if (null == rv.getAdapter()) {
                rv.setHasFixedSize(true);
                rv.setItemAnimator(new ShelfItemAnimator());
                bookshelfAdapter = new ShelfAdapter(bookStoreActivity, mainHandler, messageHandler, this, this);
                // 列数：默认 3，平板为 4 或 6
                spanCount = 3;
                if (ScreenHelper.isPad()) {
                    spanCount = ScreenHelper.isLandscape() ? 6 : 4;
                }
                GridLayoutManager gridLayoutManager = new GridLayoutManager(bookStoreActivity, spanCount);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // View type 0 spans the whole row, for example 3 columns on a phone or 6
                        // on a landscape pad; every other type takes one cell.
                        return bookshelfAdapter.getItemViewType(position) == 0 ? spanCount : 1;
                    }
                });
                rv.setLayoutManager(gridLayoutManager);
                rv.setAdapter(bookshelfAdapter);
                rv.setOnTouchListener(BookshelfFragment.this);
            }
        }
    }

    private void refreshLearnData() {
        if (learnMode) {
            // Forces a classroom reload; showLearnData reads the current classrooms value whenever
            // trainings arrive.
            bookshelfViewModel.loadClassrooms(true);
        }
    }

    private void refreshBookshelf() {
        observeLearnData(false);
    }

    private void observeLearnData(boolean forceRefresh) {
        if (learnMode) {
            // The observer is tied to the view's lifecycle, so updates stop when the view is
            // destroyed; getViewLifecycleOwner throws if no view exists.
            bookshelfViewModel.loadGradeTrainings(forceRefresh, BaseApplication.instance.getCurrentUser().id);
            bookshelfViewModel.getGradeTrainings().observe(getViewLifecycleOwner(), this::showLearnData);
        }
    }

    private void refreshInBackground() {
        if (learnMode) {
            return;
        }
        // Moves the item-update network chain off the main thread.
        BaseApplication.instance.executor.execute(this::requestItemUpdate);
    }

    private void showLearnData(List<UserGradeTrainingWithLessons> data) {
        // Ends any running pull-to-refresh. The classrooms value is null until loadClassrooms has
        // published one.
        groupLearn.finishRefresh();
        List<UserGradeWithTrainingsAndLessons> userGrades = bookshelfViewModel.getClassrooms().getValue();
        learnAdapter.setNewData(data);
        learnAdapter.setUserGrades(userGrades);
    }

    @OnClick(R.id.btn_learn_page_scan)
    public void onLearnScanClick() {
        bookStoreActivity.openScan();
    }

    @OnClick(R.id.btn_learn_page_classroom)
    public void onLearnClassClick() {
        bookStoreActivity.openClassroom();
    }

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }
}
