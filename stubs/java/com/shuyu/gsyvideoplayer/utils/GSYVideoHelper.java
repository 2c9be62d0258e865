package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoHelper (the library is not served by the registry): it
 * keeps the player and the container a full-screen player is shown in.
 */
public class GSYVideoHelper {
    private final Context context;
    private final GSYBaseVideoPlayer player;
    private ViewGroup fullViewContainer;

    public GSYVideoHelper(Context context, GSYBaseVideoPlayer player) {
        this.context = context;
        this.player = player;
    }

    public void setFullViewContainer(ViewGroup fullViewContainer) {
        this.fullViewContainer = fullViewContainer;
    }
}
