/*
 * Shows a web feedback form in a WebView that it builds in code, in one of two modes set by
 * newInstance: an add page that receives the stored content JSON, or a list page. After each page
 * load finishes, it waits 300 ms and calls the page's JavaScript with the current user id, plus
 * the content on the add page. The page calls back through the mainWebInterface bridge to close
 * the fragment or to look up a dictionary reference, which is posted on the event bus. When the
 * page asks for a file, the fragment requests storage permission, opens a single-image gallery
 * picker and answers the held WebView callback from onActivityResult.
 */
package com.bravano.vvportal.dict.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.event.DictReferenceEvent;
import com.bravano.vvportal.dict.interpret.bean.InterpretData;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.qr.PermissionHelper;
import com.bravano.vvportal.qr.WebViewHelper;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle runs in three steps: onCreate reads the arguments, onCreateView builds the WebView
 * and its bridge, and onDestroyView takes them down in roughly the reverse order.
 */
public class DictReportFragment extends BaseFragment2 {

    @BindView(R.id.container_dict_web)
    ViewGroup containerWeb;

    private Unbinder unbinder;
    private WebView webView;

    /**
     * A new instance is made in each onCreateView, because a disposed CompositeDisposable disposes
     * anything added to it afterwards.
     */
    private CompositeDisposable disposables;

    /**
     * It is set only from the arguments in onCreate. True selects both the add-page URL and the
     * add call after loading; false selects the list page and the list call.
     */
    private boolean isAddForm;
    /**
     * It holds raw JSON text from the arguments and is parsed only in callAddFeedbackForm. If the
     * text is malformed, that method throws a JSONException, which is printed, and the page call
     * is skipped.
     */
    private String contentJson;

