package com.bravano.vvportal.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.BabyInfoFragment;
import com.bravano.vvportal.bookopen.DialogUtil;
import com.bravano.vvportal.bookopen.UserInfoWorker;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.callback.PersonalCallback;
import com.bravano.vvportal.callback.PlaybackCallback;
import com.bravano.vvportal.callback.SwitchCallback;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.event.OpenDictReportEvent;
import com.bravano.vvportal.event.BannerOpenEvent;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.event.BookItemClickEvent;
import com.bravano.vvportal.event.CloseClassroomEvent;
import com.bravano.vvportal.fragment.bookdetail.BasePageFragment;
import com.bravano.vvportal.fragment.bookdetail.ChannelPageFragment;
import com.bravano.vvportal.fragment.bookshelf.BookshelfFragment;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.link.LinkAction;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.personal.PersonalFragment;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.recharge.RechargeFragment;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.training.ClassroomNewFragment;
import com.bravano.vvportal.training.datasource.UserGradeTrainingBean;
import com.bravano.vvportal.training.event.ClassroomItemClickEvent;
import com.yanzhenjie.permission.RequestExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.touchv.aGM4nb2.R;

/** The main screen that holds the app's tabs. */
public class HostActivity extends BookStoreActivity implements PersonalFragment.PersonalFragmentHost, BasePageFragment.PageHost {

