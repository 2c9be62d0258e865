package com.bravano.vvportal.activity;

import android.view.View;

/** The store's host, as the shelf and the book detail cast it: the main host, its tabs switched by id. */
public class BookStoreActivity extends HostActivity2 {

    /** Selects the tab whose button carries the id (R.id.btn_recommend: the recommend tab). */
    public void switchTab(int tabId) {
        View button = findViewById(tabId);
        if (button != null) {
            button.performClick();
        }
    }
}
