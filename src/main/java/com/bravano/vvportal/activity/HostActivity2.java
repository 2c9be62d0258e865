package com.bravano.vvportal.activity;

import android.view.View;

import cn.touchv.aGM4nb2.R;

/** The host as the book detail, search and personal pages cast it. */
public class HostActivity2 extends HostActivity {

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
}
