/*
 * Keeps one player's saved state in static fields so playback can be handed from one
 * EmptyControlVideo view to another. saveVideo records the state and the source view, and
 * restoreVideo applies that state to a new view. finishPlayback or clearState drop what was saved.
 */
package com.bravano.vvportal.player;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.bravano.vvportal.customview.EmptyControlVideo;

public class VideoPlayerHelper {
    private static EmptyControlVideo savedVideo;
    private static GSYMediaPlayerListener savedListener;

    public static void clearState() {
        savedVideo = null;
        savedListener = null;
    }

    public static void finishPlayback() {
        if (savedListener != null) savedListener.onAutoCompletion();
        savedListener = null;
        savedVideo = null;
    }

    public static void saveVideo(EmptyControlVideo video) {
        // The view itself is kept as the listener so finishPlayback can notify it of completion.
        savedVideo = video.saveState();
        savedListener = video;
    }

    public static boolean hasSavedVideo() {
        return savedVideo != null;
    }

    /**
     * Applies whatever was last saved, which is null after clearState or finishPlayback, so
     * hasSavedVideo is the check for this call.
     */
    public static void restoreVideo(EmptyControlVideo video) {
        video.restoreState(savedVideo);
    }

    public static void setupSwitch(EmptyControlVideo video, String videoUrl, boolean useCache, String title) {
        video.getTitleTextView().setVisibility(View.GONE);
        video.setAutoFullWithSize(true);
        video.setReleaseWhenLossAudio(true);
        video.setShowFullAnimation(false);
        video.setIsTouchWiget(false);
        video.setSwitchUrl(videoUrl);
        video.setSwitchCache(useCache);
        video.setSwitchTitle(title);
    }
}
