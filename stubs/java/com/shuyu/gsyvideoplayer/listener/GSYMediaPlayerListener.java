package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's GSYMediaPlayerListener (the library is not served by the
 * registry): what the manager tells the player that holds playback.
 */
public interface GSYMediaPlayerListener {
    void onCompletion();

    void onAutoCompletion();

    void onBackFullscreen();
}
