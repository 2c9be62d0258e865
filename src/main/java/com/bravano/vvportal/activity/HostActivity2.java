package com.bravano.vvportal.activity;

import android.os.Bundle;
import android.view.View;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.search.SearchFragment;

/** The host as the book detail, search and personal pages cast it. */
public class HostActivity2 extends HostActivity {

    /** The page a HostActivity2 opens with (an Intent extra); PAGE_SEARCH: the search page. */
    public static final String KEY_PAGE = "KEY_HOST_PAGE";
    public static final String PAGE_SEARCH = "search";
    /** The keyword the search page starts with (may be absent). */
    public static final String KEY_KEYWORD = "KEY_HOST_KEYWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && PAGE_SEARCH.equals(getIntent().getStringExtra(KEY_PAGE))) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.host_container, SearchFragment.newInstance(getIntent().getStringExtra(KEY_KEYWORD),
                            System.currentTimeMillis(), "FRAG_SEARCH", BaseApplication.instance.companyId), "FRAG_SEARCH")
                    .commitNow();
        }
    }

    /** Two panes on a pad: the "Me" page beside the page it opened. */
    @Override
    public boolean isTwoPane() {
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
}
