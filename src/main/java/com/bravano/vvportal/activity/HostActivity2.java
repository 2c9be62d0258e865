package com.bravano.vvportal.activity;

import android.view.View;
import android.widget.Toast;

import cn.touchv.aGM4nb2.R;

/** The host as the book detail, search and personal pages cast it. */
public class HostActivity2 extends HostActivity {

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** A request could not reach the server. */
    public void showNetworkError() {
        showToast(R.string.network_err);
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
