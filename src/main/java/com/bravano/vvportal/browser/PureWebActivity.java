package com.bravano.vvportal.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

/** A plain web page (study report, study points, feedback, a class's page) with a return button. */
public class PureWebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TAG = "tag";

    /** Opens the page at the url; the tag names which page asked for it. */
    public static void start(Activity activity, String url, String tag) {
        Intent intent = new Intent(activity, PureWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TAG, tag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pure_web);
        PopupFragmentTitle pft = findViewById(R.id.pft_pure_web);
        pft.setPTFReturnCallback(this::finish);
        WebView webView = findViewById(R.id.wv_pure_web);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is on for every page opened here, whatever its url.
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a url the page stays blank; the return button still finishes the activity.
        if (url != null) webView.loadUrl(url);
    }
}
