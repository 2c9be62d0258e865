package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's OrientationUtils (the library is not served by the registry): it
 * turns the activity to landscape and back on request; it does not follow the device sensor.
 */
public class OrientationUtils {
    private Activity activity;
    private final GSYBaseVideoPlayer player;
    private int isLand;
    private boolean enable = true;
    private boolean onlyRotateLand;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /** 0 in portrait, 1 in landscape. */
    public int getIsLand() {
        return isLand;
    }

    /** Turns to landscape, or back to portrait when already landscape. */
    public void resolveByClick() {
        if (activity == null) {
            return;
        }
        if (isLand == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLand = 1;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLand = 0;
        }
    }

    /** Turns back to portrait; the delay (ms) to wait for the turn, 0 when already portrait. */
    public int backToProtVideo() {
        if (isLand > 0 && activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLand = 0;
            return 500;
        }
        return 0;
    }

    public void setEnable(boolean enable) {
        // Only kept here, while GSYVideoPlayer's switches its sensor listener on or off.
        this.enable = enable;
    }

    public void setOnlyRotateLand(boolean onlyRotateLand) {
        this.onlyRotateLand = onlyRotateLand;
    }

    public void releaseListener() {
        activity = null;
    }
}
