package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The app's video player: a GSY player without its own control bar, which keeps the address, cache
 * flag and title to play when playback switches to it (VideoPlayerHelper.setupSwitch), and whose
 * state can be saved and taken over by another player (VideoPlayerHelper.saveVideo/restoreVideo).
 */
public class EmptyControlVideo extends GSYBaseVideoPlayer {

    private String switchUrl;
    private boolean switchCache;
    private String switchTitle;

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to a fresh player: normal state, no title bar. */
    public void init() {
        // This runs the player's own setup again on this view, then hides its title.
        init(getContext());
        getTitleTextView().setVisibility(View.GONE);
    }

    public void prepare() {
        prepareVideo();
    }

    /** Plays the switch address: it is set up before playback is taken over. */
    @Override
    public void startPrepare() {
        // The switch fields are set up on every prepare, so they must be set before this runs.
        // Whatever they hold, including null, is passed on as it is.
        setUp(switchUrl, switchCache, switchTitle);
        super.startPrepare();
    }

    public void startPlay() {
        startAfterPrepared();
    }

    /** A copy of this player's address, title, state and position, kept while no view shows it. */
    public EmptyControlVideo saveState() {
        // The copy is a player that no layout shows; only the fields in copyState carry over.
        EmptyControlVideo state = new EmptyControlVideo(getContext());
        copyState(this, state);
        return state;
    }

    /** Takes over a saved state; a null state changes nothing. */
    public void restoreState(EmptyControlVideo state) {
        if (state != null) {
            copyState(state, this);
        }
    }

    /**
     * Only these fields move: the switch and current address, cache flag and title, plus state and
     * position. Anything else the player holds stays behind.
     */
    private static void copyState(EmptyControlVideo from, EmptyControlVideo to) {
        to.switchUrl = from.switchUrl;
        to.switchCache = from.switchCache;
        to.switchTitle = from.switchTitle;
        to.mUrl = from.mUrl;
        to.mCache = from.mCache;
        to.mTitle = from.mTitle;
        // State and position are assigned directly, without seeking or starting playback.
        to.mCurrentState = from.mCurrentState;
        to.mCurrentPosition = from.mCurrentPosition;
    }

    public String getSwitchUrl() {
        return switchUrl;
    }

    public void setSwitchUrl(String switchUrl) {
        this.switchUrl = switchUrl;
    }

    public void setSwitchCache(boolean switchCache) {
        this.switchCache = switchCache;
    }

    public String getSwitchTitle() {
        return switchTitle;
    }

    public void setSwitchTitle(String switchTitle) {
        this.switchTitle = switchTitle;
    }
}
