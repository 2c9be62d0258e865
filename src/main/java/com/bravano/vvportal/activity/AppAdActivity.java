/*
 * Shows a launch ad passed in the "KEY_DATA" intent extra. initViews inflates the layout and reads
 * the extra. loadAdImage then sets up the logo and loads the background with Glide, and only a
 * successful background load arms the ad click and starts the countdown. The countdown reaching 0,
 * the skip area, a click on an ad with a link, a failed load and missing data each end in
 * finishAd, which clears adShowing and finishes the activity. Back is ignored, and
 * onConfigurationChanged re-runs initViews, so the layout is re-inflated and the countdown starts
 * over.
 */
package com.bravano.vvportal.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.link.LinkAction;
import com.bravano.vvportal.util.ClickUtils;

/**
 * 启动页广告
 */
public class AppAdActivity extends BaseActivity {
    // region View声明
    TextView skipButton;
    View skipClickArea;
    View defaultLogoGroup;
    View logoGroup;
    ImageView logoImage;
    ImageView backgroundImage;
    ImageView defaultLogoImage;
    ImageView welcomeImage;
    // endregion

    private AppInfoRespBean.AppAdInfo adInfo;
    private ValueAnimator countdownAnimator;

    /**
     * Counts from adInfo.duration down to 0 over that many seconds with a linear interpolator, so
     * for a duration of 5 the animator runs 5000 ms. The skip button and its click area are shown
     * only when the animation starts, and only if the ad is skippable; otherwise both are set to
     * GONE.
     */
    private void startCountdown() {
        int duration = (int) adInfo.duration;
        countdownAnimator = ValueAnimator.ofInt(duration, 0);
        countdownAnimator.addUpdateListener(this::updateCountdownText);
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                int visibility = adInfo.isSkippable() ? View.VISIBLE : View.GONE;
                skipButton.setVisibility(visibility);
                skipClickArea.setVisibility(visibility);
            }
        });
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(duration * 1000L).start();
    }

    private void cancelCountdown() {
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
        }
    }

    private void closeAd() {
        adShowing = false;
        finish();
    }

    /**
     * Cancels any running countdown first, because after a configuration change the old animator
     * would otherwise keep writing to the replaced skip button and could close the ad on its own
     * schedule.
     */
    private void initViews() {
        cancelCountdown();
        setContentView(R.layout.fragment_app_ad);
        skipButton = findViewById(R.id.btn_ad_skip);
        skipClickArea = findViewById(R.id.btn_ad_skip_click);
        defaultLogoGroup = findViewById(R.id.group_ad_logo_def);
        logoGroup = findViewById(R.id.group_ad_logo);
        logoImage = findViewById(R.id.iv_ad_logo);
        backgroundImage = findViewById(R.id.iv_ad_bg);
        defaultLogoImage = findViewById(R.id.iv_ad_logo_def);
        welcomeImage = findViewById(R.id.iv_wel);

        // May be null; loadAdImage then closes the ad.
        adInfo = (AppInfoRespBean.AppAdInfo) getIntent().getSerializableExtra("KEY_DATA");

        skipClickArea.setOnClickListener(this::onSkipClicked);
        ClickUtils.showWelcomeImage(welcomeImage);

        loadAdImage();
    }

    private void showAdContent() {
        backgroundImage.setOnClickListener(this::onAdClicked);
        startCountdown();
    }

    /**
     * Runs on every animation frame, so the same number is often set again. A countdown left alone
     * closes the ad through the check for 0.
     */
    private void updateCountdownText(ValueAnimator animation) {
        int current = (Integer) animation.getAnimatedValue();
        skipButton.setText(getString(R.string.ad_skip_timer, current));
        if (current == 0) {
            // 倒计时结束
            finishAd();
        }
    }

    private void onSkipClicked(View v) {
        finishAd();
    }

    /**
     * Ignores the click when the ad has no link, when ClickUtils reports a fast repeat click, or
     * when the link text is empty. Otherwise it stores a LinkAction on BaseApplication.instance
     * for code outside this activity and closes the ad.
     */
    private void onAdClicked(View v) {
        if (!adInfo.hasLink()) {
            return;
        }

        if (ClickUtils.isFastClick() || TextUtils.isEmpty(adInfo.link)) {
            return;
        }

        String scheme = getString(R.string.app_scheme);
        if (adInfo.link.startsWith(scheme)
                || adInfo.link.startsWith("http://")
                || adInfo.link.startsWith("https://")) {
            BaseApplication.instance.linkAction = new LinkAction(true, adInfo.link);
        } else {
            BaseApplication.instance.linkAction = new LinkAction(false, adInfo.link);
        }

        finishAd();
    }

    private void loadAdImage() {
        // without ad data there is nothing to count down, and Back is blocked: the ad closes
        if (adInfo == null) {
            finishAd();
        } else {
            // With a logo, the remote image is used when logoUrl is set; otherwise the default
            // group with the launcher icon is shown. Without a logo, the whole logo group is
            // hidden.
            if (adInfo.hasLogo()) {
                if (!TextUtils.isEmpty(adInfo.logoUrl)) {
                    // 显示logo
                    String logoUrl = ImageLoader2.resolveUrl(adInfo.logoUrl);
                    ImageLoader.with(this).load(logoUrl).into(logoImage);
                    defaultLogoGroup.setVisibility(View.GONE);
                    logoImage.setVisibility(View.VISIBLE);
                } else {
                    logoImage.setVisibility(View.GONE);
                    defaultLogoGroup.setVisibility(View.VISIBLE);
                    defaultLogoImage.setImageResource(R.mipmap.ic_launcher);
                }
                logoGroup.setVisibility(View.VISIBLE);
            } else {
                logoGroup.setVisibility(View.GONE);
            }
            String backgroundUrl = ImageLoader2.resolveUrl(ImageLoader2.buildUrl(adInfo));
            // Both callbacks return false, which lets Glide go on with its own handling of the
            // target. A failed load closes the ad at once, so no countdown ever starts. A ready
            // image hides the welcome image and only then arms the click handler and the
            // countdown.
            ImageLoader.with(this).load(backgroundUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    finishAd();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    welcomeImage.setVisibility(View.GONE);
                    showAdContent();
                    return false;
                }
            }).into(backgroundImage);
        }
    }

    public void finishAd() {
        closeAd();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClickUtils.setupWindow(this);
        initViews();
    }

    /**
     * Stops the countdown so its update listener cannot set text or call finishAd after
     * destruction. It also clears adShowing for exits that did not pass through closeAd.
     */
    @Override
    public void onDestroy() {
        cancelCountdown();
        adShowing = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 广告禁止返回键关闭
    }
}
