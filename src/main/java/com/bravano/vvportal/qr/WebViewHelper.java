/*
 * Static helpers that set up, feed, pause and tear down WebViews, with no shared state between
 * calls. Setup runs through initWebView, which applies the hardening settings first and then the
 * layout, encoding and script options. createLocalResponse turns URLs with the startiasoftvvp
 * scheme into responses read from local files. Lifecycle helpers pause, resume or destroy a view,
 * and updateProgress maps load progress onto a progress bar.
 */
package com.bravano.vvportal.qr;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.CacheFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Objects;

public class WebViewHelper {

    /**
     * The view is detached from its parent at once on the calling thread. Its teardown is posted
     * to the main looper, so it runs after the current message finishes. pauseTimers is
     * process-wide and pauses timers for every WebView, not just this one.
     */
    public static void destroyWebView(WebView v) {
        if (v != null) {
            final ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (v != null) {
                    v.stopLoading();
                    v.clearHistory();
                    v.clearCache(true);
                    v.loadUrl("about:blank");
                    v.pauseTimers();
                    v.removeAllViews();
                    v.getSettings().setJavaScriptEnabled(false);
                    v.destroy();
                }
            });
        }
    }

    /**
     * Variant that skips stopping, clearing and blanking, and only removes child views before
     * destroy.
     */
    public static void destroyWebViewQuick(WebView v) {
        if (v != null) {
            final ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (v != null) {
                    v.removeAllViews();
                    v.destroy();
                }
            });
        }
    }

    /** 打开H5缓存 */
    public static void enableWebCache(WebView wv) {
        WebSettings settings = wv.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(CacheFileUtils.getWebCacheDir().getAbsolutePath());
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String identity(String s) {
        return s;
    }

    public static WebResourceResponse createLocalResponse(String v) {
        if (!TextUtils.isEmpty(v)) {
            Uri uri = Uri.parse(v);
            if (Objects.equals(uri.getScheme(), "startiasoftvvp")) {
                String path = uri.getPath();
                try {
                    File file = new File(path);
                    // The type is guessed from the file extension alone, so a.png gives image/png
                    // and an unknown extension gives null.
                    String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                    FileInputStream fileInputStream = new FileInputStream(file);
                    return new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
                } catch (IOException e) {
                    AppLogger.logError(e);
                }
            }
        }
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static WebSettings initWebView(WebView wv) {
        // The user-agent suffix is appended on every call, so calling this twice on one view
        // leaves "; readoor; readoor".
        applySecuritySettings(wv);

        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.requestFocusFromTouch();
        wv.setHapticFeedbackEnabled(false);

        WebSettings webSetting = wv.getSettings();

        // API 26+ 安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(false);
        }

        // API 21+ HTTP/HTTPS混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page will not load HTTP subresources such as images or scripts.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        return webSetting;
    }

    /**
     * 应用安全加固配置
     */
    public static void applySecuritySettings(WebView webView) {
        WebSettings settings = webView.getSettings();

        // 1. 在原UA基础上添加标识
        settings.setUserAgentString(settings.getUserAgentString() + "; readoor");

        // 2. 禁止WebView访问本地文件系统
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // 3. 禁止保存密码
        settings.setSavePassword(false);
    }

    public static void loadHtml(WebView wv, String html) {
        // With a null base URL the content is treated as coming from about:blank.
        loadHtmlWithBase(wv, null, html);
    }

    public static void loadHtmlWithBase(WebView wv, String baseUrl, String html) {
        wv.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    public static void stopAudio(WebView wv) {
        if (wv != null) {
            // Calls a function the loaded page must define. If the page lacks it, the error stays
            // inside the page.
            wv.loadUrl("javascript:fnStopAudio()");
        }
    }

    public static void pauseWebView(WebView wv) {
        if (wv != null) {
            // The view is paused before the script call, and the call is still queued on the
            // paused view.
            wv.onPause();
            stopAudio(wv);
        }
    }

    public static void resumeWebView(WebView wv) {
        if (wv != null) {
            wv.onResume();
        }
    }

    /**
     * Any value other than 100 shows the bar with that value, so 45 displays 45. Exactly 100 hides
     * it. Exceptions thrown by the bar are printed and swallowed.
     */
    public static void updateProgress(int progress, RoundRectProgressBar pb) {
        if (pb != null) {
            try {
                if (progress != 100) {
                    if (pb.getVisibility() != View.VISIBLE) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(progress);
                } else {
                    pb.setVisibility(View.GONE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
