/*
 * Drives the personal-center panel. It builds a column of entry buttons from the app info's button
 * list, or a fixed set in the dictionary role, and fills the header with the user's name, avatar,
 * VIP state, balance and message badge. Child pages open into the host's container through
 * FragmentUtil, and pageState records which one is current: Integer.MIN_VALUE means the root
 * panel, and the value is saved under key "1" across recreation. User info is fetched on the app
 * executor, and the outcomes come back as local broadcasts to UserInfoReceiver, while other
 * changes arrive as EventBus events delivered on the main thread. The activity must be a
 * HostActivity that implements PersonalFragmentHost, and it must be attached before onCreate,
 * because onCreate reads hostActivity at once.
 */
package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.FileUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.GetBabyInfoEvent;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.callback.PersonalCallback;
import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.callback.SimpleDialogListener;
import com.bravano.vvportal.customview.ArcImageView;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.event.OpenDictFavoriteEvent;
import com.bravano.vvportal.dict.event.OpenDictReportEvent;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.event.ChildReturnEvent;
import com.bravano.vvportal.event.MenuClickEvent;
import com.bravano.vvportal.event.OrgSelectEvent;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.multimedia.events.ExamStartEvent;
import com.bravano.vvportal.pay.PaySuccessEvent;
import com.bravano.vvportal.personal.event.UserCancelClickEvent;
import com.bravano.vvportal.personal.event.UserCancelSuccessEvent;
import com.bravano.vvportal.personal.view.PersonalButton;
import com.bravano.vvportal.personal.view.PersonalButtonMessage;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.recharge.RechargeCoinEvent;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.server.ServerUrls;
import com.bravano.vvportal.util.BookTitleFormatter;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.util.ClickUtils;
import com.bravano.vvportal.util.FragmentUtil;
import com.bravano.vvportal.vip.VIPFragment;
import com.bravano.vvportal.vip.VipChangedEvent;
import com.bravano.vvportal.vip.event.OpenVipCenterEvent;
import com.bravano.vvportal.vip.event.ReloadVipInfoEvent;
import com.bravano.vvportal.bookopen.LoginStateManager;
import com.bravano.vvportal.bookopen.UserInfoWorker;
import com.bravano.vvportal.bookopen.WorkerResultEvent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我（个人中心主面板Fragment）
 */
