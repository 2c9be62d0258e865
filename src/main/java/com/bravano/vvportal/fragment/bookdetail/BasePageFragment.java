/*
 * Abstract fragment that shows one page of a book-detail listing in a pull-to-refresh RecyclerView
 * and keeps it in step with page data loaded elsewhere in the app. A load starts in
 * requestPageData, which checks the network, then on the app executor consults the database cache
 * and fetches through ApiRequests, handing the response to PageDataWorker. The page reacts to
 * local broadcasts, some shared app-wide and some whose action names end with volleyTag, and
 * PageReceiver routes them to onReturnPageData, which fills the adapter or swaps in a
 * CategoryChannelFragment. The hosting activity must implement PageHost, which supplies callbacks,
 * channel lists and saved item sizes keyed by volleyTag. Inline video from the GSY player is
 * released when the page pauses, scrolls the row away or receives a StopVideoEvent.
 */
package com.bravano.vvportal.fragment.bookdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.PageDataWorker;
import com.bravano.vvportal.channel.category.CategoryChannelFragment;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleClickListener;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.event.PlayStateEvent;
import com.bravano.vvportal.event.QuitViewerEvent;
import com.bravano.vvportal.event.StopVideoEvent;
import com.bravano.vvportal.qr.AppInitializer;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.qr.VideoHelper;
import com.bravano.vvportal.callback.ActionCallback;
import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.callback.PlaybackCallback;
import com.bravano.vvportal.callback.RankCallback;
import com.bravano.vvportal.callback.SwitchCallback;
import com.bravano.vvportal.recyclerview.adapter.BookSetGridAdapter;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.shop.PageLocation;
import com.bravano.vvportal.pay.IntPair;
import com.bravano.vvportal.player.VideoPlayerHelper;
import com.bravano.vvportal.training.TrainingViewModel;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.util.ClickUtils;
import com.bravano.vvportal.animator.RecyclerItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses set the page up through bindViews, setPageParams, initPositions, initAdapter and
 * initListeners. bindViews comes first because initAdapter touches recyclerView and titleBar, and
 * positions must be loaded before initAdapter because SimplePageFragment's createAdapter passes it
 * to the adapter.
 */
public abstract class BasePageFragment extends RvPositionFragment implements RankCallback {
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected SuperTitleBar titleBar;
    private View categoryView;
    /**
     * Per-instance key: it suffixes the tag-specific broadcast actions, tags network requests
     * cancelled in onDestroy, and keys the item sizes stored in the host. It is generated once and
     * restored from saved state, so all three keep matching after recreation.
     */
    protected String volleyTag;
    protected boolean channelOrgPage;
    protected int channelOrgId = -1;
    protected String extra = "";

    protected BookSetGridAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected PageHost host;

    /**
     * Item sizes by adapter position, filled by onSizeChanged and handed to the host on save so a
     * recreated page can reuse them.
     */
    protected SparseIntArray positions;

    private PageReceiver receiver;

    private int pageId;
    private int pageType;
    private int containerId;
    private int channelAppId;
    public int sortIndex;
    public boolean journalWithSeries;
    public boolean journal;
    public boolean journalLastPage;
    private boolean isKindOne, isKindThree;
    /**
     * Set while a get_rec_data request is outstanding and cleared only when this tag's
     * return_page_data arrives, so repeated triggers in between are dropped.
     */
    private boolean recRequested;

    /**
     * Contract for the hosting activity; onContextAttached casts the activity to it, so an
     * activity that does not implement it fails there with a ClassCastException.
     */
    public interface PageHost {
        void notifyPageCreated();
        void onPageDataFailed();
        void notifyPageChanged();
        ArrayList<CategoryChannel> getChannelList(int pageId, int channelOrgId);
        void openSearch();
        void openShare(String ext, int sortIndex);
        void goBack();
        void openMenu();

        void savePositions(String tag, SparseIntArray positions);
        SparseIntArray getPositions(String tag);

        CoursePageCallback getCoursePageCallback();

        ItemClickCallback getItemClickCallback();

        BannerSelectCallback getBannerSelectCallback();

        ItemPairCallback getItemPairCallback();

        CourseSelectCallback getCourseSelectCallback();

        void setSwitchCallback(SwitchCallback switchCallback);

