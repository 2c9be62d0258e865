/*
 * Runs the detail page of one catalog item. It reads the item's identity from the fragment
 * arguments and requests its detail from the server under a per-instance volleyTag. The parsed
 * result arrives as a BookDetailEvent with that tag, and onBookDetailReceived either waits for the
 * multimedia service to connect or resolves the selected media entry off the main thread.
 * onDetailLoaded then stores the detail, logs the visit once and lets subclasses redraw through
 * the abstract hooks. A broadcast receiver and EventBus subscriptions live from onCreateView to
 * onDestroyView and keep collection, purchase, login and download state current. Across
 * recreation, bookDetail is parked in the host's bookshelf fragment, while the small fields go
 * into the Bundle.
 */
package com.bravano.vvportal.fragment.bookdetail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.touchv.app.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.ar.ARMainActivity;
import com.bravano.vvportal.bookopen.BookLauncher;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.bookopen.DialogUtil;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleClickListener;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.CourseFragment;
import com.bravano.vvportal.fragment.DetailPageFragment;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.DownloadItem;
import com.bravano.vvportal.util.DurationFormatter;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.events.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.events.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.event.BookDetailEvent;
import com.bravano.vvportal.event.PayBookEvent;
import com.bravano.vvportal.event.QuitViewerEvent;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.qr.QrCodeHandler;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.LinkCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.statistic.ReadStatistics;
import com.bravano.vvportal.statistic.StatisticManager;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.fragment.bookshelf.BookshelfFragment;
import com.bravano.vvportal.vip.event.VipPayEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseBookDetailFragment extends BaseFragment2 {
    /**
     * Saved-state key for lastRecordIndex. The other saved fields use the numeric string keys "6",
     * "7" and "10", and the arguments use "1" to "5", "11" and "12". Writers and readers of each
     * key must stay in step.
     */
    private static final String KEY_LAST_RECORD_INDEX = "KEY_LAST_RECORD_INDEX";
    /**
     * Stays null until onDetailLoaded runs, or until onCreateView takes it back from the bookshelf
     * fragment. Nearly every handler below returns early while it or its book is null.
     */
    protected BookDetail bookDetail;

    // 书籍 ID
    protected int bookId;

    /**
     * Passed through to the detail request unchanged; -1 when the fragment has no arguments.
     */
    protected int bookType;

    /**
     * Sent as the bookCode of detail requests; an empty string when there are no arguments.
     */
    protected String bookKey;

    // 书籍 TITLE
    protected String bookTitle;

    /**
     * Computed in updatePageInfo by BookPageHelper from the loaded book's charge type and charge
     * state; pageCount is derived from it.
     */
    protected int page;

    protected int pageCount;

    /**
     * 1 only for a CourseFragment that is not a SpecialDetailFragment and whose itemType passes
     * ItemTypes.isType4Or22, otherwise 0. It is restored from key "6" after recreation instead of
     * being recomputed.
     */
    protected int typeFlag;
    protected boolean pendingFlag;
    protected boolean secondaryFlag;

    /**
     * Set in onContextAttached from the host class; either flag stops selectRecommendTab from
     * switching tabs.
     */
    private boolean isInDict;
    private boolean isInArScan;

    /**
     * Read from argument "11". Only putArgsWithType writes that key, so after putArgs it reads as
     * 0.
     */
    private int itemType;

    /**
     * -1 means no record. It is overwritten from the book's lastRecordIndex in resolveMediaItem
     * and survives recreation.
     */
    protected int lastRecordIndex = -1;

    /**
     * Recomputed on each updatePageInfo that has a detail: true when the book type passes
     * isType4Or22.
     */
    protected boolean stateFlag;

    /**
     * Created in onCreate. onDestroy removes every pending post, so a queued selectRecommendTab
     * cannot run after destruction.
     */
    protected Handler handler;

    private BaseBookDetailFragment.MyReceiver myReceiver;

    /**
     * The simple class name plus the click time, for example "CourseFragment" followed by the
     * argument's millisecond value. It names this instance's network requests (cancelled in
     * onDestroy), suffixes the two detail broadcast actions, and filters BookDetailEvent. It is
     * restored from saved state so that replies to requests made before recreation still match.
     */
    private String volleyTag;

    /**
     * Only saved under "7" and restored here.
     */
    private boolean needRefresh;

    /**
     * A new one is created in each onCreateView and disposed in onDestroyView. Per RxJava,
     * anything added after disposal, such as a late course-template parse, is disposed at once.
     */
    public CompositeDisposable compositeDisposable;

    // 播放服务未连接时，等待连接后再恢复播放
    private boolean pendingPlayback;
    /**
     * The detail that set pendingPlayback; onServiceConnected hands it to playWithDelay.
     */
    private BookDetail waitingDetail;

    /**
     * From argument "12". applyBuyInfo matches it against the loaded book's products.
     */
    protected BuyInfo buyInfo;

    /**
     * Set in onContextAttached and cleared in onDetach. The cast makes any host that is not a
     * HostActivity2 fail with ClassCastException.
     */
    protected HostActivity2 hostActivity;

    /**
     * Guards ReadStatistics.logBookVisit so it fires at most once per fragment, including across
     * recreation, because the flag is saved under "10".
     */
    private boolean bookStatisticalFlag = false;

    /**
     * The four callbacks are supplied through setCallbacks. Of them, this class itself only
     * invokes retryCallback, in handleLeftClick.
     */
    protected LinkCallback linkCallback;
    protected CoursePlayCallback coursePlayCallback;
    protected ItemClickCallback itemClickCallback;
    protected RetryCallback retryCallback;

    /**
     * Subclass hooks. onLoadFailed runs when there is no network, the request errors, or a tagged
     * detail_fail broadcast carries flag 20. onServiceLost runs on ServiceDisconnectedEvent. The
     * update*View hooks run after collection, purchase or download state changes.
     */
    abstract protected void onLoadFailed();

    abstract protected void onServiceLost();

    abstract protected void updateCollectView();

    abstract protected void updateDownloadView();

    abstract protected void updateBuyView();

    abstract protected DetailPageFragment getPageFragment();

    /**
     * Receives true when restoreState redraws after recreation, and false after a fresh load or a
     * VIP payment.
     */
    abstract protected void refreshUi(boolean isNullAdapterRefresh);

    /**
     * Decides in handleLeftClick whether the left button retries the load or leaves the page.
     */
    public abstract boolean hasContent();

    @Override
    protected void onContextAttached(Context context) {
        hostActivity = (HostActivity2) context;

        // Only one flag can be set, because the checks form an else-if chain; any other host
        // leaves both false.
        if (hostActivity instanceof DictActivity) {
            isInDict = true;
        } else if (hostActivity instanceof ARMainActivity) {
            isInArScan = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, because onCreateView builds its broadcast filter from volleyTag.
        restoreArguments(savedInstanceState);
    }

    /**
     * 接收跳转参数
     */
    private void restoreArguments(Bundle savedInstanceState) {
        // Used only to build volleyTag. Without arguments the current time takes its place, so the
        // tag still varies between instances.
        long clickTime = -1;
        Bundle b = getArguments();
        if (b != null) {
            bookId = b.getInt("1");
            bookTitle = b.getString("2");
            bookType = b.getInt("3");
            bookKey = b.getString("4");
            itemType = b.getInt("11");
            clickTime = b.getLong("5");
            buyInfo = (BuyInfo) b.getSerializable("12");
        } else {
            bookId = -1;
            bookType = -1;
            bookKey = "";
            bookTitle = "";
            clickTime = System.currentTimeMillis();
        }

        // On fresh creation a new tag is built and the transient state is reset. On recreation the
        // earlier tag and flags come back from the Bundle, while bookDetail is filled later in
        // onCreateView.
        if (savedInstanceState == null) {
            volleyTag = this.getClass().getSimpleName() + clickTime;
            needRefresh = false;
            bookDetail = null;
            lastRecordIndex = -1;

            // Example: a CourseFragment with itemType passing isType4Or22 gives 1; the same
            // itemType in any other subclass gives 0.
            typeFlag = !(this instanceof SpecialDetailFragment) && this instanceof CourseFragment && ItemTypes.isType4Or22(itemType) ? 1 : 0;

        } else {
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            needRefresh = savedInstanceState.getBoolean("7");
            lastRecordIndex = savedInstanceState.getInt(KEY_LAST_RECORD_INDEX);

            typeFlag = savedInstanceState.getInt("6");
            bookStatisticalFlag = savedInstanceState.getBoolean("10");
        }
        handler = new Handler();

        boolean isSpecialDetail = this instanceof SpecialDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bookshelf fragment holds the detail across recreation; onSaveInstanceState stores it there and this
        // reads it back.
        BookshelfFragment f = hostActivity.getBookshelfFragment();
        // Without a bookshelf fragment, bookDetail keeps the value left by onCreate.
        if (f != null)
            bookDetail = f.getBookDetail();

        // 注册广播
        myReceiver = new BaseBookDetailFragment.MyReceiver();
        // Only the two detail actions carry the tag suffix, so this instance receives only replies
        // to its own requests. The remaining actions are app-wide.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("detail_success" + volleyTag);
        iFilter.addAction("detail_fail" + volleyTag);
        iFilter.addAction("global_login_notify");
        iFilter.addAction("logout_success");
        iFilter.addAction("book_detail_add_coll_success");
        iFilter.addAction("book_detail_del_coll_success");
        iFilter.addAction("book_pay_success");
        iFilter.addAction("series_buy_success_for_book");
        iFilter.addAction("has_got_purchase");
        iFilter.addAction("download_wait");
        iFilter.addAction("download_start");
        iFilter.addAction("download_stop");
        iFilter.addAction("download_update_progress");
        iFilter.addAction("download_ok");
        iFilter.addAction("download_error");
        // Both registrations are undone in onDestroyView, so broadcasts and events reach the
        // fragment only while its view exists.
        BroadcastHelper.registerReceiver(myReceiver, iFilter);
        EventBus.getDefault().register(this);

        compositeDisposable = new CompositeDisposable();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * savedInstanceState为空时获取详情，否则刷新界面
     */
    protected void restoreState(final Bundle savedInstanceState) {
        if (bookId != -1) {
            if (savedInstanceState == null) {
                // 去服务器获取BookDetail
                reloadDetail();
            } else {
                // 更新PageInfo对象
                updatePageInfo();

                refreshUi(true);
            }
        }
    }

    protected void reloadDetail() {
        fetchBookDetail(bookId, bookTitle, bookType, bookKey);
    }

    private void fetchBookDetail(int bookId, String bookTitle, int bookType, String bookCode) {
        fetchBookDetailInternal(bookId, bookTitle, bookType, bookCode, true);
    }

    /**
     * Without a current user it returns silently and calls no failure hook; without network it
     * calls onLoadFailed synchronously. On success, the raw JSON goes to DetailLogger.parseDetail
     * with flag 20. detailFlag is true from fetchBookDetail and false from the has_got_purchase
     * broadcast. This fragment takes the detail only from onBookDetailSuccess.
     */
    private void fetchBookDetailInternal(int bookId, String bookTitle, int bookType, String bookCode, boolean detailFlag) {
        if (BaseApplication.instance.getCurrentUser() == null) return;

        final int userId = BaseApplication.instance.getCurrentUser().id;
        if (ApiRequests.isNetworkAvailable()) {
            DetailLogger.requestDetail(false, bookType, bookCode, bookTitle, bookId, volleyTag, new ApiCallback() {
                @Override
                public void onSuccess(String json, Map<String, String> map) {
                    DetailLogger.parseDetail(volleyTag, 20, json, userId, detailFlag);
                }

                @Override
                public void onError(Throwable throwable) {
                    onLoadFailed();
                }
            });
        } else {
            onLoadFailed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 保存父类值
        outState.putInt("6", typeFlag);
        outState.putBoolean("7", needRefresh);
        outState.putInt(KEY_LAST_RECORD_INDEX, lastRecordIndex);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("10", bookStatisticalFlag);
        BookshelfFragment f = hostActivity.getBookshelfFragment();
        if (f != null) {
            // 保存BookDetail
            f.setBookDetail(bookDetail);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels this instance's in-flight requests by tag, so no reply is parsed for a destroyed
        // fragment.
        BaseApplication.instance.cancelRequests(volleyTag);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposing first cancels a playWithDelay that is still waiting, so onPlaybackReady cannot
        // touch a view that is gone.
        compositeDisposable.dispose();
        BroadcastHelper.unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
        // the page recorded its visit (ReadStatistics.logBookVisit): the statistics go out
        StatisticManager.getInstance().onViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        hostActivity = null;
        super.onDetach();
    }

    /**
     * 设置详情页参数，公用方法
     */
    public static void putArgs(int bookId, int bookType, String bookCode, String bookTitle, long currentTime, Fragment f, BuyInfo buyInfo) {
        Bundle b = new Bundle();

        b.putInt("1", bookId);
        b.putString("2", bookTitle);
        b.putInt("3", bookType);
        b.putString("4", bookCode);

        b.putLong("5", currentTime);

        b.putSerializable("12", buyInfo);

        f.setArguments(b);
    }

    /**
     * 设置详情页参数，公用方法
     */
    public static void putArgsWithType(int bookId, int bookType, String bookCode, String bookTitle, long currentTime, Fragment f, int itemType, BuyInfo buyInfo) {
        Bundle b = new Bundle();

        b.putInt("1", bookId);
        b.putString("2", bookTitle);
        b.putInt("3", bookType);
        b.putString("4", bookCode);

        b.putLong("5", currentTime);

        b.putInt("11", itemType);
        b.putSerializable("12", buyInfo);

        f.setArguments(b);
    }

    /**
     * Does nothing until a detail with a book is loaded; the same guard applies to the other open
     * and pay helpers.
     */
    protected void openBook() {
        if (bookDetail != null && bookDetail.book != null) {
            BookLauncher.getInstance().openBookWithInfo(hostActivity, bookDetail.book);
        }
    }

    protected void openLessonFromBook(int index) {
        if (bookDetail != null && bookDetail.book != null) {
            BookLauncher.getInstance().openLessonFromInfo(hostActivity, bookDetail.book, index, false);
        }
    }

    /**
     * With a detail, page and pageCount are derived from the book and stateFlag is refreshed; the
     * method assumes bookDetail.book is non-null whenever bookDetail is. With no detail, a tab
     * switch is posted instead.
     */
    protected void updatePageInfo() {
        if (bookDetail != null) {
            page = BookPageHelper.getPage(bookDetail.book, bookDetail.book.chargeType, bookDetail.book.getChargeState());
            pageCount = BookPageHelper.getPageCount(page, bookDetail.book);

            stateFlag = ItemTypes.isType4Or22(bookDetail.book.type);
            return;
        }

        // Posting defers the switch until the current call, for example restoreState, has
        // returned.
        handler.post(this::selectRecommendTab);
    }

    // 切换到推荐tab
    private void selectRecommendTab() {
        // The cast requires any host other than DictActivity or ARMainActivity to be a
        // BookStoreActivity.
        if (hostActivity != null && !isInDict && !isInArScan)
            ((BookStoreActivity) hostActivity).switchTab(R.id.btn_recommend);
    }

    //加载 course_template
    protected void loadCourseTemplateAsync() {
        if (!ApiRequests.isNetworkAvailable()) return;
        // The request runs on the application executor, not the caller's thread.
        BaseApplication.instance.executor.execute(this::loadCourseTemplate);
    }

    /**
     * Exceptions thrown while starting the request are logged, and onError is ignored. The parse
     * disposable is tied to compositeDisposable, so it ends with the view.
     */
    private void loadCourseTemplate() {
        try {
            ApiRequests.getCourseTemplate(bookId, null, new ApiCallback() {
                @Override
                public void onSuccess(String json, Map<String, String> map) {
                    compositeDisposable.add(
                            ResponseParser.loadCourseTemplates(json, bookId, BaseApplication.instance.appInfo.companyId)
                    );
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Searches the book's own media list for media types and the course's list otherwise. Only an
     * entry matching the playing item by both id and parentId gets selectState 1. lastRecordIndex
     * is copied and the emitter completed even when mediaItem is null.
     */
    private void resolveMediaItem(MediaItem mediaItem, BookDetail bookDetail, CompletableEmitter emitter) {
        if (mediaItem != null) {
            MediaItem tempMediaItem = DurationFormatter.findMediaItem(
                    ItemTypes.isMedia(bookDetail.book.type) ? bookDetail.book.mediaList : bookDetail.courseInfo.mediaList,
                    mediaItem.id);

            if (tempMediaItem != null && mediaItem.parentId == tempMediaItem.parentId && mediaItem.id == tempMediaItem.id) {
                tempMediaItem.selectState = 1;
            }
        }
        lastRecordIndex = bookDetail.book.lastRecordIndex;
        emitter.onComplete();
    }

    private void onPlaybackReady(BookDetail detail) {
        onDetailLoaded(detail);
    }

    @SuppressLint("CheckResult")
    private void onBookDetailReceived(BookDetail detail) {
        // A detail whose resumeState is not 1 is dropped here, so onDetailLoaded is not reached
        // for it.
        if (detail == null || detail.book == null || detail.resumeState != 1) return;

        MediaItem mediaItem = hostActivity.getPlayingMedia();
        // Example: a media-type book arrives while the service runs but no item is reported
        // playing. The detail is parked until ServiceConnectedEvent, rather than resolved against
        // a null item.
        if (mediaItem == null && MultimediaService.isRunning() && ItemTypes.isMedia(detail.book.type)) {
            pendingPlayback = true;
            waitingDetail = detail;
            return;
        }

        playWithDelay(detail, mediaItem);
    }

    /**
     * Resolution runs off the main thread, then completion is delayed by one second and delivered
     * on the main thread, where onPlaybackReady loads the detail into the UI; disposing
     * compositeDisposable in onDestroyView cancels a pending delay.
     */
    private void playWithDelay(BookDetail detail, MediaItem mediaItem) {
        compositeDisposable.add(
                Completable.create(emitter -> resolveMediaItem(mediaItem, detail, emitter))
                        .subscribeOn(Schedulers.computation())
                        .delay(1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                () -> onPlaybackReady(detail),
                                AppLogger::logError
                        )
        );
    }

    /**
     * Order matters. The detail is stored, shared with the page fragment and broadcast first.
     * updatePageInfo then recomputes the page values before applyBuyInfo and refreshUi read them.
     */
    private void onDetailLoaded(BookDetail bookDetail) {
        this.bookDetail = bookDetail;

        if (!bookStatisticalFlag) {
            int lastRead = this.bookDetail.book.getLastReadPage();
            // The visit is reported with the book id, company, the constant 1, the type and the
            // last read page.
            ReadStatistics.logBookVisit(this.bookDetail.book.id, this.bookDetail.book.companyId, 1, this.bookDetail.book.type, lastRead);
            bookStatisticalFlag = true;
        }

        // 通知详情页刷新数据
        DetailPageFragment f = getPageFragment();
        if (f != null) {
            f.setBookDetail(this.bookDetail);
        }
        BroadcastHelper.sendDetailUpdated();

        // update page info
        updatePageInfo();

        applyBuyInfo();

        refreshUi(false);
    }

    /**
     * Runs only when arguments carried a BuyInfo and the book has at least one access info.
     */
    private void applyBuyInfo() {
        if (buyInfo != null && bookDetail != null && bookDetail.book != null && com.blankj.utilcode.util.CollectionUtils.isNotEmpty(bookDetail.book.accessInfos)) {
            QrCodeHandler.matchProduct(bookDetail.book, buyInfo);
        }
    }

    protected void openPayPage() {
        if (bookDetail != null && bookDetail.book != null) {
            hostActivity.openPayPage(bookDetail.book, bookDetail.goodsInfo, false);
        }
    }

    /**
     * Differs from openPayPage only in passing true to openPayPage.
     */
    protected void openPayPageWithFlag() {
        if (bookDetail != null && bookDetail.book != null) {
            hostActivity.openPayPage(bookDetail.book, bookDetail.goodsInfo, true);
        }
    }

    protected void bindClickListeners(View tvLeft, View tvRight) {
        tvLeft.setOnClickListener(this::onLeftButtonClick);
        tvRight.setOnClickListener(this::onRightButtonClick);
    }

    /**
     * Every title bar's back and share actions go to handleLeftClick and handleRightClick; a null
     * varargs array skips this part. Header scrolling is wired only when both the layout and the
     * alpha view are given.
     */
    protected void bindHeader(StickyHeaderLayout stickyHeaderLayout, View vChangeAlpha, SuperTitleBar... titleBars) {
        if (titleBars != null) {
            for (SuperTitleBar titleBar : titleBars) {
                titleBar.setTitleClickListener(new TitleClickListener() {
                    @Override
                    public void onBackClicked() {
                        handleLeftClick();
                    }

                    @Override
                    public void onShareClicked() {
                        handleRightClick();
                    }
                });
            }
        }

        if (stickyHeaderLayout == null || vChangeAlpha == null) return;

        // Each scroll value from the header is applied directly as the view's alpha.
        stickyHeaderLayout.setContentScrollListener(vChangeAlpha::setAlpha);

        stickyHeaderLayout.setCallback(new StickyHeaderLayout.Callback() {
            @Override
            public void onCollapsed() {
                // Collapse and expand are forwarded to the host, so hostActivity must still be
                // attached when the header moves.
                hostActivity.onDetailHeaderCollapsed();
            }

            @Override
            public void onExpanded() {
                hostActivity.onDetailHeaderExpanded();
            }
        });
    }

    protected void showBookInfo() {
        if (bookDetail != null && bookDetail.book != null)
            hostActivity.showBookInfo(bookDetail.book, bookDetail.goodsInfo);
    }

    private void onLeftButtonClick(View v) {
        handleLeftClick();
    }

    /**
     * Before content exists, the button retries through retryCallback, which setCallbacks must
     * have supplied.
     */
    protected void handleLeftClick() {
        if (!hasContent()) {
            this.retryCallback.onRetry();
        } else {
            // once the page shows its item, back closes it
            hostActivity.onBackPressed();
        }
    }

    /**
     * 弹出分享框
     */
    private void onRightButtonClick(View v) {
        handleRightClick();
    }

    protected void handleRightClick() {
        if (bookDetail != null && bookDetail.book != null) {
            // requireNonNull throws if the fragment is no longer attached to an activity.
            DialogUtil.shareBook(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), bookDetail.book);
        }
    }

    public void setCallbacks(LinkCallback linkCallback,
                             CoursePlayCallback coursePlayCallback,
                             ItemClickCallback itemClickCallback,
                             RetryCallback retryCallback) {
        this.linkCallback = linkCallback;
        this.coursePlayCallback = coursePlayCallback;
        this.itemClickCallback = itemClickCallback;
        this.retryCallback = retryCallback;
    }

    protected void refreshHostActivity() {
        hostActivity.refreshData();
    }

    protected void logDetailEnter() {
        if (BaseApplication.instance.getCurrentUser() == null || bookDetail == null || bookDetail.book == null) {
            return;
        }
        int userId = BaseApplication.instance.getCurrentUser().id;
        // Entry and exit send the same request, differing only in the last argument. Both use the
        // bookId field and the constant 1 where toggleCollect uses the book's own id and type.
        DetailLogger.requestCollection(volleyTag, 22, userId, bookId, 1, bookDetail.book.companyId, bookDetail.book.companyIdentifier, bookDetail.book.identifier, true);
    }

    /** The collect (shelf) button: the item goes on the member's shelf, or off it again. */
    protected void toggleCollect() {
        if (bookDetail == null || bookDetail.book == null || BaseApplication.instance.getCurrentUser() == null) return;
        // The last argument is the opposite of isInBookshelf, so each press flips the state. A
        // tagged reply with flag 22 is shown as a toast in MyReceiver.
        DetailLogger.requestCollection(volleyTag, 22, BaseApplication.instance.getCurrentUser().id, bookDetail.book.id,
                bookDetail.book.type, bookDetail.book.companyId, bookDetail.book.companyIdentifier, bookDetail.book.identifier,
                !bookDetail.isInBookshelf());
    }

    protected void logDetailExit() {
        if (BaseApplication.instance.getCurrentUser() == null || bookDetail == null || bookDetail.book == null) {
            return;
        }
        int userId = BaseApplication.instance.getCurrentUser().id;
        DetailLogger.requestCollection(volleyTag, 22, userId, bookId, 1, bookDetail.book.companyId, bookDetail.book.companyIdentifier, bookDetail.book.identifier, false);
    }

    // 订阅阅读器退出事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQuitViewer(QuitViewerEvent e) {
        // Course detail fragments skip the refresh after the viewer closes; all others fetch the
        // detail again.
        if (this instanceof CourseDetailFragment) return;
        refreshDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDetailSuccess(BookDetailEvent event) {
        // Events for other instances' requests are ignored, because each instance has its own tag.
        if (!event.getTag().equals(volleyTag)) return;
        onBookDetailReceived(event.getDetail());
    }

    private void refreshDetail() {
        fetchBookDetail(bookId, bookTitle, bookType, bookKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayGetBookSuccessEvent(PayBookEvent event) {
        // Refetches only when the paid detail is this book and the payment succeeded.
        refreshIfSameBook(event.getDetail(), event.isSuccess());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(VipPayEvent event) {
        // A VIP payment recomputes page info and redraws from the stored detail without a new
        // request.
        updatePageInfo();
        refreshUi(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnected(ServiceConnectedEvent event) {
        // The playing media is read only now, after the service has connected. Clearing the flag
        // makes later connect events do nothing.
        if (pendingPlayback) {
            MediaItem mediaItem = hostActivity.getPlayingMedia();
            // the detail that set the flag: onBookDetailReceived returned before storing it
            playWithDelay(waitingDetail, mediaItem);
            pendingPlayback = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceDisconnected(ServiceDisconnectedEvent event) {
        onServiceLost();
    }

    /**
     * 判断是否是该书付款
     */
    private void refreshIfSameBook(BookDetail detail, boolean isPaySuccess) {
        // A non-null detail is assumed to carry a book.
        if (detail != null && detail.book.id == bookId) {
            if (isPaySuccess) {
                refreshDetail();
            }
        }
    }

    private void refreshSeriesBook(Intent intent) {
        // The list holds ids as strings, so the book id is converted before lookup. For example,
        // book 42 matches "42"; an empty list returns at once.
        ArrayList bookIdListString = (ArrayList) intent.getSerializableExtra("KEY_SERIES_BOOK_ID_LIST");
        if (bookIdListString.isEmpty()) return;

        if (bookDetail == null || bookDetail.book == null) return;

        String bookIdString = String.valueOf(bookDetail.book.id);
        if (!bookIdListString.contains(bookIdString)) return;

        refreshDetail();
    }

    /**
     * Called with 1 or 0 by the collection broadcasts; page info is recomputed before the collect
     * view is updated.
     */
    private void setCollectState(int collectState) {
        if (bookDetail != null) {
            bookDetail.collectState = collectState;
            // update page info
            updatePageInfo();
            updateCollectView();
        }
    }

    private void onBookPaySuccess(Intent intent) {
        int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
        intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
        AccessInfo accessInfo = (AccessInfo) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");

        // Broadcasts for other items are ignored.
        if (bookDetail == null || bookDetail.book == null || itemId != bookDetail.book.id) return;

        onPeriodGoodsUpdated(accessInfo);
    }

    private void onPeriodGoodsUpdated(AccessInfo accessInfo) {
        if (bookDetail == null || bookDetail.book == null) return;
        // A purchase sets collectState to 1, the same value the add-collection broadcast sets,
        // then refreshes the collect and buy views.
        bookDetail.collectState = 1;

        // update page info
        updatePageInfo();
        updateCollectView();
        updateBuyView();

    }

    /**
     * Shared by the start, wait and progress broadcasts. A downloadStatus of 0 becomes 3 and any
     * other status is kept; downloadState is always set to 1.
     */
    private void onDownloadStart(Intent intent) {
        int itemId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (itemId == -1) return;

        if (bookDetail == null || bookDetail.book == null || itemId != bookDetail.book.id) return;

        DownloadItem downloadItem = bookDetail.book;

        if (downloadItem.downloadStatus == 0) {
            downloadItem.downloadStatus = 3;
        }

        downloadItem.downloadState = 1;
        updateDownloadView();

    }

    private void onDownloadStop(Intent intent) {
        int itemId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (itemId == -1) return;

        if (bookDetail == null || bookDetail.book == null || itemId != bookDetail.book.id) return;

        DownloadItem downloadItem = bookDetail.book;
        // Stop and error both set downloadState to 2.
        downloadItem.downloadState = 2;
        updateDownloadView();
    }

    private void onDownloadOk(Intent intent) {
        int itemId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (itemId == -1) return;

        if (bookDetail == null || bookDetail.book == null || itemId != bookDetail.book.id) {
            return;
        }
        DownloadItem downloadItem = bookDetail.book;
        // Completion sets downloadState to 3.
        downloadItem.downloadState = 3;
        updateDownloadView();
    }

    /**
     * As an inner class it reads volleyTag and bookDetail directly. It is registered in
     * onCreateView, so it exists only while the view does.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // 20: 详情请求 22: 收藏请求
            int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
            if (action.equals("detail_success" + volleyTag)) {// 返回结果成功
                // A successful detail reply with flag 20 needs nothing here, because the detail is
                // taken from onBookDetailSuccess.
                if (flag == 20) return;
                if (flag == 22) {
                    boolean isAdd = intent.getBooleanExtra("IS_ADD", true);
                    // IS_ADD defaults to true, so a reply without it shows the add message.
                    hostActivity.showToast(isAdd ? R.string.sts_11018 : R.string.s0025);
                }
            } else if (action.equals("detail_fail" + volleyTag)) {// 返回结果失败
                if (flag == 20) {
                    onLoadFailed();
                    return;
                }
                if (flag == 22) {
                    boolean isAdd = intent.getBooleanExtra("IS_ADD", true);
                    hostActivity.showToast(isAdd ? R.string.sts_11019 : R.string.s0026);
                }
            } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                // A login or logout can change what the user may access, so the detail is fetched
                // again.
                refreshDetail();
            } else if (action.equals("book_detail_add_coll_success")) {
                // itemId is compared with the current book id so other books' collection changes are ignored.
                int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                if (bookDetail == null || bookDetail.book == null) return;

                if (itemId == bookDetail.book.id) {
                    setCollectState(1);
                }

            } else if (action.equals("book_detail_del_coll_success")) {
                int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                if (bookDetail == null || bookDetail.book == null) return;

                if (itemId == bookDetail.book.id) {
                    setCollectState(0);
                }

            } else if (action.equals("series_buy_success_for_book")) {
                refreshSeriesBook(intent);
            } else if (action.equals("book_pay_success")) {
                onBookPaySuccess(intent);
            } else if (action.equals("has_got_purchase")) {
                // Refetches with detailFlag false, unlike every other refresh path.
                fetchBookDetailInternal(bookId, bookTitle, bookType, bookKey, false);
            } else if (action.equals("download_start") || action.equals("download_wait") || action.equals("download_update_progress")) {
                onDownloadStart(intent);
            } else if (action.equals("download_stop") || action.equals("download_error")) {
                onDownloadStop(intent);
            } else if (action.equals("download_ok")) {
                onDownloadOk(intent);
            }
        }
    }
}
