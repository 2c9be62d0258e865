/*
 * Shows an account-cancellation page: a WebView loading the app config's userCancelUrl, a confirm
 * dialog and a result panel. Tapping next opens an AlertDialogFragment whose action calls
 * requestCancel, which sends ApiRequests.cancelUser on the io scheduler; onCancelResult checks the
 * reply with ResponseParser and hops to the UI thread to change state. The state field picks the
 * panel that updateView shows and lives on the fragment instance, so a recreated view shows the
 * last result. On success a UserCancelSuccessEvent is posted on the default EventBus.
 */
package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.SimpleDialogListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.personal.event.UserCancelSuccessEvent;
import com.bravano.vvportal.qr.WebViewHelper;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class UserCancelFragment extends BaseFragment2 {
    /**
     * The three page states. state starts at STATE_CONTENT and changes only in the setState
     * methods, each of which redraws through updateView.
     */
    private final static int STATE_CONTENT = 0;
    private final static int STATE_SUCCESS = 1;
    private final static int STATE_FAILED = 2;
    private int state = STATE_CONTENT;
    private Unbinder unbinder;
    private AlertListener alertListener;
    private CompositeDisposable disposables;
    @BindView(R.id.pft_user_cancel)
    PopupFragmentTitle pft;
    @BindView(R.id.container_user_cancel_web)
    ViewGroup container;
    @BindView(R.id.container_user_cancel_content)
    View containerContent;
    @BindView(R.id.container_user_cancel_result)
    View containerResult;
    @BindView(R.id.iv_user_cancel_result)
    ImageView iv;
    @BindView(R.id.tv_user_cancel_result)
    TextView tv;

    private WebView webView;

    private void setStateFailed() {
        state = STATE_FAILED;
        updateView();
    }

    private void setStateSuccess() {
        state = STATE_SUCCESS;
        updateView();
        // Posted only here, so only a reply that checkAndSyncData accepts produces it.
        EventBus.getDefault().post(new UserCancelSuccessEvent());
    }

    /**
     * Runs on the io thread that made the request. An accepted reply leads to success, and a
     * rejected reply or an error leads to failure. With neither a reply nor an error, nothing
     * changes.
     */
    private void onCancelResult(Pair pair, Throwable e) {
        if (pair != null) {
            boolean isSuccess = ResponseParser.checkAndSyncData(pair);
            if (isSuccess) {
                showSuccess();
            } else {
                showFailure();
            }
        } else if (e != null) {
            showFailure();
        }
    }

    private void setStateContent() {
        state = STATE_CONTENT;
        updateView();
    }

    public static UserCancelFragment newInstance() {
        return new UserCancelFragment();
    }

    private void showFailure() {
        // With no attached activity the result is dropped, since runOnUiThread is this class's
        // only way onto the main thread.
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(this::setStateFailed);
    }

    private void showSuccess() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(this::setStateSuccess);
    }

    private void requestCancel() {
        // The try covers errors thrown while building or subscribing to the request; errors
        // delivered through the stream reach onCancelResult instead.
        try {
            Disposable disposable = ApiRequests
                    .cancelUser()
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onCancelResult);
            // Tracked so the request is disposed in onDestroyView if the fragment goes away.
            disposables.add(disposable);
        } catch (Exception e) {
            AppLogger.logError(e);
            showFailure();
        }
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    public int getState() {
        return state;
    }

    /**
     * Returns the page to the content panel on the UI thread, so callers on any thread can use it;
     * it does nothing when no activity is attached.
     */
    public void resetState() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(this::setStateContent);
    }

    @OnClick(R.id.btn_user_cancel_cancel)
    public void onCancelClick() {
        closeFragment();
    }

    @OnClick(R.id.btn_user_cancel_next)
    public void onNextClick() {
        showConfirmDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the restored-dialog lookup below, which hands that dialog this same
        // listener.
        alertListener = new AlertListener();
        // a confirm dialog restored with the page (after a recreation) answers this page again
        Fragment shown = getChildFragmentManager().findFragmentByTag("ALERT_USER_CANCEL");
        if (shown instanceof AlertDialogFragment) {
            ((AlertDialogFragment) shown).setListener(alertListener);
        }
        disposables = new CompositeDisposable();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_cancel, container, false);
        unbinder = ButterKnife.bind(this, view);
        initWebView();
        // consume touches so they do not reach the views underneath
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void initWebView() {
        pft.setPTFReturnCallback(this::closeFragment);
        // Built on the application context and added in code; it is destroyed in onDestroyView, so
        // each new view gets a fresh WebView.
        webView = new WebView(BaseApplication.instance);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the WebView fills the container in both
        // directions.
        container.addView(webView, -1, -1);
        WebViewHelper.initWebView(webView);
        webView.loadUrl(BaseApplication.instance.appConfig.userCancelUrl);
        // Applies the current state to the new view, so after recreation a success or failure
        // panel is shown again instead of the content.
        updateView();
    }

    /**
     * The content state shows only containerContent; success and failure both show containerResult
     * and differ only in icon and text.
     */
    private void updateView() {
        if (state == STATE_CONTENT) {
            containerContent.setVisibility(View.VISIBLE);
            containerResult.setVisibility(View.GONE);
        } else {
            containerContent.setVisibility(View.GONE);
            containerResult.setVisibility(View.VISIBLE);
            if (state == STATE_SUCCESS) {
                iv.setImageResource(R.mipmap.ic_user_cancel_success);
                tv.setText(R.string.user_cancel_success);
            } else {
                iv.setImageResource(R.mipmap.ic_user_cancel_fail);
                tv.setText(R.string.user_cancel_fail);
            }
        }
    }

    @Override
    public void onDestroy() {
        // onDestroy releases only view bindings still held. Pending requests are disposed in onDestroyView.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    private class AlertListener extends SimpleDialogListener {

        @Override
        public void onDialogAction(String tag, View v) {
            requestCancel();
        }
    }

    private void showConfirmDialog() {
        // The first argument is a value passed to the dialog itself; the fragment-manager tag that
        // onCreate searches for is ALERT_USER_CANCEL, given to show below.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                "ALERT_LOGOUT",
                getString(R.string.sts_14029),
                getString(R.string.user_cancel_confirm),
                getString(R.string.user_cancel_confirm_positive),
                getString(R.string.user_cancel_confirm_negative),
                true,
                true
        );
        dialog.show(getChildFragmentManager(), "ALERT_USER_CANCEL");
        // Each press of the dialog's action calls requestCancel, so every confirm sends its own
        // request.
        dialog.setListener(alertListener);
    }

    @Override
    public void onDestroyView() {
        // Disposes pending requests so no result comes back to a destroyed fragment; cleared, not
        // disposed, because the container (made in onCreate) serves the next view too.
        disposables.clear();
        // The WebView belongs to this view; initWebView makes a new one on the next onCreateView.
        WebViewHelper.destroyWebViewQuick(webView);
        webView = null;
        // Nulled so the check in onDestroy skips a second unbind, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
