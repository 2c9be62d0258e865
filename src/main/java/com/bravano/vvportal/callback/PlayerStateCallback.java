/*
 * Reports player state as a play-when-ready flag, an integer playback state and preparedness, plus
 * a reset notice.
 */
package com.bravano.vvportal.callback;

public interface PlayerStateCallback {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState, boolean isPrepared);
    void onPlayerReset();
}
