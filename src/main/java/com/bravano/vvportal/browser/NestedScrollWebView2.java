package com.bravano.vvportal.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView placed inside a scrolling page: it takes part in nested scrolling so the page and the
 * web content scroll as one.
 */
public class NestedScrollWebView2 extends WebView {

    public NestedScrollWebView2(Context context) {
        // Delegates, so nested scrolling is turned on whichever constructor is used.
        this(context, null);
    }

    public NestedScrollWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
