/*
 * Shows the multimedia screen's track name, next-track caption, cover image and an optional
 * rich-text web page, filled by EventBus events delivered on the main thread rather than by direct
 * calls. onCreateView binds views, adds a NestedScrollWebView2 to containerWeb, registers for
 * events, then tells the host activity the view exists and asks it to refresh, which is how first
 * content arrives. The host must be a MultimediaActivity, kept in a field from attach to detach.
 * Events are received only between registration in onCreateView and unregistration in
 * onDestroyView.
 */
package com.bravano.vvportal.multimedia.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.browser.NestedScrollWebView2;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.events.CourseNameEvent;
import com.bravano.vvportal.multimedia.events.CoverEvent;
import com.bravano.vvportal.multimedia.events.RichUrlEvent;
import com.bravano.vvportal.qr.WebViewHelper;
import com.bravano.vvportal.server.ServerUrls;
import com.bravano.vvportal.util.BookTitleFormatter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultimediaMainFragment extends BaseFragment2 {

    private Unbinder unbinder;

    /**
     * containerWeb is set by the generated binding, while the three views below are looked up by
     * hand in bindViews.
     */
    @BindView(R.id.container_web_multimedia_intro)
    ViewGroup containerWeb;
    private TextView nextTrackView;
    private TextView trackNameView;
    private ImageView coverView;

    private MultimediaActivity activity;
    private NestedScrollWebView2 webView;

    public MultimediaMainFragment() {
    }

    private void bindViews(View rootView) {
        trackNameView = (TextView) rootView.findViewById(R.id.tv_multimedia_track_name);
        nextTrackView = (TextView) rootView.findViewById(R.id.tv_multimedia_next_track);
        coverView = (ImageView) rootView.findViewById(R.id.iv_multimedia_cover);
    }

    public static MultimediaMainFragment newInstance(boolean showNotes) {
        Bundle args = new Bundle();
        args.putBoolean("1", showNotes);
        MultimediaMainFragment fragment = new MultimediaMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initArgs(Bundle savedInstanceState) {
    }

    private void setupWebView() {
        // The WebView is built in code and added with full width and wrapped height, so its height
        // follows the loaded page.
        webView = new NestedScrollWebView2(getActivity());

        webView.setVerticalScrollBarEnabled(false);
        containerWeb.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WebViewHelper.initWebView(webView);
    }

    private void openUrl(final String url) {
        // A fresh WebViewClient replaces any previous one before each load, which keeps followed
        // links loading in this WebView instead of leaving for another app.
        webView.setWebViewClient(new WebViewClient() {
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onContextAttached(Context context) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (MultimediaActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments().getBoolean("1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_multimedia_main, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initArgs(savedInstanceState);
        bindViews(rootView);

        setupWebView();

        // Registering before the two activity calls lets events posted during refreshMainView
        // reach this fragment.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        activity.onMainViewCreated();
        activity.refreshMainView();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCourseName(CourseNameEvent event) {
        String courseName = event.courseName;
        String trackName = event.trackName;
        String nextTrackName = event.nextTrackName;

        // TextUtils.isEmpty treats null and empty alike, both giving the fixed sts_17004 text; a
        // name such as Lesson 3 is instead formatted into sts_17010.
        if (TextUtils.isEmpty(nextTrackName)) {
            BookTitleFormatter.setText(nextTrackView, getString(R.string.sts_17004));
        } else {
            String next = String.format(getString(R.string.sts_17010), nextTrackName);

            BookTitleFormatter.setText(nextTrackView, next);
        }

        BookTitleFormatter.setText(trackNameView, trackName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeCover(CoverEvent event) {
        Bitmap bitmap = event.cover;
        // A null cover resets the image to bg_course_multimedia rather than keeping the previous
        // lesson's picture.
        if (bitmap != null) {
            if (coverView != null)
                coverView.setImageBitmap(bitmap);
        } else {
            if (coverView != null)
                coverView.setImageResource(R.mipmap.bg_course_multimedia);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRichUrl(RichUrlEvent event) {
        MediaItem lesson = event.lesson;
        activity.onRichUrlChanged();
        if (MediaItem.isTextShown(lesson.showText)) {
            // For a lesson with id 42 the URL ends in ?lessonId=42 after the fixed rich-text path
            // on the API server.
            containerWeb.setVisibility(View.VISIBLE);
            // on the API server, in the scheme useHttps names (appConfig.baseUrl keeps the scheme of the app's start)
            openUrl(ServerUrls.getApiUrl() + "/app/sv/lessonRichText/1475918356"
                    + "?lessonId=" + lesson.id);
        } else {
            // GONE frees the container's space in the layout; the web view keeps whatever page it
            // last loaded.
            containerWeb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register in onCreateView, so a recreated view can
        // register again without EventBus rejecting a duplicate registration.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
