package com.bravano.vvportal.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.fragment.BookDetailBuySettingFragment;
import com.bravano.vvportal.fragment.CourseFragment;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.events.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.search.SearchFragment;
import com.bravano.vvportal.shop.BuyChannel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/** The host as the book detail, search and personal pages cast it. */
public class HostActivity2 extends HostActivity {

    /** The page a HostActivity2 opens with (an Intent extra); PAGE_SEARCH: the search page. */
    public static final String KEY_PAGE = "KEY_HOST_PAGE";
    public static final String PAGE_SEARCH = "search";
    /** The keyword the search page starts with (may be absent). */
    public static final String KEY_KEYWORD = "KEY_HOST_KEYWORD";
    /** PAGE_DETAIL: a book's detail page, for the book of the KEY_BOOK_* extras. */
    public static final String PAGE_DETAIL = "detail";
    public static final String KEY_BOOK_ID = "KEY_HOST_BOOK_ID";
    public static final String KEY_BOOK_TYPE = "KEY_HOST_BOOK_TYPE";
    public static final String KEY_BOOK_CODE = "KEY_HOST_BOOK_CODE";
    public static final String KEY_BOOK_TITLE = "KEY_HOST_BOOK_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a detail page asks which lesson plays while the player's service runs
        if (MultimediaService.isRunning()) {
            // Flag 0 binds only to a service already running and never starts one. playerBound
            // keeps the result so onDestroy unbinds only a connection that was made.
            playerBound = bindService(new Intent(this, MultimediaService.class), playerConnection, 0);
        }
        // After a re-creation the fragment manager restores the page itself, so adding it again
        // would stack a second page.
        if (savedInstanceState == null && PAGE_SEARCH.equals(getIntent().getStringExtra(KEY_PAGE))) {
            SearchFragment search = SearchFragment.newInstance(getIntent().getStringExtra(KEY_KEYWORD),
                    System.currentTimeMillis(), "FRAG_SEARCH", BaseApplication.instance.appInfo.companyId);
            // a tapped result opens its detail page
            search.setResultListener(book -> openBookDetail(book, ""));
            // commitNow puts the page in place before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.host_container, search, "FRAG_SEARCH")
                    .commitNow();
        }
        if (savedInstanceState == null && PAGE_DETAIL.equals(getIntent().getStringExtra(KEY_PAGE))) {
            Intent intent = getIntent();
            // -1 when the extra is absent; the book id falls back the same way.
            int type = intent.getIntExtra(KEY_BOOK_TYPE, -1);
            // a course opens its course detail page (catalogue and lessons), other books the book detail
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.host_container, ItemTypes.isCourseType(type)
                            ? CourseDetailFragment.newInstance(intent.getIntExtra(KEY_BOOK_ID, -1),
                            type, intent.getStringExtra(KEY_BOOK_CODE), intent.getStringExtra(KEY_BOOK_TITLE))
                            : CourseFragment.newInstance(intent.getIntExtra(KEY_BOOK_ID, -1),
                            type, intent.getStringExtra(KEY_BOOK_CODE),
                            intent.getStringExtra(KEY_BOOK_TITLE)), "FRAG_DETAIL")
                    .commitNow();
        }
    }

    /** Two panes on a pad: the "Me" page beside the page it opened. */
    @Override
    public boolean isTwoPane() {
        // The resource value follows the device configuration, so it can differ after a
        // configuration change.
        return getResources().getBoolean(R.bool.is_pad);
    }

    /** The "Me" page shows its own panel again: nothing of it is covered. */
    public void onPersonalRootShown() {
    }

    /** A page the "Me" page opened now covers its panel. */
    public void onPersonalChildShown() {
    }

    /** A list was swiped up: the tab bar makes room for it. */
    public void handleSwipeUp() {
        setTabsShown(false);
    }

    /** A list was swiped down: the tab bar comes back. */
    public void handleSwipeDown() {
        setTabsShown(true);
    }

    /**
     * A layout without host_tabs leaves the swipe and header calls doing nothing.
     */
    private void setTabsShown(boolean shown) {
        View tabs = findViewById(R.id.host_tabs);
        if (tabs != null) {
            tabs.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens a series over this host, as the main host does. */
    public void openSeries(int seriesId, String identifier) {
        openSeriesDetail(seriesId, identifier, 0, null, null);
    }

    /** The detail page's header folded up: the tab bar makes room for the page. */
    public void onDetailHeaderCollapsed() {
        setTabsShown(false);
    }

    /** The detail page's header unfolded: the tab bar comes back. */
    public void onDetailHeaderExpanded() {
        setTabsShown(true);
    }

    /** The lesson the player's service plays (it runs on after the player screen closes), for the detail page to mark. */
    public MediaItem getPlayingMedia() {
        // Null until the service connects, after it disconnects, and whenever no bind was made.
        return playerService == null ? null : playerService.getPlayingMedia();
    }

    private MultimediaService playerService;
    private boolean playerBound;
    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another kind leaves playerService null and posts no event.
            if (binder instanceof MultimediaService.LocalBinder) {
                playerService = ((MultimediaService.LocalBinder) binder).getService();
                // The event goes out after playerService is set, so a subscriber calling
                // getPlayingMedia already gets the service.
                EventBus.getDefault().post(new ServiceConnectedEvent());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service process went away; playerBound stays true, so onDestroy still unbinds.
            playerService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinding a connection that was never bound throws IllegalArgumentException.
        if (playerBound) unbindService(playerConnection);
        super.onDestroy();
    }

    /**
     * The book's buy page: the shops it is sold in (its buy channels), when it has them; otherwise
     * the app's own payment of the book's goods entry.
     */
    public void openPayPage(BookItem book, List<BuyChannel> channels, boolean flag) {
        // A null or empty channel list falls through to the app's own payment.
        if (channels != null && !channels.isEmpty()) {
            // The fragment gets a copy of the channel list, not the caller's list.
            BookDetailBuySettingFragment.show(getSupportFragmentManager(), new ArrayList<>(channels));
        } else {
            AccessInfo goods = PayHelper.findPendingItem(book.accessInfos);
            // When no goods entry is found, nothing opens.
            if (goods != null) {
                PayHelper.showPayment(getSupportFragmentManager(), book.type, book.id, book.name, book.companyId, goods);
            }
        }
    }

    /** The book's information: its name and introduction. */
    public void showBookInfo(BookItem book, List<BuyChannel> channels) {
        new AlertDialog.Builder(this)
                .setTitle(book.name)
                .setMessage(book.intro)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