    private static final String TAG_BOOKSHELF_DATA = "FRAG_BOOKSHELF_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // The shelf's retained data fragment comes first: the pages ask it for their data.
        if (getBookshelfFragment() == null) {
            // commitNow, not commit, so the fragment can be found by tag before buildTabs and
            // before any page attaches. After recreation the restored one is found and no second
            // is added.
            getSupportFragmentManager().beginTransaction().add(new BookshelfFragment(), TAG_BOOKSHELF_DATA).commitNow();
        }
        // Runs on every create; after recreation the restored tab pages keep their tags, so
        // selectTab shows them instead of making new ones.
        buildTabs(savedInstanceState);
    }

    /** The retained data fragment that answers the pages' data requests. */
    public BookshelfFragment getBookshelfFragment() {
        return (BookshelfFragment) getSupportFragmentManager().findFragmentByTag(TAG_BOOKSHELF_DATA);
    }

    @Override
    public BookshelfFragment getDataFragment() {
        return getBookshelfFragment();
    }

    /** The search page (the channel pages' search button), on the host the search pages cast to. */
    public void openSearch() {
        startActivity(new Intent(this, HostActivity2.class).putExtra(HostActivity2.KEY_PAGE, HostActivity2.PAGE_SEARCH));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop, so a hidden host opens no pages.
        EventBus.getDefault().register(this);
        // a notification's tap (the start hands its message on): the "Me" page's messages show it
        if (getIntent().hasExtra("MESSAGE_OBJ") && tabTags.contains("TAB_PERSONAL")) {
            // Removed so the message opens once: the same intent is read again at every later
            // onStart.
            getIntent().removeExtra("MESSAGE_OBJ");
            selectTab(tabTags.indexOf("TAB_PERSONAL"));
            // Null until something has set it through setPersonalCallback; then the request is
            // dropped.
            if (personalCallback != null) personalCallback.onMessageRequest();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The start-up ad's tapped link (AppAdActivity, over this host) opens once the ad has closed. */
    @Override
    protected void onResume() {
        super.onResume();
        LinkAction action = BaseApplication.instance.linkAction;
        if (action != null) {
            // Cleared before opening, so the link opens only once even when onResume runs again.
            BaseApplication.instance.linkAction = null;
            if (action.inApp) {
                openWebView(action.link);
            } else {
                openShopUrl(action.link);
            }
        }
    }

    /** A book cell was tapped (a channel card): the book's detail page opens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookClick(BookClickEvent event) {
        openBookDetail(event.book, "");
    }

    /** A book of a category channel's list was tapped: its detail page opens, as a book cell's does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookItemClick(BookItemClickEvent event) {
        openBookDetail(event.bookItem, "");
    }

    /** A class's training was tapped (the learn tab): its course's detail opens, as a book card's does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomItemClick(ClassroomItemClickEvent event) {
        UserGradeTrainingBean training = event.training.getUserGradeTrainingBean();
        // The training's name stands in for the book title.
        openDetail(training.getBookId(), training.getBookType(), training.getBookIdentifier(), training.getTrainingName());
    }

    /** The "Me" page's dictionary entries open the dictionary screen on the page asked for. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictAbout(OpenDictAboutEvent event) {
        DictActivity.start(this, DictActivity.PAGE_ABOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictReport(OpenDictReportEvent event) {
        DictActivity.start(this, DictActivity.PAGE_REPORT);
    }

    /**
     * Tells why the page asks for permissions before the system does: going on asks the system,
     * cancelling drops the request.
     */
    public void showPermissionRationale(int messageRes, Context context, List<String> permissions, RequestExecutor executor) {
        // Not cancelable, so the dialog closes only through a button and the executor always gets
        // execute or cancel.
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> executor.execute())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> executor.cancel())
                .show();
    }

    /** A message the user only confirms (such as a refused permission). */
    public void showAlert(int messageRes) {
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A buy channel's shop page (BookDetailBuySettingFragment), opened in the browser. */
    public void openShopUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The micro-library build (its own login and purchase); this app is the portal build. */
    public boolean isMicroLib() {
        return false;
    }

    /** The bookcase build (favourites on the "Me" page, scan and return buttons). */
    public boolean isBookcaseEnabled() {
        return false;
    }

    /** Whether the host has a side menu the "Me" page's menu button opens. */
    public boolean isMenuEnabled() {
        return false;
    }

    /** The "Me" page is one of this host's tabs. */
    public boolean isPersonalTab() {
        return true;
    }

    /** One pane: pages open over the tabs. HostActivity2 shows two panes on a pad. */
    public boolean isTwoPane() {
        return false;
    }

    public void openWebView(String url) {
        PureWebActivity.start(this, url, "FRAG_WEB");
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** longDuration: the message stays the long time. */
    public void showToast(int resId, boolean longDuration) {
        Toast.makeText(this, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showNetworkError() {
        // Posted to the main thread, so network callbacks on any thread may call these.
        runOnUiThread(() -> showToast(R.string.network_err));
    }

    public void showLoadError() {
        runOnUiThread(() -> showToast(R.string.load_err));
    }

    /** Closes every page opened over the tabs. */
    public void closeAllPages() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The tab pages are never
            // on the back stack, so they stay.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Closes the purchase record page (the page on top). */
    public void closePurchaseRecord() {
        // Pops whatever entry is on top; it is the purchase record only if that was the last page
        // shown.
        getSupportFragmentManager().popBackStack();
    }

    /** Opens a series: the same request a channel's series card makes (BannerOpenEvent, type 2). */
    public void openSeriesDetail(int seriesId, String identifier, int companyId, String companyIdentifier, String name) {
        EventBus.getDefault().post(new BannerOpenEvent(seriesId, identifier, 2, name, 0, 0, null));
    }

    // ---- tabs ----

    private final List<String> tabTags = new ArrayList<>();
    private final List<TabPage> tabPages = new ArrayList<>();
    private final List<TextView> tabButtons = new ArrayList<>();
    private PersonalCallback personalCallback;

    /** Makes a tab's page the first time the tab is selected. */
    protected interface TabPage {
        Fragment make();
    }

    /**
     * The tabs of the main screen: the shelf, the channel page, the learn tab, then the "Me" tab,
     * under the names the app info gave them. All but the channel page show a user's data (the
     * member, or the device's visitor the start signs in), so they need one.
     */
    private void buildTabs(Bundle savedInstanceState) {
        // the course pages' shelf buttons name the shelf tab
        BaseApplication.instance.shelfName = BaseApplication.instance.bookshelfName = AppSettings.getPageBsName();
        // A tab's position is the order it is added in: with a user the shelf is tab 0; without
        // one only the channel tab exists, at 0.
        if (BaseApplication.instance.getCurrentUser() != null) addTab("TAB_BOOKSHELF",
                AppSettings.getPageBsName(), com.bravano.vvportal.fragment.BookshelfFragment::newInstance);
        addTab("TAB_CHANNEL", AppSettings.getPageRecName(), ChannelPageFragment::newInstance);
        // the learn tab: the user's classes and trainings (ClassroomNewFragment) under the app info's learn page name
        if (BaseApplication.instance.getCurrentUser() != null) addTab("TAB_LEARN", AppSettings.getPageLearnName(),
                () -> ClassroomNewFragment.newInstance(AppSettings.getPageLearnName(), false));
        if (isPersonalTab() && BaseApplication.instance.getCurrentUser() != null) {
            addTab("TAB_PERSONAL", AppSettings.getPagePerName(), PersonalFragment::newInstance);
        }
        // On recreation the fragment manager restores the pages with their shown or hidden state,
        // so no tab is selected here.
        if (savedInstanceState == null && !tabTags.isEmpty()) {
            selectTab(0);
        }
    }

    /** The shelf's learn page classroom button: the learn tab, with the user's classes. */
    @Override
    public void openClassroom() {
        // Without a user there is no learn tab and nothing happens.
        if (tabTags.contains("TAB_LEARN")) selectTab(tabTags.indexOf("TAB_LEARN"));
    }

    /** Adds a tab: its label in the tab bar, its page made when the tab is first selected. */
    protected void addTab(String tag, String label, TabPage page) {
        LinearLayout bar = findViewById(R.id.host_tabs);
        TextView button = new TextView(this);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        // Captured per button; tabs are only appended, so each index stays valid.
        final int index = tabTags.size();
        button.setOnClickListener(v -> selectTab(index));
        // Width 0 with weight 1: every tab button gets an equal share of the bar.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tabTags.add(tag);
        tabPages.add(page);
        tabButtons.add(button);
    }

    /** Shows the tab's page and hides the other tabs' pages. */
    public void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabTags.size(); i++) {
            Fragment page = fm.findFragmentByTag(tabTags.get(i));
            if (i == index) {
                if (page == null) {
                    // The page is made only when none with this tag exists; leaving a tab hides
                    // its page instead of removing it, so each page is made once and keeps its
                    // state.
                    ft.add(R.id.host_tab_content, tabPages.get(i).make(), tabTags.get(i));
                } else {
                    ft.show(page);
                }
            } else if (page != null) {
                ft.hide(page);
            }
            tabButtons.get(i).setSelected(i == index);
            tabButtons.get(i).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.dict_blue : R.color.c_8a8a8a));
        }
        // Committed now so the page exists when the caller goes on (onStart calls onMessageRequest
        // right after); allowing state loss lets a tap after the state is saved still switch tabs.
        ft.commitNowAllowingStateLoss();
    }

    private PersonalFragment findPersonalFragment() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("TAB_PERSONAL");
        // Null when the tab was never opened or there is no user.
        return page instanceof PersonalFragment ? (PersonalFragment) page : null;
    }

    @Override
    public void onBackPressed() {
        // The "Me" page goes back through its own pages first (it keeps their state).
        PersonalFragment personal = findPersonalFragment();
        // A hidden "Me" page is skipped. handleBack returning false means the page went back
        // itself, so the activity does not.
        if (personal != null && !personal.isHidden() && !personal.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /** The classroom page's return button. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseClassroom(CloseClassroomEvent event) {
        // Goes through onBackPressed so the "Me" page's own back step comes first.
        onBackPressed();
    }

    // ---- the channel pages' host (BasePageFragment.PageHost) ----

    private final Map<String, SparseIntArray> pagePositions = new HashMap<>();

    /** The page's channels as the data fragment stored them (null until its first answer). */
    @Override
    public ArrayList<CategoryChannel> getChannelList(int pageId, int channelOrgId) {
        // The data fragment is added in onCreate, so it is found here once the activity is
        // created.
        return getBookshelfFragment().getPage(pageId, channelOrgId);
    }

    @Override
    public void onPageDataFailed() {
        showLoadError();
    }

    @Override
    public void savePositions(String tag, SparseIntArray positions) {
        // Kept by page tag in this activity only; a recreated activity starts with none.
        pagePositions.put(tag, positions);
    }

    @Override
    public SparseIntArray getPositions(String tag) {
        return pagePositions.get(tag);
    }

    @Override
    public void goBack() {
        // Through onBackPressed, like the return button.
        onBackPressed();
    }

    /** A page's share: the server makes the page's address (getShareUrl), offered in the app's share dialog. */
    @Override
    public void openShare(String ext, int sortIndex) {
        String title = AppSettings.getPageRecName();
        try {
            // A null ext is sent as an empty string.
            ApiRequests.getShareUrl(false, SHARE_TYPE_PAGE, sortIndex, 0, 0, 0, title, ext == null ? "" : ext, null,
                    new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // The parse reads the database, so it runs on the database executor;
                    // closeDatabase in finally pairs with openDatabase even when parsing throws.
                    BaseApplication.instance.dbExecutor.execute(() -> {
                        String url = null;
                        try {
                            url = ResponseParser.getShareUrl(DatabaseManager.getInstance().openDatabase(), response);
                        } catch (Exception e) {
                            AppLogger.logError(e);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        final String shareUrl = url;
                        runOnUiThread(() -> {
                            // A null or empty address from the parse shows the load error rather
                            // than an empty share.
                            if (TextUtils.isEmpty(shareUrl)) {
                                showLoadError();
                            } else {
                                DialogUtil.showShareDialog(getSupportFragmentManager(), false, -1, -1, -1,
                                        BaseApplication.instance.appInfo.appIdentifier, SHARE_TYPE_PAGE, sortIndex,
                                        shareUrl, null, title, 0, 0L, 1, "", 0);
                            }
                        });
                    });
                }

                @Override
                public void onError(Throwable error) {
                    showNetworkError();
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /** The object type of a shared page (1 is a book, 2 a series). */
    private static final int SHARE_TYPE_PAGE = 3;

    /** This host has no side menu (isMenuEnabled). */
    @Override
    public void openMenu() {
    }

    @Override
    public void onTitleExtraClick() {
    }

    // The rows raise their taps as EventBus events; the adapter keeps these callbacks but calls none.
    @Override
    public CoursePageCallback getCoursePageCallback() {
        return null;
    }

    @Override
    public ItemClickCallback getItemClickCallback() {
        return null;
    }

    @Override
    public BannerSelectCallback getBannerSelectCallback() {
        return null;
    }

    @Override
    public ItemPairCallback getItemPairCallback() {
        return null;
    }

    @Override
    public CourseSelectCallback getCourseSelectCallback() {
        return null;
    }

    // No page calls these.
    @Override
    public void notifyPageCreated() {
    }

    @Override
    public void notifyPageChanged() {
    }

    @Override
    public void notifyPageClosed() {
    }

    @Override
    public void setSwitchCallback(SwitchCallback switchCallback) {
    }

    @Override
    public void setPlaybackCallback(PlaybackCallback playCallback) {
    }

    // ---- the "Me" page's host ----

    @Override
    public int getContainerId() {
        return R.id.host_container;
    }

    @Override
    public void setPersonalCallback(PersonalCallback callback) {
        personalCallback = callback;
    }

    /** The "Me" page, for requests from outside it (open purchases, messages, classrooms). */
    public PersonalCallback getPersonalCallback() {
        return personalCallback;
    }

    /** The scan button shows in bookcase builds only (isBookcaseEnabled): the shelf's scan, as the learn page's button. */
    @Override
    public void onScanClick() {
        openScan();
    }

    /** Counts the user's stored messages and shows the count on the "Me" page's message button. */
    @Override
    public void requestMessageCount() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // Without a user the badge is not updated.
        if (user == null) return;
        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            int count = 0;
            try {
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM book_entry WHERE user_id =?",
                        new String[]{String.valueOf(user.id)});
                // A null cursor or no row leaves the count at 0.
                if (c != null && c.moveToNext()) count = c.getInt(0);
                db.closeCursor(c);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
            final int messages = count;
            // Back on the main thread; the "Me" page may have gone meanwhile, and then the count
            // is dropped.
            runOnUiThread(() -> {
                PersonalFragment personal = findPersonalFragment();
                if (personal != null) personal.updateMessageBadge(messages);
            });
        });
    }

    /** Logs out at the server; its answer clears the local login (UserInfoWorker.requestLogout). */
    @Override
    public void onLogout() {
        try {
            ApiRequests.logout(null, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    UserInfoWorker.requestLogout(response, headers);
                }

                @Override
                public void onError(Throwable error) {
                    // Any thread will do: showNetworkError posts to the main thread.
                    showNetworkError();
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /** The user's data changed: the pages reload theirs. */
    @Override
    public void refreshData() {
        BroadcastHelper.sendDataChanged();
    }

    /** The "Me" tab shows a dot while there are messages. */
    @Override
    public void onMessageCountChanged(int count) {
        int index = tabTags.indexOf("TAB_PERSONAL");
        if (index >= 0) {
            String label = AppSettings.getPagePerName();
            // A dot marks waiting messages: with count 3 a label "Me" shows as "Me •"; at 0 the
            // plain label returns.
            tabButtons.get(index).setText(count > 0 ? label + " \u2022" : label);
        }
    }

    /** Micro-library builds only (isMicroLib). */
    @Override
    public void openMicroLibLogin() {
        openLoginPage();
    }

    /** Micro-library builds only (isMicroLib). */
    @Override
    public void openMicroLibPurchase() {
    }

    @Override
    public int getMicroLibMode() {
        return 0;
    }

    @Override
    public void onReturnClick() {
        // Through onBackPressed so the "Me" page gets its own back step first.
        onBackPressed();
    }

    @Override
    public void onCacheCleared() {
        showToast(R.string.cache_cleared);
    }

    private void showPage(Fragment page, String tag) {
        // On the back stack under its tag, so back and closeAllPages remove these pages; state
        // loss is allowed so a late call still opens them.
        getSupportFragmentManager().beginTransaction().add(R.id.host_container, page, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    public void openRecharge() {
        showPage(RechargeFragment.newInstance(), "FRAG_RECHARGE");
    }

    public void openLoginPage() {
        showPage(LoginFragment.newInstance(), "FRAG_LOGIN");
    }

    /** The baby's stage decides what the pages offer: they reload. */
    public void onBabyInfoChanged() {
        BroadcastHelper.sendDataChanged();
    }

    /** The baby's stage is part of the baby's information: that page opens. */
    public void switchBabyStage(boolean fromStart, boolean fromPersonal) {
        showPage(BabyInfoFragment.newInstance(), "FRAG_BABY_STAGE");
    }

    public void showKickedDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("FRAG_KICKED", getString(R.string.kicked_title),
                getString(R.string.kicked_message), getString(R.string.sts_14028), null, false, false);
        // Only the confirm button shows.
        dialog.setConfirmOnly(true);
        dialog.show(getSupportFragmentManager(), "FRAG_KICKED");
    }

    /** The login is gone (no token, or no member at all): the start signs the device in again. */
    public void handleLoginState() {
        startActivity(new Intent(this, WelcomeActivity.class));
        // Finished so the start screen replaces this host and back does not return to it.
        finish();
    }
}