        void setPlaybackCallback(PlaybackCallback playCallback);

        void notifyPageClosed();

        void onTitleExtraClick();
    }

    /**
     * Shared app-wide actions trigger a rec-data request without resetting pager or scroll, while
     * actions suffixed with volleyTag reach only this instance.
     */
    class PageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("has_get_book_detail") ||
                        action.equals("update_item_success") ||
                        action.equals("update_item_list_success") ||
                        action.equals("quit_service_activity")
                ) {
                    // A list update announced for this same page id is skipped, so the page does
                    // not request data in response to its own update.
                    if (action.equals("update_item_list_success") && intent.getIntExtra("PAGE_DATA_ID", -1) == pageId) {
                        return;
                    }
                    requestRecData(true, false, false);
                } else if (action.equals("page_data_success" + volleyTag)) {
                    // A fresh page-data success resets the saved row to 0 and asks for rec data
                    // with pager reset and scroll, so the list restarts at the top.
                    updateRvPosition(0);
                    requestRecData(true, true, true);
                    BroadcastHelper.onPageDataSuccess();
                } else if (action.equals("page_data_fail" + volleyTag)) {
                    onPageLoadFailed();
                } else if (action.equals("return_page_data" + volleyTag)) {
                    onReturnPageData(intent);
                } else if (action.equals("global_login_notify") ||
                        action.equals("logout_success")) {
                    reloadPage();
                } else if (action.contentEquals("app_get_app_info_success" + volleyTag)) {
                    onAppInfoReady();
                }
            }
        }
    }

    @Override
    protected void onContextAttached(Context context) {
        // host is cleared again in onDetach.
        this.host = (PageHost) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to the activity, so pages share one TrainingViewModel; observing
        // with the view lifecycle stops delivery once the view is destroyed. updateTrainingList
        // uses layoutManager and adapter, so initAdapter must have run before a value is delivered
        // on a channel-org page.
        new ViewModelProvider(requireActivity()).get(TrainingViewModel.class).getGradeTrainings().observe(getViewLifecycleOwner(), trainings -> updateTrainingList(trainings));
    }

    private void updateTrainingList(List<UserGradeTrainingWithLessons> trainings) {
        if (channelOrgPage && trainings != null) {
            // The current visible range is passed along with the list, e.g. rows 2 to 6 when those
            // are on screen.
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            adapter.updateTrainings(trainings, firstPosition, lastPosition);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreState must come before registerReceiver because the filter's tag-specific actions
        // are built from volleyTag; in the reverse order they would be built from a null tag.
        RoleChecker.refreshRole();
        RoleChecker.refreshLoginState();
        restoreState(savedInstanceState);
        registerReceiver();
        EventBus.getDefault().register(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A new instance uses the class simple name plus the current time in milliseconds,
            // e.g. a subclass named MyPage created at 1000 ms gets MyPage1000.
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            // A recreated instance keeps its old tag so requests and host-saved sizes still match;
            // rvPosition itself is restored by RvPositionFragment.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            journalWithSeries = savedInstanceState.getBoolean("KEY_JOURNAL_WITH_SERIES", false);
            journal = savedInstanceState.getBoolean("KEY_JOURNAL", false);
            journalLastPage = savedInstanceState.getBoolean("KEY_JOURNAL_LAST_PAGE", false);
        }
    }

    private void registerReceiver() {
        receiver = new PageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("return_page_data" + volleyTag);
        filter.addAction("page_data_success" + volleyTag);
        filter.addAction("page_data_fail" + volleyTag);
        filter.addAction("has_get_book_detail");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        filter.addAction("quit_service_activity");
        filter.addAction("app_get_app_info_success" + volleyTag);

        // Undone in onDestroy, so the receiver stays registered from onCreate to onDestroy rather
        // than only while visible.
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * Called from the receiver when the app-info success action for this page's tag arrives.
     */
    protected abstract void onAppInfoReady();

    protected abstract BookSetGridAdapter createAdapter(int pageId);

    @Override
    public void onSizeChanged(int size, int position) {
        // Records an item's size under its adapter position; initPositions must already have
        // created the array.
        positions.put(position, size);
    }

    protected void initPositions() {
        // Reuses the sizes the host stored under this tag in onSaveInstanceState, starting empty
        // when there are none.
        positions = host.getPositions(volleyTag);
        if (positions == null) {
            positions = new SparseIntArray();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("KEY_JOURNAL_WITH_SERIES", journalWithSeries);
        outState.putBoolean("KEY_JOURNAL_LAST_PAGE", journalLastPage);
        outState.putBoolean("KEY_JOURNAL", journal);
        // Sizes go to the host rather than the bundle, keyed by the volleyTag saved just above.
        host.savePositions(volleyTag, positions);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter follows the fragment's start, stop and destroy; the null checks cover calls
        // before initAdapter has run.
        if (adapter != null)
            adapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Inline video is released on pause unless the player reports a saved video, which is left
        // alone.
        if (!VideoPlayerHelper.hasSavedVideo()) {
            releaseVideoIfPlaying();
            VideoHelper.releaseVideo();
        }
    }

    /**
     * A negative play position means nothing is playing. The player's tag is parsed as
     * PageLocation JSON and the video is stopped only when that location is valid for this page
     * id; the row's view holder must implement ActionCallback, whose onAction is called after the
     * release.
     */
    protected void releaseVideoIfPlaying() {
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getPlayPosition() >= 0) {
            int playPosition = com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getPlayPosition();
            String playTag = (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getPlayTag());
            if (!TextUtils.isEmpty(playTag)) {
                PageLocation pageLocation = com.blankj.utilcode.util.GsonUtils.fromJson(playTag, PageLocation.class);
                if (pageLocation.isValidSlideLocation(pageId)) {
                    View view = layoutManager.findViewByPosition(playPosition);
                    VideoHelper.releaseVideo();
                    // A row that is no longer laid out has no view, so the video is released
                    // without calling any holder.
                    if (view != null) {
                        ActionCallback actionCallback = (ActionCallback) recyclerView.getChildViewHolder(view);
                        actionCallback.onAction();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.stop();
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registrations and cancels pending requests made with this page's tag
        // before releasing the adapter.
        BroadcastHelper.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.instance.cancelRequests(volleyTag);
        if (adapter != null)
            adapter.release();
        super.onDestroy();
    }

    //----------- listener ---------------
    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners(View rootView) {
        // Only pull-to-refresh is used; load-more is disabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(layout -> onPullRefresh(layout));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // Remembers the last fully visible row; updateRvPosition ignores -1, which the
                    // layout manager returns when no row is fully visible.
                    updateRvPosition(lastCompletelyVisibleItemPosition);

                    // Checked on every scroll so a playing video is stopped once its row leaves
                    // the screen.
                    hideVideoIfOffscreen();
                }
            }
        });

        titleBar.setTitleClickListener(new TitleClickListener() {
            @Override
            public void onBackClicked() {
                onBackClick();
            }

            @Override
            public void onSearchClicked() {
                onSearchClick();
            }

            @Override
            public void onExtraClicked() {
                host.onTitleExtraClick();
            }

            @Override
            public void onShareClicked() {
                onShareClick(null);
            }

            @Override
            public void onMenuClicked() {
                onMenuClick();
            }
        });

        // Returning true consumes every touch on the root view so it is not passed on.
        rootView.setOnTouchListener((v, event) -> true);
    }

    /**
     * Same ownership checks as releaseVideoIfPlaying, then the row's tag, expected to be a View,
     * is the area tested against the screen.
     */
    private void hideVideoIfOffscreen() {
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getPlayPosition() >= 0) {
            int playPosition = com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getPlayPosition();
            String playTag = (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getPlayTag());
            if (!TextUtils.isEmpty(playTag)) {
                PageLocation pageLocation = com.blankj.utilcode.util.GsonUtils.fromJson(playTag, PageLocation.class);
                if (pageLocation.isValidSlideLocation(pageId)) {
                    View view = layoutManager.findViewByPosition(playPosition);
                    if (view != null) {
                        Object tag = view.getTag();

                        if (tag != null) {
                            View sideView = (View) tag;
                            int[] localSize = new int[2];
                            ClickUtils.getViewLocation(sideView, localSize, getActivity());
                            int localHead = localSize[1];
                            int statusBar = com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
                            int localBottom = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
                            // h is the bottom edge measured from below the status bar: head 40,
                            // status bar 60 and height 15 give h = -5, so the view is wholly above
                            // it and the video stops; a head greater than the screen height means
                            // the view is wholly below.
                            int h = (localHead - statusBar + sideView.getHeight());

                            // stop the video once its view has left the visible screen area
                            if (h < 0 || localHead > localBottom) {
                                VideoHelper.releaseVideo();
                                ((ActionCallback) recyclerView.getChildViewHolder(view)).onAction();
                            }
                        }
                    } else {
                        // When the playing row has no view, the video is released without a holder
                        // callback.
                        VideoHelper.releaseVideo();
                    }
                }
            }
        }
    }

    private void onPullRefresh(RefreshLayout refreshLayout) {
        // The flag stays set until stopRefreshing clears it on success or failure.
        BaseApplication.instance.isRefreshing = true;
        // pageType -2 defers to onSpecialRefresh; other pages call reloadData(false), which skips
        // the cache check and always asks the network.
        if (pageType == -2) {
            onSpecialRefresh();
        } else {
            reloadData(false);
        }

        AppInitializer.initApplication(volleyTag, volleyTag);
    }

    /**
     * Pull-to-refresh hook for pageType -2; empty by default, so such a page only re-runs app
     * initialization on pull.
     */
    protected void onSpecialRefresh() {

    }

    protected void onBackClick() {
        host.goBack();
    }

    protected void onSearchClick() {
        host.openSearch();
    }

    protected void onShareClick(String ext) {
        host.openShare(ext, sortIndex);
    }

    protected void onMenuClick() {
        host.openMenu();
    }

    protected void initAdapter() {
        // createAdapter runs first, so pageId and positions must already be set; layoutManager is
        // kept for visible-range queries and scrolling.
        adapter = createAdapter(pageId);
        recyclerView.setItemAnimator(new RecyclerItemAnimator());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Enables search if a sort index is already known.
        updateSearchButton(sortIndex);
    }

    protected void bindViews(View view, int refreshLayoutId, int recyclerViewId, int titleBarId) {
        refreshLayout = view.findViewById(refreshLayoutId);
        recyclerView = view.findViewById(recyclerViewId);
        titleBar = view.findViewById(titleBarId);
        // The category container id is fixed, independent of the ids passed in;
        // showChannelFragment adds the category fragment into it.
        containerId = R.id.container_category_list;
        categoryView = view.findViewById(R.id.container_category_list);
    }

    /**
     * Must run before initAdapter, since createAdapter receives pageId, and before any load, which
     * reads pageType, pageId and the channel ids.
     */
    protected void setPageParams(int pageId, int pageType, int channelAppId, int channelOrgId, int sortIndex) {
        setSortIndex(sortIndex);
        this.pageId = pageId;
        this.pageType = pageType;
        this.channelAppId = channelAppId;
        this.channelOrgId = channelOrgId;
        // These flags decide whether onItemStateChanged updates journalLastPage.
        isKindOne = this.pageId == 1;
        isKindThree = this.pageId == 3;
    }

    //----------- request and reflush page ---------------

    protected void requestPageData(boolean reload, int loginStatus) {
        // Without a network the failure path runs at once; otherwise loading moves to the app
        // executor because it opens the database.
        if (ApiRequests.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(() -> loadPageData(reload, loginStatus));
        } else {
            onPageLoadFailed();
        }
    }

    private void loadPageData(boolean reload, int loginStatus) {
        if (channelOrgPage) {
            // Channel-org pages first post a PlayStateEvent carrying true for a non-reload load
            // and false for a reload.
            EventBus.getDefault().post(new PlayStateEvent(!reload));
        }
        loadPageDataInternal(reload, loginStatus);
    }

    /**
     * A reload consults the database cache and fetches only when it is stale; a non-reload always
     * fetches. pageType -2 checks staleness with page id and login status, other types with the
     * page type alone. The connection is closed in finally on every path, including exceptions.
     */
    private void loadPageDataInternal(boolean reload, int loginStatus) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        DbConnection connection = databaseManager.openDatabase();
        try {
            boolean needLoadFromNet = true;
            if (pageType == -2) {
                if (reload) {
                    needLoadFromNet = ApiRequests.isCacheStaleWithIds(connection, pageType, pageId, loginStatus);
                }
            } else {
                if (reload) {
                    needLoadFromNet = ApiRequests.isCacheStale(connection, pageType);
                }
            }
            if (needLoadFromNet) {
                // With a role hash code the id list is just the page id; otherwise company id and
                // page id are joined by a comma, e.g. company 12 and page 5 give "12,5".
                String cateAndIdListStr = RoleChecker.isRoleHashCode(loginStatus) ? String.valueOf(pageId) : BaseApplication.instance.appInfo.companyId + "," + pageId;

                ApiRequests.getPageData(volleyTag, cateAndIdListStr, loginStatus, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> params) {
                        // Parsing is handed to PageDataWorker with this page's tag and channel org
                        // id.
                        PageDataWorker.getInstance().loadPageDataAsync(response, pageType, pageId, loginStatus, volleyTag, channelOrgId);
                    }

                    @Override
                    public void onError(Throwable error) {
                        onPageLoadFailed();
                    }
                }, channelOrgId, extra);
            }
        } catch (Exception e) {
            // Network errors and exceptions here both end in onPageLoadFailed, which reports to
            // the host and stops the refresh spinner.
            onPageLoadFailed();
            AppLogger.logError(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    protected abstract void onDataReady();

    private void onPageLoadFailed() {
        // This can run on the executor or in a network callback, so UI work is posted to the main
        // thread; when the fragment has no activity nothing happens.
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(this::onFailureUi);
    }

    private void onFailureUi() {
        host.onPageDataFailed();
        stopRefreshing();
    }

    /**
     * Clears recRequested first so later triggers can request again, then picks between the
     * category fragment and the list, updates journal flags, resets the adapter and scrolls to the
     * saved row when asked.
     */
    private void onReturnPageData(Intent intent) {
        recRequested = false;
        boolean resetPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean scrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        ArrayList<CategoryChannel> categoryChannelList = host.getChannelList(pageId, channelOrgId);
        if (categoryChannelList == null)
            categoryChannelList = new ArrayList<>();
        stopRefreshing();
        // The count is read before setBooks, so a page whose list was empty does not scroll on
        // this reply.
        if (adapter.getRealCount() == 0) {
            scrollRv = false;
        }
        boolean isChannel = false;
        if (!categoryChannelList.isEmpty()) {
            CategoryChannel cC = categoryChannelList.get(0);
            setSortIndex(cC.order);
            updateSearchButton(sortIndex);
            // A first channel of type 43 switches the page to a CategoryChannelFragment.
            isChannel = cC.type == 43;
        }
        // For type 43 handleChannelList clears the list in place, so checkJournalFlags sees it
        // empty and resets both flags, and setBooks receives an empty list.
        handleChannelList(categoryChannelList, isChannel, resetPagerPosition);
        checkJournalFlags(categoryChannelList);

        onListUpdated();
        VideoHelper.releaseVideo();
        adapter.setBooks(categoryChannelList, resetPagerPosition);
        // resetRvPosition is true after a restore, so the first reply after recreation scrolls
        // back even without WHETHER_SCROLL_RV; consumeRvPosition clears it so later replies do
        // not.
        if (scrollRv || resetRvPosition) {
            final int position = consumeRvPosition();
            // Posted so the scroll runs after the recycler view has taken in the new items.
            recyclerView.post(() -> scrollToPosition(position));
        }

        onDataReady();
    }

    private void handleChannelList(ArrayList<CategoryChannel> arr, boolean isChannel, boolean reset) {
        if (isChannel) {
            CategoryChannel cC = arr.get(0);
            arr.clear();
            showChannelFragment(cC, reset);
        } else {
            showRecyclerView();
        }
    }

    private void onListUpdated() {
    }

    /**
     * Both flags are reset each call, then set from the first channel only. Type 15 marks a
     * journal; it counts as with series when the last series is type 14, or when the last is null
     * or another type, there are at least two and the first is type 14. Series types [14, 7] give
     * true, [7] and [] give false.
     */
    private void checkJournalFlags(ArrayList<CategoryChannel> categoryChannelList) {
        journalWithSeries = false;
        journal = false;
        if (!categoryChannelList.isEmpty()) {
            CategoryChannel cC = categoryChannelList.get(0);
            if (cC.type == 15) {
                journal = true;
                if (!cC.seriesList.isEmpty()) {
                    Series seriesLast = cC.seriesList.get(cC.seriesList.size() - 1);
                    if (seriesLast == null || seriesLast.type != 14) {
                        if (cC.seriesList.size() > 1) {
                            Series series = cC.seriesList.get(0);
                            if (series != null && series.type == 14) {
                                journalWithSeries = true;
                            }
                        }
                    } else {
                        journalWithSeries = true;
                    }
                }
            }
        }
    }

    private void setSortIndex(int index) {
        sortIndex = index;
    }

    /**
     * Swaps the list for the category container. A fragment is added only when none with its tag
     * exists; an existing one receives the channel only when reset is true, otherwise it keeps its
     * current channel.
     */
    protected void showChannelFragment(CategoryChannel cC, boolean reset) {
        if (categoryView != null && categoryView.getVisibility() != View.VISIBLE) {
            categoryView.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null && recyclerView.getVisibility() != View.GONE) {
            recyclerView.setVisibility(View.GONE);
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment categoryFragment = fm.findFragmentByTag(CategoryChannelFragment.TAG);
        if (categoryFragment == null) {
            CategoryChannelFragment categoryChannelFragment = CategoryChannelFragment.newInstance(cC);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerId, categoryChannelFragment, CategoryChannelFragment.TAG);
            // commitAllowingStateLoss() is used both when adding and when removing.
            transaction.commitAllowingStateLoss();
        } else if (reset) {
            ((CategoryChannelFragment) categoryFragment).setChannel(cC);
        }
    }

    /**
     * Reverse of showChannelFragment: removes any category fragment and shows the list again.
     */
    private void showRecyclerView() {
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(CategoryChannelFragment.TAG);
        if (f != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }
        if (categoryView != null && categoryView.getVisibility() != View.GONE) {
            categoryView.setVisibility(View.GONE);
        }
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same reset as a page-data success: row 0, pager reset and scroll. Used on login, logout and
     * IntPair events.
     */
    private void reloadPage() {
        updateRvPosition(0);
        requestRecData(true, true, true);
    }

    /**
     * Sends an app-wide local broadcast carrying this page's tag and ids; the receiver later
     * handles return_page_data plus the tag. A call while a request is outstanding is ignored.
     */
    protected void requestRecData(boolean withReloadPage, boolean resetPagePosition, boolean withRefreshRv) {
        if (recRequested) {
            return;
        }
        recRequested = true;
        Intent recIntent = new Intent("get_rec_data");
        recIntent.putExtra("WHETHER_GET_DB_DATA", withReloadPage);
        recIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", resetPagePosition);
        recIntent.putExtra("WHETHER_SCROLL_RV", withRefreshRv);
        recIntent.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", volleyTag);
        recIntent.putExtra("PAGE_DATA_ID", pageId);
        recIntent.putExtra("CHANNEL_APP_ID", channelAppId);
        recIntent.putExtra("CHANNEL_ORG_ID", channelOrgId);
        recIntent.putExtra("CHANNEL_ORG_PAGE", channelOrgPage);
        LocalBroadcastManager.getInstance(BaseApplication.instance)
                .sendBroadcast(recIntent);
    }

    protected void reloadData(boolean reload) {
        // Passes a fixed login status to requestPageData.
        requestPageData(reload, 1475918356);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(IntPair intPair) {
        reloadPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitViewer(QuitViewerEvent event) {
        // Leaving the viewer requests data without resetting the pager or scrolling.
        requestRecData(true, false, false);
    }

    @Override
    public void onItemStateChanged(int position, boolean lastPage) {
        // Only pages with id 1 or 3 track whether the last page was reached.
        if (isKindOne || isKindThree) {
            journalLastPage = lastPage;
        }
    }

    //----------- EventBus ---------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shouldStopVideoAndRemoveView(StopVideoEvent event) {
        releaseVideoIfPlaying();
    }

    private void updateSearchButton(int sortIndex) {
        // Search is enabled once a sort index other than -1 is known; this method never disables
        // it.
        if (sortIndex != -1) {
            titleBar.setBtnSearchClickable(true);
        }
    }

    private void scrollToPosition(int position) {
        if (layoutManager != null)
            layoutManager.scrollToPositionWithOffset(position, 0);
    }

    private void stopRefreshing() {
        // refreshLayout must be bound, since both success and failure paths end here.
        BaseApplication.instance.isRefreshing = false;
        refreshLayout.finishRefresh();
    }

}
