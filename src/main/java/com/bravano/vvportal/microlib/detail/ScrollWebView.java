package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of a micro-library detail page, scrolling its content inside the page.
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        // Null attributes send both constructors through the same setup below.
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The web content scrolls without a vertical scroll bar.
        setVerticalScrollBarEnabled(false);
    }
}
