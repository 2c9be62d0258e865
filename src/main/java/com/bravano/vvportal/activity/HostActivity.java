package com.bravano.vvportal.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.event.OpenDictReportEvent;
import com.yanzhenjie.permission.RequestExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.fragment.bookshelf.BookshelfFragment;

/** The main screen that holds the app's tabs. */
public class HostActivity extends AppCompatActivity {

    private static final String TAG_BOOKSHELF_DATA = "FRAG_BOOKSHELF_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // The shelf's retained data fragment comes first: the pages ask it for their data.
        if (getBookshelfFragment() == null) {
            getSupportFragmentManager().beginTransaction().add(new BookshelfFragment(), TAG_BOOKSHELF_DATA).commitNow();
        }
    }

    /** The retained data fragment that answers the pages' data requests. */
    public BookshelfFragment getBookshelfFragment() {
        return (BookshelfFragment) getSupportFragmentManager().findFragmentByTag(TAG_BOOKSHELF_DATA);
    }

    /** The search page (the channel pages' search button), on the host the search pages cast to. */
    public void openSearch() {
        startActivity(new Intent(this, HostActivity2.class).putExtra(HostActivity2.KEY_PAGE, HostActivity2.PAGE_SEARCH));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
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
        runOnUiThread(() -> showToast(R.string.network_err));
    }

    public void showLoadError() {
        runOnUiThread(() -> showToast(R.string.load_err));
    }

    /** Closes every page opened over the tabs. */
    public void closeAllPages() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Closes the purchase record page (the page on top). */
    public void closePurchaseRecord() {
        getSupportFragmentManager().popBackStack();
    }

    /** Opens a series: the same request a channel's series card makes (BannerOpenEvent, type 2). */
    public void openSeriesDetail(int seriesId, String identifier, int companyId, String companyIdentifier, String name) {
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new com.bravano.vvportal.event.BannerOpenEvent(seriesId, identifier, 2, name, 0, 0, null));
    }
}