public class PersonalFragment extends BaseFragment2 implements PersonalCallback, SettingFragment.SettingCallback,
        EditInfoFragment.EditInfoCallback, RetryCallback {

    /* ---- Injected Views ---- */
    @BindView(R.id.iv_personal_user_logo)
    ImageView personalIVUserLogo;
    @BindView(R.id.tv_personal_user_logo)
    TextView personalTVUserLogo;
    @BindView(R.id.tv_personal_user_logo_vip)
    TextView tvUserLogoVip;
    @BindView(R.id.tv_personal_vip_label)
    TextView tvVipLabel;
    @BindView(R.id.srl_personal)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.group_personal_vip_btn)
    Group groupVipBtn;
    @BindView(R.id.group_personal_user_logo_vip)
    Group groupLogoVip;
    @BindView(R.id.btn_personal_menu_2)
    View menuButton;
    @BindView(R.id.btn_personal_return_2)
    View returnButton;
    @BindView(R.id.btn_personal_setting_2)
    View settingButton;
    @BindView(R.id.btn_personal_scan_2)
    View scanButton;
    @BindView(R.id.group_personal_btn)
    LinearLayout buttonGroup;
    @BindView(R.id.group_personal_header_header)
    View headerArea;
    @BindView(R.id.aiv_personal_header_bg)
    ArcImageView headerBgImage;

    /**
     * Maximum pixel width for user logo text in normal (non-VIP) mode
     */
    @BindDimen(R.dimen.tv_user_logo_max_width)
    int logoMaxWidth;
    /**
     * Maximum pixel width for user logo text in VIP mode
     */
    @BindDimen(R.dimen.tv_user_logo_max_width_vip)
    int logoMaxWidthVip;
    /**
     * Text highlight color for balance display
     */
    @BindColor(R.color.c_ff9631)
    int balanceHighlightColor;
    /**
     * Dictionary text color
     */
    @BindColor(R.color.dict_blue)
    int dictVersionColor;

    /* ---- State Fields ---- */
    public int pageState;
    /**
     * Copied from the host in onCreate. When true, purchase clicks and the purchase button's text
     * depend on the host's micro-lib mode, and a purchase button is added even if the app info
     * lists none.
     */
    private boolean hasMicroLib;
    /**
     * Read from RoleChecker in every onCreateView. When true, loadButtons builds the fixed
     * dictionary buttons instead of the app-info list, the header gets a flat colour instead of an
     * image, and user info is loaded as soon as the view exists.
     */
    private boolean isNightModeVersion;
    /**
     * Also read in onCreateView. Like isNightModeVersion, it starts an early user-info load and
     * keeps the return button visible when there is no bookcase.
     */
    private boolean isSuperTabletVersion;
    /**
     * Taken from the host in onCreate. It decides whether the favorite button is shown, and when
     * true both the scan and return buttons are visible.
     */
    private boolean hasMyBookcase;
    /**
     * Set only by updateUserHeader: true when the current user's type is 2, false otherwise.
     * openLoginPageIfNeeded opens the login page only while it is true.
     */
    private boolean isUserVip;
    /**
     * Set by onNeedRefresh and not reset anywhere in this class, so after the first call every
     * onUserInfoChanged also asks the host to refresh its data.
     */
    private boolean shouldRefresh;
    /**
     * Keys are button types. initButtonMap seeds the allowed types with null values, addAppButtons
     * uses that key set to filter the app-info list, and addButton replaces an entry with the
     * inflated view, so a null lookup means no such button was built.
     */
    private HashMap<Integer, PersonalButton> buttonMap;
    /**
     * Points to the most recently added button. loadButtons hides that button's bottom line after
     * the column is built.
     */
    private PersonalButton currentButton;
    /**
     * Tags every user-info request sent from here; it is built once per instance in onCreate.
     */
    private String pageTag;

    /* ---- Other Fields ---- */
    private Handler mainHandler;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it also receives broadcasts while
     * the view is destroyed; its handlers therefore check getView() before finishing a refresh or
     * updating views.
     */
    private UserInfoReceiver userInfoReceiver;
    /**
     * The host activity's fragment manager, not a child manager. Child pages, the clear-cache
     * dialog and the back stack counted by handleBack all live in the activity.
     */
    private FragmentManager fragmentManager;

    /* ---- Host Activity ---- */
    private PersonalFragmentHost fragmentHost;

    /* ---- Unbinder ---- */
    private Unbinder unbinder;

    /**
     * Refers to the same object as fragmentHost; it is set in onContextAttached and cleared in
     * onDetach.
     */
    private HostActivity hostActivity;

    /**
     * A single listener for all entry buttons; it reads the type that addButton stores as each
     * view's tag.
     */
    private final ButtonClickListener buttonClickListener = new ButtonClickListener();

    /**
     * 获取实例
     *
     * @return PersonalFragment
     */
    public static PersonalFragment newInstance() {
        // Takes no arguments; any page state is restored from the saved Bundle instead.
        return new PersonalFragment();
    }

    /**
     * Host Activity 实现此接口
     */
    public interface PersonalFragmentHost {
        /**
         * Called only from the scan button, and only while the host reference is still set.
         */
        void onScanClick();

        void requestMessageCount();

        void onLogout();

        /**
         * Called after onNeedRefresh, and again from onUserInfoChanged once shouldRefresh has been
         * set.
         */
        void refreshData();

        /**
         * Receives every badge change, including zero when the badge is cleared, even if no
         * message button exists.
         */
        void onMessageCountChanged(int count);

        void openMicroLibLogin();

        /**
         * The container that every child page is shown in by the FragmentUtil calls.
         */
        int getContainerId();

        /**
         * Set to this fragment in onActivityCreated and to null in onDetach.
         */
        void setPersonalCallback(PersonalCallback callback);

        void onReturnClick();

        void onCacheCleared();

        /**
         * Only the values 2 and 1 are tested: 2 leads to the micro-lib purchase page and 1 to the
         * micro-lib login, and any other value falls through to the normal purchase page.
         */
        int getMicroLibMode();

        void openMicroLibPurchase();
    }

    /**
     * Kept in a field so that bindFragmentCallbacks can reattach the same listener to a
     * clear-cache dialog that the fragment manager restored after recreation.
     */
    private ClearCacheListener clearCacheDialogListener;

    /**
     * Handles actions from the clear-cache dialog. It is created in onCreate and attached both in
     * showClearCacheDialog and when the dialog is restored.
     */
    class ClearCacheListener extends SimpleDialogListener {

        @Override
        public void onDialogAction(String tag, View btn) {
            // Only the clear-cache dialog's tag does anything. The settings page is first set to
            // show 0.00M, and then the downloads are cleared, the host is told, and an
            // ExamStartEvent is posted.
            if (tag.equals("FRAG_CLEAR_CACHE")) {
                updateCacheSize(0L);
                DownloadDispatcher.clearAll();

                fragmentHost.onCacheCleared();

                EventBus.getDefault().post(new ExamStartEvent());
            }
        }
    }

    /**
     * 初始化按钮表（key 为按钮类型）
     */
    @SuppressLint("UseSparseArrays")
    private void initButtonMap() {
        // Only the keys matter here; each value stays null until addButton creates that button.
        // Negative types are absent, so they never come from the app-info list and are added
        // directly by addAppButtons or addSettingButtons.
        buttonMap = new HashMap<>();
        buttonMap.put(1, null);
        buttonMap.put(2, null);
        buttonMap.put(3, null);
        buttonMap.put(4, null);
        buttonMap.put(5, null);
        buttonMap.put(6, null);
        buttonMap.put(9, null);
        buttonMap.put(11, null);
        buttonMap.put(12, null);
        buttonMap.put(13, null);
        buttonMap.put(14, null);
        buttonMap.put(16, null);
        buttonMap.put(17, null);
        buttonMap.put(23, null);
        buttonMap.put(22, null);
        buttonMap.put(19, null);
        buttonMap.put(24, null);
    }

    @Override
    protected void onContextAttached(Context context) {
        // The cast requires the activity to be a HostActivity, and because the result is also
        // assigned to a PersonalFragmentHost field, the activity must implement that interface as
        // well.
        fragmentHost = (hostActivity = (HostActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag is made unique per instance, so onDestroy cancels only this fragment's requests and
        // recordPageView's results can be matched back to it.
        pageTag = this.getClass().getSimpleName() + System.currentTimeMillis();

        // Uses hostActivity, which onContextAttached set, so that method has to run before
        // onCreate.
        hasMicroLib = hostActivity.isMicroLib();
        hasMyBookcase = hostActivity.isBookcaseEnabled();

        fragmentManager = hostActivity.getSupportFragmentManager();
        // Integer.MIN_VALUE marks the root panel. The restore on the next step overwrites it when
        // there is saved state.
        pageState = Integer.MIN_VALUE;
        // A Handler built without a Looper binds to the calling thread's looper, which is the main
        // thread here, so posted tasks run on the UI thread.
        mainHandler = new Handler();
        clearCacheDialogListener = new ClearCacheListener();

        restoreStateFromSavedInstance(savedInstanceState);

        registerUserInfoBroadcastReceiver();
    }

    private void restoreStateFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Key "1" matches onSaveInstanceState. Together with bindFragmentCallbacks, it lets
            // back handling continue after recreation.
            pageState = savedInstanceState.getInt("1");
        }
    }

    private void registerUserInfoBroadcastReceiver() {
        userInfoReceiver = new UserInfoReceiver();
        IntentFilter userInfoFilter = new IntentFilter();
        // These actions must match the cases in UserInfoReceiver.onReceive. An action that is
        // handled there but not added here would never be delivered.
        userInfoFilter.addAction("personal_user_info_success");
        userInfoFilter.addAction("personal_user_info_fail");
        userInfoFilter.addAction("personal_message_personal_fail");
        userInfoFilter.addAction("personal_message_personal_success");
        userInfoFilter.addAction("global_login_notify");
        userInfoFilter.addAction("decrease_msg_count");
        userInfoFilter.addAction("get_msg_count");
        userInfoFilter.addAction("been_kick");
        userInfoFilter.addAction("personal_switch_to_purchase");

        BroadcastHelper.registerReceiver(userInfoReceiver, userInfoFilter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal, container, false);

        // Binding must come first, because initializeUI and the update methods use the injected
        // views and the bound dimensions and colours.
        unbinder = ButterKnife.bind(this, v);

        // Both role flags have to be set before initializeUI, since loadButtons and
        // updateUserHeader branch on them.
        isNightModeVersion = RoleChecker.isRoleMinValue();
        isSuperTabletVersion = RoleChecker.isRole11Or12();

        initializeUI();
        bindFragment();

        // The page view and message count are requested at creation only when the host shows the
        // menu or this fragment is the personal tab.
        if (hostActivity.isMenuEnabled() || hostActivity.isPersonalTab()) {
            refreshPersonalInfo();
        }

        // Registering after the views are bound keeps MAIN-thread events from reaching views that
        // do not exist yet; onDestroyView unregisters before unbinding for the same reason.
        EventBus.getDefault().register(this);

        if (isNightModeVersion || isSuperTabletVersion) {
            // Passing false means the server is asked only when ApiRequests reports the cached
            // data as stale.
            loadUserInfo(false);
        }

        // The root view consumes every touch, so taps on empty areas do not pass through to views
        // below this fragment in the shared container.
        v.setOnTouchListener((view, motionEvent) -> true);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key "1" is read back in restoreStateFromSavedInstance.
        outState.putInt("1", pageState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on the host can call back into this fragment, for example with
        // onPurchaseRequest; onDetach removes the callback.
        fragmentHost.setPersonalCallback(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // EventBus was unregistered on the line before, so no MAIN-thread event can reach views
        // that are being unbound.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Teardown cancels this instance's requests, drops the delayed tasks still queued (the
        // message-count retry, the VIP reload and the kick handling), and unregisters the receiver
        // that onCreate registered.
        BaseApplication.instance.cancelRequests(pageTag);
        mainHandler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(userInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // fragmentHost is the same object as hostActivity and is still used on the next line, so
        // it is cleared only after the callback has been removed.
        hostActivity = null;
        fragmentHost.setPersonalCallback(null);
        fragmentHost = null;
        super.onDetach();
    }

    private void initializeUI() {
        // Pull-to-refresh passes true, which skips the staleness check and always asks the server.
        refreshLayout.setOnRefreshListener(refreshLayout -> reloadUserInfo());

        if (hostActivity.isMenuEnabled()) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
            hostActivity.isMicroLib();
        }

        // The map has to exist before loadButtons, because addAppButtons filters on its keys and
        // addButton fills it.
        initButtonMap();

        loadButtons();

        // Runs after the buttons exist, so that their visibility, text and balance can be applied
        // to them.
        updateAllViews();

        doNothing();
    }

    /**
     * 占位方法
     */
    private void doNothing() {
    }

    private void bindFragment() {
        bindFragmentCallbacks();
    }

    /**
     * 重建后给已存在的子页面重新设置回调
     */
    private void bindFragmentCallbacks() {
        // Child pages restored by the fragment manager have lost their callbacks. Each one that is
        // present is found by its tag and pointed back at this fragment, and any tag that is
        // missing is skipped.
        MessageFragment messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("FRAG_MESSAGE");
        if (messageFragment != null) {
            messageFragment.setCallback(this);
        }
        ActivateFragment activateFragment = (ActivateFragment) fragmentManager.findFragmentByTag("FRAG_ACTIVATE");
        if (activateFragment != null) {
            activateFragment.setCallback(this);
        }
        PersonalPurchaseFragment purchaseFragment = (PersonalPurchaseFragment) fragmentManager.findFragmentByTag("FRAG_PURCHASE");
        if (purchaseFragment != null) {
            purchaseFragment.setCallback(this);
        }
        ServiceFragment serviceFragment = (ServiceFragment) fragmentManager.findFragmentByTag("FRAG_SERVICE");
        if (serviceFragment != null) {
            serviceFragment.setCallback(this);
        }
        FavoriteFragment favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentByTag("FRAG_FAVORITE");
        if (favoriteFragment != null) {
            favoriteFragment.setCallback(this);
        }
        PromoFragment promoFragment = (PromoFragment) fragmentManager.findFragmentByTag("FRAG_PROMO");
        if (promoFragment != null) {
            promoFragment.setCallback(this);
        }
        AboutUsFragment aboutUsFragment = (AboutUsFragment) fragmentManager.findFragmentByTag("FRAG_ABOUT_US");
        if (aboutUsFragment != null) {
            aboutUsFragment.setCallback(this);
        }
        SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("FRAG_SETTING");
        if (settingFragment != null) {
            settingFragment.setCallback(this);
            settingFragment.setRetryCallback(this);
        }
        // A restored clear-cache dialog gets the same listener again, so that confirming it still
        // clears the cache.
        AlertDialogFragment clearCacheDialog = (AlertDialogFragment) fragmentManager.findFragmentByTag("FRAG_CLEAR_CACHE");
        if (clearCacheDialog != null) {
            clearCacheDialog.setListener(clearCacheDialogListener);
        }
        EditInfoFragment editInfoFragment = findEditInfoFragment();
        if (editInfoFragment != null) {
            editInfoFragment.setCallback(this);
            editInfoFragment.setRetryCallback(this);
        }
    }

    private EditInfoFragment findEditInfoFragment() {
        return (EditInfoFragment) fragmentManager.findFragmentByTag("FRAG_EDIT_INFO");
    }

    /**
     * Sends the page-view request and then refreshes the message badge; both steps do nothing when
     * there is no current user.
     */
    public void refreshPersonalInfo() {
        recordPageView();
        requestMessageCount();
    }

    private void recordPageView() {
        if (BaseApplication.instance.getCurrentUser() != null) {
            int userId = BaseApplication.instance.getCurrentUser().id;
            int userType = BaseApplication.instance.getCurrentUser().type;
            // Request type 83 comes back as a WorkerResultEvent, which onGetMessage passes to
            // UserInfoWorker.handleResult.
            UserInfoWorker.sendRequest(true, userId, pageTag, true, 83, false, userType);
        }
    }

    public boolean handleBack() {
        // Returns true when the back stack is empty, so the caller handles Back itself, and false
        // when a child page was popped. With exactly one entry the host is told the root is shown
        // again before the pop.
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount == 0) return true;
        if (fragmentCount == 1) refreshMainPanel();
        popChildState();
        return false;
    }

    private void popChildState() {
        // The user-cancel page (state 19) has internal steps. At step 2, Back only resets that
        // page. At any other non-zero step the whole panel is refreshed back to the root. At step
        // 0 it pops like any other page.
        if (pageState == 19) {
            UserCancelFragment userCancelFragment = (UserCancelFragment) fragmentManager.findFragmentByTag("FRAG_USER_CANCEL");
            // The page is looked up by tag and used without a null check, so in state 19 this
            // needs the user-cancel page to be in the fragment manager.
            int step = userCancelFragment.getState();
            if (step != 0) {
                if (step == 2) {
                    userCancelFragment.resetState();
                    return;
                }
                refreshPersonalViews();
                return;
            }
        }
        popAllStates();
    }

    /**
     * 逐个弹出子页面，直到回到主面板
     */
    public void popAllFragments() {
        // Pops one entry at a time. For example, with 3 entries it pops and recurses with 2 left,
        // then with 1 left it pops that one and resets pageState to the root marker.
        if (pageState == Integer.MIN_VALUE) return;
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        fragmentManager.popBackStackImmediate();
        if (fragmentCount <= 1) {
            pageState = Integer.MIN_VALUE;
        } else {
            // At once, not posted: a page an outside request opens next must not be popped too.
            popAllFragments();
        }
    }

    public void updateCacheSize(long size) {
        SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("FRAG_SETTING");

        if (settingFragment != null) {
            // Converts bytes to megabytes with two decimals. For example, 5,242,880 bytes gives
            // 5.0 and shows as "5.00M". Nothing is updated while the settings page is absent.
            DecimalFormat formatter = new DecimalFormat("0.00");
            double mbSize = size / 1024.0 / 1024.0;
            String formattedSize = formatter.format(mbSize) + "M";
            settingFragment.setCacheSize(formattedSize);
        }
    }

    /**
     * 「点击『头像』」
     */
    @OnClick(R.id.btn_personal_user_logo)
    public void onUserHeadClick() {
        // A fast repeat tap and the state with no current user are both ignored before the user
        // type is checked.
        if (ClickUtils.isFastClick()) return;
        if (BaseApplication.instance.getCurrentUser() == null) return;

        // Users of type 2 go to the login path instead of the edit page. That path opens only when
        // updateUserHeader has set isUserVip, which it does for the same type.
        if (BaseApplication.instance.getCurrentUser().type == 2) {
            openLoginPageIfNeeded();
        } else {
            // State 3 means the edit page is already open, so it is not pushed again.
            if (this.pageState == 3)
                return;
            switchToEditInfo();
        }
    }

    /**
     * 「点击『消息』」
     */
    private void switchToMessage() {
        // Each switch method follows the same pattern: ignore a fast repeat tap, do nothing if its
        // state is already current, show the page, and then record its state number (1 for
        // messages).
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 1) return;
        showMessage(false);
        this.pageState = 1;
    }

    /**
     * 「点击『收藏』」
     */
    private void switchToFavorite() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 8) return;
        showFavorite();
        this.pageState = 8;
    }

    /**
     * 「点击『购买』」
     */
    private void switchToPurchase() {
        if (ClickUtils.isFastClick()) return;
        // With the micro-lib, mode 2 opens its purchase page and mode 1 its login instead of the
        // normal purchase page.
        if (hasMicroLib) {
            if (fragmentHost.getMicroLibMode() == 2) {
                fragmentHost.openMicroLibPurchase();
                return;
            }
            if (fragmentHost.getMicroLibMode() == 1) {
                fragmentHost.openMicroLibLogin();
                return;
            }
        }
        // Falls back to the purchase page in state 0, and resetToHome skips it if that page is
        // already current.
        resetToHome();
    }

    private void popAllStates() {
        // Unlike popAllFragments, this pops only one entry and asynchronously. States 4 and 5
        // become 2, the settings state, and every other state returns to the root marker.
        fragmentManager.popBackStack();
        switch (pageState) {
            case 4:
            case 5:
                pageState = 2;
                break;
            default:
                resetPageState();
        }
    }

    private void resetPageState() {
        this.pageState = Integer.MIN_VALUE;
    }

    private void refreshMainPanel() {
        // In two-pane layouts the host is told that the root panel is visible again. The cast
        // assumes that such a host is a HostActivity2.
        if (hostActivity.isTwoPane()) {
            ((HostActivity2) hostActivity).onPersonalRootShown();
        }
    }

    @Override
    public void onPurchaseRequest() {
        // Requests from outside first clear every child page and restore the root, so the
        // requested page is pushed onto an empty stack; here the purchase page is shown with its
        // ad flag on.
        if (this.pageState == 0) return;
        popAllFragments();
        refreshMainPanel();
        showPurchase(true);
        this.pageState = 0;
    }

    @Override
    public void onMessageRequest() {
        // Like onPurchaseRequest, but the message page is opened with its refresh flag set.
        if (this.pageState == 1) return;
        popAllFragments();
        refreshMainPanel();
        showMessage(true);
        this.pageState = 1;
    }

    private void switchToService() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 6) return;
        showService();
        this.pageState = 6;
    }

    @Override
    public void onClassroomRequest() {
        if (this.pageState == 11) return;
        popAllFragments();
        refreshMainPanel();
        showClassroom();
        this.pageState = 11;
    }

    private void switchToMyClass() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 17) return;
        showMyClass();
        this.pageState = 17;
    }

    @Override
    public void onClassroomNewRequest() {
        if (this.pageState == 20) return;
        popAllFragments();
        refreshMainPanel();
        showClassroomNew();
        this.pageState = 20;
    }

    @Override
    public void onAboutUsClick() {
        // There is no check for an open page here, so repeated calls push the page again. State 5
        // makes a later popAllStates return to the settings state.
        showAboutUs();
        pageState = 5;
    }

    @Override
    public void onAccountSafeClick() {
        // State 18 has no special handling in popAllStates, so Back returns to the root marker.
        showAccountSafe();
        pageState = 18;
    }

    @Override
    public void onAgreementClick() {
        // State 4 is recorded only when showAgreement opened the page; when offline the state is
        // left as it was.
        if (showAgreement(1)) pageState = 4;
    }

    @Override
    public void onPrivacyClick() {
        if (showAgreement(2)) pageState = 4;
    }

    @Override
    public void onClearCacheClick() {
        showClearCacheDialog();
    }

    @Override
    public void onLogoutClick() {
        // The host logs out first, and then the book pages are told about the logout.
        fragmentHost.onLogout();
        afterLogout();
    }

    @Override
    public void onLogoutFinished() {
        // Refreshes the views back to the root panel and then checks the login state.
        refreshAfterKick();
    }

    @Override
    public void onAvatarChanged() {
        loadUserAvatar();
    }

    @Override
    public void onHeaderChanged() {
        updateUserHeader();
    }

    @Override
    public void onChildBack() {
        handleBack();
    }

    @Override
    public void onNeedRefresh() {
        // The flag makes later user-info changes ask the host to refresh its data too.
        shouldRefresh = true;
        fragmentHost.refreshData();
    }

    /**
     * 「点击『激活码』」
     */
    private void switchToActivate() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 7) return;
        showActivate();
        this.pageState = 7;
    }

    private void switchToTraining() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 12) return;
        showTraining();
        this.pageState = 12;
    }

    private void openStudyPoint() {
        openStudyPointPage();
    }

    private void openStudyReport() {
        openStudyReportPage();
    }

    /**
     * 「点击『我的课堂』」
     */
    private void switchToClassroom() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 11) return;
        showClassroom();
        this.pageState = 11;
    }

    private void switchToClassroomNew() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 20) return;
        showClassroomNew();
        this.pageState = 20;
    }

    private void switchToReadRecord() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 16) return;
        showReadRecord();
        this.pageState = 16;
    }

    /**
     * 「点击『机构信息』」
     */
    private void switchToOrgInfo() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 13) return;
        showOrgInfo();
        this.pageState = 13;
    }

    /**
     * 「点击『会员中心』」
     */
    @OnClick(R.id.btn_personal_vip_center)
    public void onVipCenterClick() {
        // Uses the activity's fragment manager; the avatar-refresh variant is openVipCenter.
        VIPFragment.show(hostActivity.getSupportFragmentManager());
    }

    /**
     * 「点击『设置』」
     */
    @OnClick(R.id.btn_personal_setting_2)
    public void onSettingClick() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 2) return;

        showSetting();

        this.pageState = 2;
    }

    @OnClick(R.id.btn_personal_menu_2)
    public void onMenuClick() {
        // The menu itself is handled by whichever subscriber takes MenuClickEvent.
        EventBus.getDefault().post(new MenuClickEvent());
    }

    /**
     * 「点击『返回』」
     */
    @OnClick(R.id.btn_personal_return_2)
    public void onMicroLibReturnClick() {
        // Copied to a local and checked, because the host reference is null once the fragment is
        // detached.
        PersonalFragmentHost fragmentHost = this.fragmentHost;
        if (fragmentHost != null) {
            fragmentHost.onReturnClick();
        }
    }

    /**
     * 「点击『扫码』」
     */
    @OnClick(R.id.btn_personal_scan_2)
    public void onMicroLibScanClick() {
        PersonalFragmentHost fragmentHost = this.fragmentHost;
        if (fragmentHost != null) {
            fragmentHost.onScanClick();
        }
    }

    /**
     * 「点击『我的书架』」
     */
    private void onBookcaseClick() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 15) return;
        showBookCase();
        this.pageState = 15;
    }

    private void resetToHome() {
        if (this.pageState == 0) return;
        showPurchase(false);
        this.pageState = 0;
    }

    private void openRecharge() {
        hostActivity.openRecharge();
    }

    private void openLoginPageIfNeeded() {
        // Reached only for users of type 2. Any other user who reaches this path gets no action.
        if (isUserVip) {
            hostActivity.openLoginPage();
        }
    }

    /**
     * 「进入『编辑信息』」
     */
    private void switchToEditInfo() {
        showEditInfo();
        loadUserAvatar();
        this.pageState = 3;
    }

    @Override
    public void onUserInfoChanged() {
        // Reloads user info from the server only if stale, re-sends the page view and message
        // count, refreshes the edit page if it is open, redraws the panel, and then tells the book
        // pages.
        loadUserInfo(false);
        refreshPersonalInfo();
        refreshEditInfo();
        updateAllViews();

        notifyUserInfoChanged();

        if (shouldRefresh)
            fragmentHost.refreshData();
    }

    private void refreshEditInfo() {
        // Only while the edit page is the current state; a missing page is skipped.
        if (this.pageState == 3) {
            EditInfoFragment editFragment = findEditInfoFragment();
            if (editFragment != null) {
                editFragment.refreshUserInfo();
            }
        }
    }

    private void setNormalLogoWidth() {
        personalTVUserLogo.setMaxWidth(logoMaxWidth);
    }

    /**
     * 「点击『宝宝资料』」
     */
    private void switchToBabyInfo() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 10) return;
        showBabyInfo();
        this.pageState = 10;
    }

    private void switchToPromoIfIdle() {
        if (ClickUtils.isFastClick()) return;
        if (this.pageState == 9) return;
        showPromo();
        this.pageState = 9;
    }

    /**
     * 请求消息数，宿主未就绪时稍后重试
     */
    public void requestMessageCount() {
        // Without a current user nothing is requested. While the host is not yet attached, the
        // request retries every 500 ms, and onDestroy removes any pending retry.
        if (BaseApplication.instance.getCurrentUser() != null) {
            PersonalFragmentHost fragmentHost = this.fragmentHost;
            if (fragmentHost != null) {
                fragmentHost.requestMessageCount();
            } else {
                Handler mainHandler = this.mainHandler;
                if (mainHandler != null) {
                    mainHandler.postDelayed(this::requestMessageCount, 500L);
                }
            }
        }
    }

    /**
     * 更新购买按钮文字
     */
    public void updatePurchaseButtonText() {
        // Mirrors switchToPurchase: the label depends on the micro-lib mode the same way the click
        // does. A missing or hidden purchase button is left alone.
        PersonalButton purchaseBtn = buttonMap.get(2);
        if (purchaseBtn == null || purchaseBtn.getVisibility() != View.VISIBLE) return;
        if (hasMicroLib) {
            if (fragmentHost.getMicroLibMode() == 2) {
                purchaseBtn.setText(R.string.sts_12058);
                return;
            }
            if (fragmentHost.getMicroLibMode() == 1) {
                purchaseBtn.setText(R.string.sts_12013);
                return;
            }
        }
        purchaseBtn.setText(R.string.sts_15044);
    }

    public void updateMessageBadge(int count) {
        // Zero hides the red dot instead of showing "0".
        if (count == 0)
            clearMessageCount();
        else
            updateMessageCount(count);
    }

    /**
     * 消息数减一
     */
    private synchronized void decreaseMessageCount() {
        // Lowers the shown count by one, or clears the badge. For example, "3" shows 2, while "1",
        // an empty count or unparsable text (logged and treated as 0) clears it. Without a message
        // button nothing happens, and the host is not told.
        PersonalButtonMessage msgBtn = (PersonalButtonMessage) buttonMap.get(1);

        if (msgBtn != null) {
            String msgCount = msgBtn.getCount();
            if (!TextUtils.isEmpty(msgCount)) {
                int oldCount = 0;
                try {
                    oldCount = Integer.parseInt(msgCount);
                } catch (NumberFormatException e) {
                    AppLogger.logError(e);
                }

                if (oldCount != 0) {
                    int newCount = oldCount - 1;
                    if (newCount != 0) {
                        updateMessageCount(newCount);
                        return;
                    }
                }
            }
            clearMessageCount();
        }
    }

    private void updateMessageCount(int count) {
        PersonalButtonMessage msgBtn = (PersonalButtonMessage) buttonMap.get(1);
        if (msgBtn != null) {
            msgBtn.showRedDot();
            msgBtn.setCount(String.valueOf(count));
        }

        // The host is told the new count even when there is no message button to update.
        fragmentHost.onMessageCountChanged(count);
    }

    private void clearMessageCount() {
        PersonalButtonMessage msgBtn = (PersonalButtonMessage) buttonMap.get(1);
        if (msgBtn != null) {
            msgBtn.hideRedDot();
            msgBtn.setCount("0");
        }

        fragmentHost.onMessageCountChanged(0);
    }

    /**
     * 重载user info
     */
    private void reloadUserInfo() {
        loadUserInfo(true);
    }

    private void loadUserInfo(boolean bypassCheck) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            if (ApiRequests.isNetworkAvailable()) { // 只在网络可用下激活请求
                // The load runs on the app executor because loadUserInfoFromServer opens the
                // database; the flag says whether to skip the staleness check.
                BaseApplication.instance.executor.execute(() -> loadUserInfoFromServer(bypassCheck));
            } else {
                // When offline, the pull-to-refresh animation is ended at once instead of waiting
                // for a result.
                finishRefresh();
            }
        }
    }

    private void finishRefresh() {
        // May be called from the executor thread or a request callback, so the refresh layout is
        // touched only on the UI thread.
        hostActivity.runOnUiThread(() -> finishRefreshing());
    }

    public void openVipCenter(boolean refreshAvatar) {
        VIPFragment.show(hostActivity.getSupportFragmentManager(), refreshAvatar);
    }

    /**
     * Both subscribers share a name, and EventBus tells them apart by parameter type. A VIP change
     * forces a reload that ignores cache age.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openVipCenterEvent(VipChangedEvent event) {
        loadUserInfo(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openVipCenterEvent(OpenVipCenterEvent event) {
        openVipCenter(true);
        // The reload is delayed 300 ms after the VIP page opens; onDestroy drops it if still
        // pending.
        mainHandler.postDelayed(this::reloadUserInfo, 300L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        try {
            OrderInfo order = event.payOrder;
            // The order type is a numeric string, and only 20 forces a user-info reload. Text that
            // is not a number is logged and ignored.
            if (order != null && Integer.parseInt(order.type) == 20) {
                loadUserInfo(true);
            }
        } catch (NumberFormatException e) {
            AppLogger.logError(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInfoChangeEvent(BabyInfoChangeEvent event) {
        int msgRes;
        // On success the panel is redrawn and the host is told before the success toast. On
        // failure only the failure toast is shown.
        if (event.success) {
            updateAllViews();
            hostActivity.onBabyInfoChanged();
            msgRes = R.string.sts_15001;
        } else {
            msgRes = R.string.sts_15002;
        }
        hostActivity.showToast(msgRes);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildReturnClick(ChildReturnEvent event) {
        handleBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.CloseEvent event) {
        onChildBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBabyInfo(GetBabyInfoEvent event) {
        updateAllViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WorkerResultEvent event) {
        int requestType = event.requestType;
        // Only request type 83, which recordPageView sends, is handled. A failure shows the host's
        // network error.
        if (requestType == 83) {
            if (event.success) {
                UserInfoWorker.handleResult(event.response, requestType, event.userId, event.tag, event.userType);
            } else {
                hostActivity.showNetworkError();
            }
        }
    }

    /** An organisation chosen on the organisation page opens its main page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrgSelect(OrgSelectEvent event) {
        if (event.org != null) {
            // Opens the organisation main page with the chosen organisation's id and name; an
            // event with no organisation does nothing.
            FragmentUtil.showOrgMainPage(fragmentManager, "FRAG_ORG_MAIN", event.org.getEnterpriseId(), event.org.getOrgName(), this, fragmentHost.getContainerId());
            notifyActivityChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRechargeCoin(RechargeCoinEvent event) {
        updateBalanceText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingUserCancelClick(UserCancelClickEvent event) {
        showUserCancel();
        // State 19 lets popChildState handle the user-cancel page's internal steps on Back.
        pageState = 19;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCancelSuccess(UserCancelSuccessEvent event) {
        // false skips the view refresh, so only the login state is re-checked and handed to the
        // host if needed.
        refreshIfNeeded(false);
    }

    private void loadUserInfoFromServer(boolean bypassCheck) {
        // The database is opened for the staleness check and closed in the finally block, even if
        // the check throws. The request itself is asynchronous, so its callbacks run after the
        // close.
        DbConnection dbHelper = DatabaseManager.getInstance().openDatabase();
        try {
            // true skips the staleness check. Otherwise a request is sent only if ApiRequests
            // reports the cache as stale, and when it is fresh nothing ends the refresh here.
            if (bypassCheck || ApiRequests.isCacheStale(dbHelper, 3)) {
                ApiRequests.getUserInfo(pageTag, new ApiCallback() {
                    @Override
                    public void onSuccess(String action, Map<String, String> params) {
                        // The response is parsed by UserInfoWorker as type 80; this callback does
                        // not end the refresh animation itself.
                        UserInfoWorker.parseResponse(80, action, params);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error the host shows a network error and the refresh animation ends
                        // on the UI thread.
                        hostActivity.showNetworkError();
                        finishRefresh();
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            finishRefresh();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void updateAllViews() {
        // Order matters: updateOptionalButtons sets the recharge button's visibility, and
        // updateBalanceText then writes the balance only into a visible button.
        updateUserHeader();
        loadUserAvatar();
        updateOptionalButtons();
        updatePurchaseButtonText();
        updateBalanceText();
        updateAccountButton();
        updateBabyButtons();
        updateTopButtons();
    }

    /**
     * 更新宝宝相关按钮
     */
    private void updateBabyButtons() {
        // -1 is the baby-info button and -2 the baby-stage button; each is null unless
        // addAppButtons created it.
        PersonalButton babyInfoBtn = buttonMap.get(-1);
        PersonalButton babyModeBtn = buttonMap.get(-2);

        // The stage button is shown only when the baby feature is enabled and the app config is
        // not restricted.
        if (babyModeBtn != null) {
            // getCurrentUser() is not null-checked here, so this needs a logged-in or guest user object.
            if (!BaseApplication.instance.appInfo.isBabyEnabled() || BaseApplication.instance.appConfig.isRestricted())
                babyModeBtn.setVisibility(View.GONE);
            else
                babyModeBtn.setVisibility(View.VISIBLE);
        }

        if (babyInfoBtn != null) {
            if (!BaseApplication.instance.appInfo.isBabyEnabled() || BaseApplication.instance.appConfig.isRestricted()) {
                babyInfoBtn.setVisibility(View.GONE);
            } else {
                // The info button also needs baby info to exist and be valid; a null or invalid
                // record hides it.
                if (BaseApplication.instance.babyInfo == null)
                    babyInfoBtn.setVisibility(View.GONE);
                else {
                    if (BaseApplication.instance.babyInfo.isValid())
                        babyInfoBtn.setVisibility(View.VISIBLE);
                    else
                        babyInfoBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新推广、收藏、充值按钮
     */
    private void updateOptionalButtons() {
        PersonalButton promoBtn = buttonMap.get(5);
        if (promoBtn != null) {
            // The promo button is shown only for a current user who is authorized, and hidden when
            // there is no user.
            if (BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().isAuthorized())
                promoBtn.setVisibility(View.VISIBLE);
            else
                promoBtn.setVisibility(View.GONE);
        }

        PersonalButton favoriteBtn = buttonMap.get(9);
        // 收藏
        if (favoriteBtn != null) {
            // The favorite button follows the bookcase setting taken from the host in onCreate.
            if (hasMyBookcase) {
                favoriteBtn.setVisibility(View.VISIBLE);
            } else {
                favoriteBtn.setVisibility(View.GONE);
            }
        }

        PersonalButton rechargeBtn = buttonMap.get(3);
        if (rechargeBtn != null) {
            // The recharge button is shown only when rechargeState is 1; the same button carries
            // the balance text.
            if (BaseApplication.instance.appInfo.rechargeState == 1)
                rechargeBtn.setVisibility(View.VISIBLE);
            else
                rechargeBtn.setVisibility(View.GONE);
        }
    }

    private void updateAccountButton() {
        PersonalButton accountBtn = buttonMap.get(-3);
        if (accountBtn != null) {
            // Shown only in the stage environment and when the config is not restricted; its label
            // includes the coin name from the app info.
            if (BaseApplication.instance.appConfig.isRestricted() || !ServerUrls.isStageEnv())
                accountBtn.setVisibility(View.GONE);
            else {
                accountBtn.setVisibility(View.VISIBLE);
                accountBtn.setText(getString(R.string.s00711, BaseApplication.instance.appInfo.coinName));
            }
        }
    }

    /**
     * 更新头部用户名、会员信息及背景
     */
    private void updateUserHeader() {
        // The default background is used unless VIP is enabled and the current user is active.
        // With no current user the name, VIP groups and logo width are left unchanged.
        int bgResId = R.mipmap.ic_psersonal_vip_bg_def;

        if (BaseApplication.instance.getCurrentUser() != null) {
            // Type 2 shows a fixed string instead of a nickname and hides both VIP groups; the VIP
            // check below can then show the VIP button again.
            if (BaseApplication.instance.getCurrentUser().type == 2) {
                isUserVip = true;
                BookTitleFormatter.setText(personalTVUserLogo, getString(R.string.sts_12013));
                groupVipBtn.setVisibility(View.GONE);
                groupLogoVip.setVisibility(View.GONE);
            } else {
                isUserVip = false;
                BookTitleFormatter.setText(personalTVUserLogo, BaseApplication.instance.getCurrentUser().nickname);
            }

            if (BaseApplication.instance.appInfo.isVipEnabled()) {
                groupVipBtn.setVisibility(View.VISIBLE);

                // An active user gets the VIP background, the expiry text, a renew label and the
                // narrower VIP name width. Otherwise the join label is shown with the normal
                // width.
                if (BaseApplication.instance.getCurrentUser().isActive()) {
                    bgResId = R.mipmap.ic_psersonal_vip_bg;
                    groupLogoVip.setVisibility(View.VISIBLE);
                    BookTitleFormatter.setTextRes(tvVipLabel, R.string.vip_label_renew);
                    BookTitleFormatter.setText(tvUserLogoVip, BaseApplication.instance.getCurrentUser().getExpireText());
                    setVipLogoWidth();
                } else {
                    groupLogoVip.setVisibility(View.GONE);
                    BookTitleFormatter.setTextRes(tvVipLabel, R.string.vip_label_join);
                    setNormalLogoWidth();
                }
            } else {
                groupVipBtn.setVisibility(View.GONE);
                groupLogoVip.setVisibility(View.GONE);
                setNormalLogoWidth();
            }
        }

        // The dictionary role uses a flat colour instead of the image background.
        if (isNightModeVersion) {
            headerBgImage.setBgColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.dict_blue));
        } else {
            headerBgImage.setImageResource(bgResId);
        }
    }

    private void updateTopButtons() {
        updateMenuVisibility();
        // With a bookcase, both the scan and return buttons show. Otherwise only the two special
        // roles keep the return button, and every other case hides both.
        if (hasMyBookcase) {
            scanButton.setVisibility(View.VISIBLE);
            returnButton.setVisibility(View.VISIBLE);
        } else {
            if (isNightModeVersion || isSuperTabletVersion) {
                scanButton.setVisibility(View.GONE);
                returnButton.setVisibility(View.VISIBLE);
            } else {
                scanButton.setVisibility(View.GONE);
                returnButton.setVisibility(View.GONE);
            }
        }
        // The settings button is always shown, whatever the role.
        settingButton.setVisibility(View.VISIBLE);
    }

    public void updateMenuVisibility() {
    }

    /**
     * 更新余额文字
     */
    private void updateBalanceText() {
        PersonalButton balanceBtn = buttonMap.get(3);

        if (balanceBtn != null && balanceBtn.getVisibility() == View.VISIBLE
                && BaseApplication.instance.getCurrentUser() != null) {
            // The balance gets two decimals: for example, 12.5 becomes "12.50" and is put into the
            // string template with the coin name.
            String balance = new DecimalFormat("0.00").format(BaseApplication.instance.getCurrentUser().balance);

            String text = getString(R.string.s0071, balance, BaseApplication.instance.appInfo.coinName);

            SpannableString span = new SpannableString(text);
            // The first occurrence of the balance text in the full string is coloured, and the
            // span covers exactly its length.
            int balanceIndex = text.indexOf(balance);
            int balanceLength = balance.length();
            span.setSpan(new ForegroundColorSpan(balanceHighlightColor), balanceIndex, balanceIndex + balanceLength,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            balanceBtn.setText(span);
        }
    }

    public void refreshAll() {
        refreshPersonalViews();
    }

    private void refreshAfterLogin() {
        refreshPersonalViews();
    }

    /**
     * 创建入口按钮
     */
    private void loadButtons() {
        try {

            // Without a button list from the app info, no buttons are built at all, not even the
            // fixed dictionary set.
            if (BaseApplication.instance.appInfo.personalButtons == null) return;

            // currentButton is reset so that only a button from this pass can lose its separator;
            // when no button is added, nothing is hidden.
            currentButton = null;
            if (isNightModeVersion) {
                addSettingButtons();
            } else {
                addAppButtons();
            }

            // 最后一个按钮不显示分隔线
            if (currentButton != null) {
                currentButton.setBLVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while building is logged, and the buttons added up to that point stay.
            AppLogger.logError(e);
        }
    }

    /**
     * 加载用户头像
     */
    private void loadUserAvatar() {
        if (BaseApplication.instance.getCurrentUser() == null) return;
        // The role flag is passed to the avatar loader; with no current user the old image stays.
        BaseApplication.instance.getCurrentUser().loadAvatar(this, personalIVUserLogo, isNightModeVersion);
    }

    private void setVipLogoWidth() {
        personalTVUserLogo.setMaxWidth(logoMaxWidthVip);
    }

    private void addAppButtons() {
        int appCount = BaseApplication.instance.appInfo.personalButtons.size();

        if (appCount > 0) {
            // Buttons are inflated with the activity's inflater so that they use its theme.
            LayoutInflater inflater = LayoutInflater.from(hostActivity);

            for (int i = 0; i < appCount; i++) {
                try {
                    AppInfoRespBean.PersonalBtnBean info = BaseApplication.instance.appInfo.personalButtons.get(i);

                    // Types not seeded in initButtonMap are skipped. A type listed twice adds a
                    // second view, and the map then keeps only the later one, while a failing
                    // entry is logged and skipped.
                    if (buttonMap.keySet().contains(info.type)) {
                        addButton(inflater, info.type);
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            // The app-info list may already have created the purchase button; a second one is
            // added only for the micro-lib when it is missing.
            PersonalButton button = buttonMap.get(2);

            if (hasMicroLib && button == null) {
                addButton(inflater, 2);
            }

            // The baby buttons and the stage-only account button are appended after the listed
            // ones, so they always come last.
            if (BaseApplication.instance.appInfo.isBabyEnabled()) {
                addButton(inflater, -1);
                addButton(inflater, -2);
            }

            if (ServerUrls.isStageEnv()) {
                addButton(inflater, -3);
            }
        }
    }

    // 字典模式下的按钮
    private void addSettingButtons() {
        // The dictionary role always gets these six buttons in this order: read record first, then
        // the five negative types.
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        addButton(inflater, 19);
        addButton(inflater, -4);
        addButton(inflater, -5);
        addButton(inflater, -6);
        addButton(inflater, -7);
        addButton(inflater, -8);
    }

    private void addButton(LayoutInflater inflater, int type) {
        // 默认图标
        int icon = R.mipmap.ic_personal_feedback;
        // Defaults: empty text and the feedback icon. Types 3 and -3 keep empty text here, because
        // updateBalanceText and updateAccountButton fill it later, and any unmatched type gets
        // icon -1.
        String text = "";
        int paddingDp = -1;

        int layout = R.layout.layout_personal_btn;

        if (type == 1) {
            layout = R.layout.layout_personal_btn_message;
            text = getString(R.string.sts_15042);
            icon = R.mipmap.ic_personal_message;
        } else if (type == 3) {
            layout = R.layout.layout_personal_btn_recharge;
            icon = R.mipmap.ic_personal_recharge;
        } else if (type == 4) {
            text = getString(R.string.sts_16006);
            icon = R.mipmap.ic_personal_activate;
        } else if (type == -1) {
            text = getString(R.string.baby_info);
            icon = R.mipmap.ic_personal_baby_info;
        } else if (type == -2) {
            text = getString(R.string.switch_baby_stage);
            icon = R.mipmap.ic_personal_baby_stage;
        } else if (type == -3) {
            icon = R.mipmap.ic_personal_purchase;
        } else if (type == 11 || type == 24) {
            text = getString(R.string.my_classroom);
            icon = R.mipmap.ic_personal_classroom;
        } else if (type == 9) {
            text = getString(R.string.sts_15047);
            icon = R.mipmap.ic_personal_favorite;
        } else if (type == 14) {
            text = getString(R.string.feedback);
        } else if (type == 5) {
            text = getString(R.string.sts_15049);
            icon = R.mipmap.ic_personal_promo;
        } else if (type == 2) {
            text = getString(R.string.sts_15044);
            icon = R.mipmap.ic_personal_purchase;
        } else if (type == 6) {
            text = getString(R.string.sts_15024);
            icon = R.mipmap.ic_personal_service;
        } else if (type == 13) {
            text = getString(R.string.sts_15051);
            icon = R.mipmap.ic_personal_study_point;
        } else if (type == 12) {
            text = getString(R.string.sts_15050);
            icon = R.mipmap.ic_personal_study;
        } else if (type == 16) {
            text = getString(R.string.my_training);
            icon = R.mipmap.ic_personal_training;
        } else if (type == 17) {
            text = getString(R.string.my_org);
            icon = R.mipmap.ic_personal_org_info;
        } else if (type == -4) {
            text = getString(R.string.dict_btn_fav);
            icon = R.mipmap.ic_personal_favorite;
        } else if (type == -5) {
            text = getString(R.string.buy_record);
            icon = R.mipmap.ic_personal_purchase;
        } else if (type == -6) {
            text = getString(R.string.dict_report_btn);
        } else if (type == -7) {
            text = getString(R.string.dict_manual);
            icon = R.mipmap.ic_dict_user_manual;
            // The value is already in pixels, since dp2px converts 4 dp; -1 means no extra image
            // padding.
            paddingDp = com.blankj.utilcode.util.SizeUtils.dp2px(4.0F);
        } else if (type == -8) {
            text = getString(R.string.dict_about);
            icon = R.mipmap.ic_dict_about_us;
            paddingDp = com.blankj.utilcode.util.SizeUtils.dp2px(4.0F);
        } else if (type == 23) {
            text = getString(R.string.my_book_case2);
            icon = R.mipmap.ic_personal_bookcase;
        } else if (type == 19) {
            text = getString(R.string.read_record);
            icon = R.mipmap.ic_personal_readrecord;
        } else if (type == 22) {
            text = getString(R.string.my_class);
            icon = R.mipmap.ic_personal_my_class;
        } else {
            icon = -1;
        }

        // The button is inflated without being attached, then added to the column with a fresh
        // view id.
        PersonalButton button = (PersonalButton) inflater.inflate(layout, buttonGroup, false);
        button.setId(View.generateViewId());
        buttonGroup.addView(button);
        // The type is stored both as the map key and as the view tag, which ButtonClickListener
        // later reads.
        buttonMap.put(type, button);
        button.setTag(type);
        button.setOnClickListener(buttonClickListener);
        button.setIcon(icon);
        button.setText(text);
        if (paddingDp != -1)
            button.setImagePadding(paddingDp);

        // Whichever button is added last ends up here, and loadButtons hides its bottom line.
        currentButton = button;
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the button type set in addButton. Unknown types do nothing, and any
                // exception from a handler is logged instead of thrown.
                int tag = (int) v.getTag();
                switch (tag) {
                    // 字典侧边栏相关
                    case -8:
                        openAbout();
                        break;
                    case -7:
                        openUserManual();
                        break;
                    case -6:
                        openReport();
                        break;
                    case -5:
                        openPurchaseRecord();
                        break;
                    case -4:
                        openFavorite();
                        break;
                    case -3:
                        openPartnerReadPage();
                        break;
                    // 切换宝宝段
                    case -2:
                        switchBabyStage();
                        break;
                    // 宝宝资料
                    case -1:
                        switchToBabyInfo();
                        break;
                    // 消息
                    case 1:
                        switchToMessage();
                        break;
                    case 2:
                        switchToPurchase();
                        break;
                    // 充值
                    case 3:
                        openRecharge();
                        break;
                    // 激活码
                    case 4:
                        switchToActivate();
                        break;
                    case 5:
                        switchToPromoIfIdle();
                        break;
                    // 联系客服
                    case 6:
                        switchToService();
                        break;
                    // 我的收藏
                    case 9:
                        switchToFavorite();
                        break;
                    case 11:
                        switchToClassroom();
                        break;
                    // 学习报告
                    case 12:
                        openStudyReport();
                        break;
                    // 学习积分
                    case 13:
                        openStudyPoint();
                        break;
                    // 意见反馈
                    case 14:
                        openFeedbackPage();
                        break;
                    // 我的培训
                    case 16:
                        switchToTraining();
                        break;
                    // 机构信息
                    case 17:
                        switchToOrgInfo();
                        break;
                    case 19:
                        switchToReadRecord();
                        break;
                    case 22:
                        switchToMyClass();
                        break;
                    case 23:
                        onBookcaseClick();
                        break;
                    case 24:
                        switchToClassroomNew();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }

    private void openAbout() {
        EventBus.getDefault().post(new OpenDictAboutEvent());
    }

    private void openFavorite() {
        EventBus.getDefault().post(new OpenDictFavoriteEvent(0));
    }

    private void openReport() {
        EventBus.getDefault().post(new OpenDictReportEvent());
    }

    private void openUserManual() {
        showUserManualAgreement();
    }

    private void showUserManualAgreement() {
        // State 14 is recorded only when the manual page opened; when offline the state does not
        // change.
        if (showAgreement(4)) pageState = 14;
    }

    private void openPurchaseRecord() {
        // The dictionary purchase-record button reuses the normal purchase click, including its
        // micro-lib checks.
        switchToPurchase();
    }

    private void switchBabyStage() {
        hostActivity.switchBabyStage(false, true);
    }

    private void openPartnerReadPage() {
        // Uses the user's mobile number, or the account when the mobile is empty. The time is in
        // whole seconds, and the current user must exist.
        String mobile = BaseApplication.instance.getCurrentUser().mobile;
        String url = "http://reader.example/read.php?mobile="
                + (TextUtils.isEmpty(mobile) ? BaseApplication.instance.getCurrentUser().account : mobile)
                + "&mtime=" + System.currentTimeMillis() / 1000L + "&other=11223344";
        hostActivity.openWebView(url);
    }

    private void openStudyPointPage() {
        // Appends a fixed path and the current user's id to the study-point URL from the app info;
        // the current user must exist.
        String url = BaseApplication.instance.appInfo.studyPointUrl + "/1475918356?user_id=" + BaseApplication.instance.getCurrentUser().id;
        PureWebActivity.start(hostActivity, url, "FRAG_STUDY_POINT");
    }

    private void openStudyReportPage() {
        String url = BaseApplication.instance.appInfo.studyReportUrl + "/1475918356?user_id=" + BaseApplication.instance.getCurrentUser().id;
        PureWebActivity.start(hostActivity, url, "FRAG_STUDY_REPORT");
    }

    private void openFeedbackPage() {
        String url = BaseApplication.instance.appInfo.feedbackUrl;
        // A missing feedback URL leaves the button with no action.
        if (url != null) {
            openFeedback(url);
        }
    }

    private void openFeedback(String url) {
        String fullUrl = url + "/1475918356?user_id=" + BaseApplication.instance.getCurrentUser().id;

        PureWebActivity.start(hostActivity, fullUrl, "FRAG_FEEDBACK");
    }

    private void showClearCacheDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("FRAG_CLEAR_CACHE", getString(R.string.sts_15016),
                getString(R.string.sts_15017), getString(R.string.sts_14028), getString(R.string.sts_14027), true, true);
        // The listener is set after show, and bindFragmentCallbacks sets it again if the dialog is
        // restored.
        dialog.show(fragmentManager, "FRAG_CLEAR_CACHE");
        dialog.setListener(clearCacheDialogListener);
    }

    private void notifyUserInfoChanged() {
        BookPageHelper.notifyUserChanged(hostActivity);
    }

    private void afterLogout() {
        BookPageHelper.notifyLogout(hostActivity);
    }

    /**
     * 显示页面
     */
    private void showBabyInfo() {
        FragmentUtil.showBabyInfo(fragmentManager, "FRAG_BABY_INFO", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showPromo() {
        FragmentUtil.showPromo(fragmentManager, "FRAG_PROMO", this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showMessage(boolean refresh) {
        FragmentUtil.showMessage(fragmentManager, "FRAG_MESSAGE", refresh, this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showSetting() {
        FragmentUtil.showSetting(fragmentManager, "FRAG_SETTING", this, this, fragmentHost.getContainerId());
        notifyActivityChanged();
        // the page shows the cache's size (the app's cache folder, which clear cache empties) once counted
        Handler handler = mainHandler;
        // The cache folder is measured on the executor, and the size is posted back through the
        // handler captured above. For example, 1,048,576 bytes shows as "1.00M" if the settings
        // page still exists.
        BaseApplication.instance.executor.execute(() -> {
            long size = FileUtils.getLength(BaseApplication.instance.getCacheDir());
            handler.post(() -> updateCacheSize(size));
        });
    }

    private void showEditInfo() {
        FragmentUtil.showEditInfo(fragmentManager, "FRAG_EDIT_INFO", this, this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showPurchase(boolean showLibAd) {
        FragmentUtil.showPurchase(fragmentManager, "FRAG_PURCHASE", showLibAd, this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showActivate() {
        FragmentUtil.showActivate(fragmentManager, "FRAG_ACTIVATE", this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showReadRecord() {
        FragmentUtil.showReadRecord(fragmentManager, "FRAG_READ_RECORD", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showService() {
        FragmentUtil.showService(fragmentManager, "FRAG_SERVICE", this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showAboutUs() {
        FragmentUtil.showAboutUs(fragmentManager, "FRAG_ABOUT_US", this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showAccountSafe() {
        FragmentUtil.showAccountSafe(fragmentManager, "FRAG_ACCOUNT_SAFE", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private boolean showAgreement(int type) {
        // Agreement pages need the network. When offline only an error is shown, and the callers
        // leave pageState as it was.
        if (ApiRequests.isNetworkAvailable()) {
            FragmentUtil.showAgreement(fragmentManager, "FRAG_AGREEMENT", fragmentHost.getContainerId(), type);
            notifyActivityChanged();
            return true;
        } else {
            hostActivity.showNetworkError();
            return false;
        }
    }

    private void showUserCancel() {
        FragmentUtil.showUserCancel(fragmentManager, "FRAG_USER_CANCEL", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showFavorite() {
        FragmentUtil.showFavorite(fragmentManager, "FRAG_FAVORITE", this, fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showBookCase() {
        FragmentUtil.showBookCase(fragmentManager, "FRAG_BOOK_CASE", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showTraining() {
        FragmentUtil.showTraining(fragmentManager, "FRAG_TRAINING", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showClassroom() {
        FragmentUtil.showClassroom(fragmentManager, "FRAG_CLASSROOM", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showClassroomNew() {
        FragmentUtil.showClassroomNew(fragmentManager, "FRAG_CLASSROOM_NEW", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showMyClass() {
        FragmentUtil.showMyClass(fragmentManager, "FRAG_MY_CLASS", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void showOrgInfo() {
        FragmentUtil.showOrgInfo(fragmentManager, "FRAG_ORG_INFO", fragmentHost.getContainerId());
        notifyActivityChanged();
    }

    private void notifyActivityChanged() {
        // In two-pane layouts the host is told that a child page is shown; the cast assumes such a
        // host is a HostActivity2.
        if (hostActivity.isTwoPane()) {
            ((HostActivity2) hostActivity).onPersonalChildShown();
        }
    }


    /** Retrying after a failed request of the settings or edit page reloads the user info. */
    @Override
    public void onRetry() {
        loadUserInfo(true);
    }

    private void refreshPersonalViews() {
        // Pops every child page at once, tells the host the root is shown, redraws the panel, and
        // re-sends the page view and message count.
        popAllFragments();
        refreshMainPanel();
        updateAllViews();
        refreshPersonalInfo();
    }

    private void refreshAfterKick() {
        refreshIfNeeded(true);
    }

    private void switchToPurchasePage() {
        onPurchaseRequest();
    }

    class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) return;

            switch (action) {
                case "personal_user_info_success":
                    // The view updates run only while the view exists, but the VIP reload event is
                    // posted in either case.
                    if (getView() != null) {
                        finishRefresh();
                        updateAllViews();
                    }
                    // 重新加载VIP数据
                    EventBus.getDefault().post(new ReloadVipInfoEvent());
                    break;
                case "personal_user_info_fail":
                    if (getView() != null) finishRefresh();
                    break;
                case "personal_message_personal_success":
                case "get_msg_count":
                    // A successful message result and an explicit request both lead to a fresh
                    // count from the host, and not to a local change.
                    requestMessageCount();
                    break;
                case "decrease_msg_count":
                    decreaseMessageCount();
                    break;
                case "been_kick":
                    refreshAfterKick();

                    // The panel is refreshed at once, and 500 ms later all pages close and the
                    // kick dialog shows; onDestroy drops the delayed step if still pending.
                    mainHandler.postDelayed(this::handleKick, 500L);
                    break;
                case "global_login_notify":
                    refreshAfterLogin();
                    break;
                case "personal_switch_to_purchase":
                    switchToPurchasePage();
                    break;
                default:
                    break;
            }
        }


        private void handleKick() {
            // Runs on the main thread through mainHandler, after the panel has already returned to
            // the root.
            hostActivity.closeAllPages();
            hostActivity.showKickedDialog();
        }
    }

    private void refreshIfNeeded(boolean logoutNetApi) {
        // Only the kick path passes true and returns the panel to the root; the user-cancel path
        // skips this step.
        if (logoutNetApi) {
            refreshPersonalViews();
        }

        // The state is refreshed before it is read, so the two checks below see current values.
        LoginStateManager.update();

        if (LoginStateManager.isTokenInvalid() || LoginStateManager.isKickedOut()) {
            hostActivity.handleLoginState();
        }
    }

    private void finishRefreshing() {
        // Always called on the UI thread through finishRefresh.
        refreshLayout.finishRefresh();
    }
}
