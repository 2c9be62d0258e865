/*
 * Shows stored report HTML for a user and placard in a scrolling WebView, with a progress bar
 * until the first content arrives. onActivityCreated gets DictReportViewModel, starts the request
 * and observes its LiveData. Each non-null value that differs from the last one shown is loaded as
 * HTML against a base URL under the app storage root. Resource requests from the page go first to
 * WebViewHelper.createLocalResponse and fall back to normal loading when it returns null.
 */
package com.bravano.vvportal.dict.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.dict.report.data.DictTimesData;
import com.bravano.vvportal.microlib.detail.ScrollWebView;
import com.bravano.vvportal.qr.WebViewHelper;
import com.bravano.vvportal.util.StorageUtils;

public class DictTimesFragment extends BaseFragment2 {

    @BindView(R.id.container_web_view)
    ViewGroup containerWeb;

    @BindView(R.id.pb_dict_times)
    ProgressBar pb;

    private Unbinder unbinder;
    private ScrollWebView webView;

    private String userId;
    private String placardId;
    /**
     * This is the last value shown. It is compared with equals so the same content is not reloaded
     * when the view model posts the stored row a second time.
     */
    private DictTimesData timesData;
    private DictReportViewModel viewModel;

    public static DictTimesFragment newInstance(String userId, String placardId) {
        Bundle args = new Bundle();
        args.putString("1", userId);
        args.putString("2", placardId);
        DictTimesFragment fragment = new DictTimesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void applyTimesData(DictTimesData data) {
        // Null values are ignored, so the progress bar stays visible until a real row arrives.
        if (data != null && (timesData == null || !timesData.equals(data))) {
            pb.setVisibility(View.GONE);
            timesData = data;

            // The base URL makes relative resources in the HTML resolve under the storage root
            // directory with this scheme.
            String baseUrl = "startiasoftvvp://" + StorageUtils.getRootDir().getAbsolutePath() + "/";
            WebViewHelper.loadHtmlWithBase(webView, baseUrl, data.getContent());
        }
    }

    private void setupWebView() {
        webView = new ScrollWebView(getActivity());
        containerWeb.addView(webView, -1, -1);

        WebViewHelper.initWebView(webView);
        WebViewHelper.enableWebCache(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = WebViewHelper.createLocalResponse(url);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so it survives configuration changes, but
        // requestReport runs again each time onActivityCreated is called.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(DictReportViewModel.class);

        viewModel.requestReport(userId, placardId);

        // It is observed with the view's lifecycle, so updates stop at onDestroyView, before the
        // WebView is destroyed.
        viewModel.getReportData().observe(getViewLifecycleOwner(), this::applyTimesData);
    }

    @OnClick(R.id.btn_dict_return)
    public void onReturnClick() {
        closeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before onActivityCreated uses them for the request.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("1");
            placardId = args.getString("2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_times, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupWebView();
        // The empty click listener makes the root view consume taps, so they do not pass through
        // to views beneath.
        view.setOnClickListener(v -> {

        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the bindings are cleared.
        WebViewHelper.destroyWebView(webView);
        webView = null;
        unbinder.unbind();
        super.onDestroyView();
    }
}