    /**
     * This holds the file-chooser callback from the legacy openFileChooser hook, which takes a
     * single Uri.
     */
    private ValueCallback<Uri> fileUploadCallback;
    /**
     * This holds the callback from onShowFileChooser, which takes an array of Uris. Each held
     * callback is answered once and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * It answers any held chooser callback with null, so the page's file input is released and can
     * be opened again, and then drops it. It does nothing when no callback is held.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
    }

    /**
     * It builds {"user_id": "<id>", "content": <parsed contentJson>} and passes its text to the
     * page's addFeedbackFormA as a single-quoted string; the JavaScript result is ignored. It does
     * nothing while webView is null, which is before setupWebView and after onDestroyView.
     */
    private void callAddFeedbackForm() {
        if (webView != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", String.valueOf(BaseApplication.instance.getCurrentUser().id));
                JSONObject jsonObject1 = new JSONObject(contentJson);
                jsonObject.put("content", jsonObject1);
                // escape backslashes and single quotes so the JSON survives the JS string literal
                String escapedJson = jsonObject.toString().replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'");
                // For example, a value it's becomes it\'s, so the quote does not end the JS
                // literal, and each backslash is doubled so the page still reads the original one.
                webView.evaluateJavascript("javascript:addFeedbackFormA('" + escapedJson + "')", s -> {
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * It sends only the user id to listFeedbackFormA, in the same single-quoted string form as the
     * add call.
     */
    private void callListFeedbackForm() {
        if (webView != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", String.valueOf(BaseApplication.instance.getCurrentUser().id));
                webView.evaluateJavascript("javascript:listFeedbackFormA('" + jsonObject.toString() + "')", s -> {
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The user id is read when this is called, so getCurrentUser() must return a user at that
     * moment; the same holds for getFormUrl.
     */
    public static String getAddFormUrl() {
        return "https://app.dictionary.example/app/dm/fbAddFA/YOUR_APP_ID?user_id=" + BaseApplication.instance.getCurrentUser().id + "&system=2";
    }

    public static String getFormUrl() {
        return "https://app.dictionary.example/app/dm/fbFA/YOUR_APP_ID?user_id=" + BaseApplication.instance.getCurrentUser().id + "&system=2";
    }

    private void setupWebView() {
        // The WebView is built in code and added to the container at full size, so it exists only
        // between onCreateView and onDestroyView.
        webView = new WebView(getActivity());
        // The two -1 values are MATCH_PARENT for width and height.
        containerWeb.addView(webView, -1, -1);

        WebViewHelper.initWebView(webView);
        WebViewHelper.enableWebCache(webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept until the picker result arrives in onActivityResult or is cancelled there.
                DictReportFragment.this.filePathCallback = filePathCallback;
                requestFilePermission();
                // Returning true tells the WebView the callback will be answered later. It must
                // then receive exactly one value, from onActivityResult or from cancelFileChooser.
                return true;
            }

            // legacy file chooser hook of older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileUploadCallback = uploadMsg;
                requestFilePermission();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            private void refreshForm() {
                // The add page gets the add call with the content, the list page the list call.
                if (isAddForm) callAddFeedbackForm();
                else callListFeedbackForm();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view != null) {
                    // The page function is called 300 ms after every finished load, reloads
                    // included, so each reload sends the data again.
                    view.postDelayed(() -> refreshForm(), 300);
                }
            }
        });

        // The page's JavaScript sees this object as mainWebInterface. Only the
        // @JavascriptInterface methods are reachable from it, and they are called on a WebView
        // background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            private void goBack() {
                closeFragment();
            }

            @JavascriptInterface
            public void onReturnClick() {
                Activity activity = getActivity();
                if (activity != null) {
                    // Closing the fragment touches fragment state, so the call is moved to the UI
                    // thread. If the fragment is already detached, the click is ignored.
                    activity.runOnUiThread(() -> {
                        goBack();
                    });
                }
            }

            @JavascriptInterface
            public void referenceEntryOrPhrase(String contentJson) {
                // The database lookup runs off the calling thread; the disposable is cleared in onDestroyView
                // so a pending lookup ends with the view.
                disposables.add(Completable.create(e -> {
                    try {
                        JSONObject jsonObject = new JSONObject(contentJson);
                        String paramEntryId = jsonObject.optString("paramEntryId");
                        // The DAO query blocks, which is why this runs on Schedulers.io(). Any
                        // exception other than a JSONException reaches AppLogger.logError through
                        // subscribe's error consumer.
                        InterpretData interpretData = DatabaseDictContent.getInstance(BaseApplication.instance).interpretDao().findByEntryId(paramEntryId);
                        int offsetXId = interpretData.getOffsetXId();
                        int entryXId = interpretData.getEntryXId();
                        // The event carries the stored entry's two ids, the entry id from the page
                        // and an empty string.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DictReferenceEvent(offsetXId, entryXId, paramEntryId, ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }).subscribeOn(Schedulers.io()).subscribe(() -> {
                }, AppLogger::logError));
            }
        }, "mainWebInterface");

        // The mode flag picks the URL here, and onPageFinished later uses the same flag to pick
        // the matching JavaScript call.
        webView.loadUrl(isAddForm ? getAddFormUrl() : getFormUrl());
        webView.requestFocus();
    }

    /**
     * The list of granted permissions is not read; the gallery opens whenever this callback fires.
     */
    private void onGalleryPermissionGranted(List grantedPermissions) {
        openGallery2();
    }

    /**
     * The mode and content are packed into arguments, so the framework restores them with the
     * fragment after it is recreated.
     */
    public static DictReportFragment newInstance(boolean isAddForm, String contentJson) {
        Bundle args = new Bundle();
        // Keys "1" and "2" must match those read back in onCreate.
        args.putBoolean("1", isAddForm);
        args.putString("2", contentJson);
        DictReportFragment fragment = new DictReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openGallery2() {
        // The picker allows a single image with no camera, crop or preview. The chosen file comes
        // back as a LocalMedia in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .enableCrop(false)
                .previewImage(false)
                .forResult(188);
        // Set after launching the picker; the result comes back to onActivityResult with request code 188.
        BaseApplication.instance.pickingMedia = true;
    }

    /**
     * It requests storage permission through PermissionHelper with three callbacks: the host's
     * rationale dialog, opening the gallery on grant, and on denial answering the held chooser
     * callback with null and showing an alert. The activity is cast to HostActivity, and any
     * exception is only logged.
     */
    private void requestFilePermission() {
        try {
            HostActivity hostActivity = (HostActivity) getActivity();
            if (hostActivity != null) {
                PermissionHelper.requestStoragePermission(
                        this,
                        (context, deniedPermissions, listener) ->
                                hostActivity.showPermissionRationale(R.string.sd_request, context, deniedPermissions, listener),
                        this::onGalleryPermissionGranted,
                        pers -> {
                            cancelFileChooser();
                            hostActivity.showAlert(R.string.sd_deny);
                        });
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    /**
     * There are four outcomes. RESULT_OK with code 188 and at least one image sends that file's
     * Uri to the held callback, with the array form checked first. RESULT_OK with another code
     * returns at once. RESULT_OK with an empty list, or RESULT_CANCELED, falls through to
     * cancelFileChooser. Any other result code returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 188) {
                return;
            }
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            if (!images.isEmpty()) {
                LocalMedia localMedia = images.get(0);
                Uri uri = Uri.fromFile(new File(localMedia.getPath()));
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                } else if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(uri);
                }
                return;
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            return;
        }
        cancelFileChooser();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            isAddForm = args.getBoolean("1");
            contentJson = args.getString("2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dict_report, container, false);
        unbinder = ButterKnife.bind(this, v);
        // This must be created before setupWebView, because the bridge's lookup method adds to it.
        disposables = new CompositeDisposable();
        setupWebView();
        // The empty click listener makes the root view consume taps, so they do not reach views
        // below this fragment.
        v.setOnClickListener(v1 -> {
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // The order matters: pending lookups are disposed first, then the WebView is destroyed,
        // and unbind runs last because it nulls containerWeb.
        disposables.dispose();
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
        unbinder.unbind();
        super.onDestroyView();
    }
}
