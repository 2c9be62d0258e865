/*
 * Media lifecycle notifications for preparation, playback start, completion, play state changes
 * and errors; every call except onPlayStart passes the MediaItem.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.multimedia.model.MediaItem;

public interface MediaCallback {
    void onMediaPrepared(MediaItem mi);
    void onPlayStart();
    void onMediaCompleted(MediaItem mi);
    void onMediaStateChanged(boolean isPlaying, MediaItem mi);
    void onMediaError(MediaItem mi);
}
