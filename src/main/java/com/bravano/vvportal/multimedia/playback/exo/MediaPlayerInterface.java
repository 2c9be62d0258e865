package com.bravano.vvportal.multimedia.playback.exo;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

/**
 * The player the multimedia service drives: prepared for one address, then started, paused,
 * sought and released. ExoPlayerWrapper is the one implementation.
 */
public interface MediaPlayerInterface {
    boolean isValid();

    boolean isPlaying();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int ms);

    void start();

    void setDisplay(Surface holder);

    /** Reapplies the saved playback speed. */
    void applyVolume();

    void release();

    void setVolume(float left, float right);

    /**
     * MultimediaService starts playback only in its onPrepared callback, not right after this
     * call.
     */
    void prepareAsync();

    /**
     * MultimediaService passes isHls from the url and always gives false for anchorSound.
     */
    void prepare(Context context, Uri uri, boolean isHls, boolean anchorSound);

    boolean isPrepared();
}
