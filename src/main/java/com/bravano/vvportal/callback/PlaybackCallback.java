/*
 * Two argument-free notifications marking when playback starts and when it ends.
 */
package com.bravano.vvportal.callback;

public interface PlaybackCallback {
    void onPlayStarted();
    void onPlayEnded();
}
