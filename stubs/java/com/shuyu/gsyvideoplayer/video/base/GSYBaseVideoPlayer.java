/*
 * Each player keeps its state and position in its own fields, and the shared GSYVideoManager
 * records which player holds playback, so setting up, starting, pausing and completing change only
 * those fields.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Stand-in for GSYVideoPlayer's player view (GSYVideoView / GSYBaseVideoPlayer; the library is not
 * served by the registry). A plain FrameLayout with the title, back and full-screen buttons the app
 * reaches, the address it plays, its play state and position, and the hand-over of playback through
 * GSYVideoManager. No media is decoded: preparing is done at once and the position moves only by
 * seekTo.
 */
public class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected long mCurrentPosition;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected boolean mIfCurrentIsFullscreen;
    protected VideoAllCallBack mVideoAllCallBack;

    private int enlargeImageRes;
    private int shrinkImageRes;
    private boolean autoFullWithSize;
    private boolean releaseWhenLossAudio;
    private boolean showFullAnimation;
    private boolean isTouchWiget;
    private ImageView fullscreenButton;
    private ImageView backButton;
    private TextView titleTextView;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Adds the title, back and full-screen buttons once and puts the player in its normal state. */
    protected void init(Context context) {
        if (titleTextView == null) {
            titleTextView = new TextView(context);
            addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            backButton = new ImageView(context);
            addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            fullscreenButton = new ImageView(context);
            addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        titleTextView.setText(title);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
        startAfterPrepared();
    }

    protected void prepareVideo() {
        startPrepare();
    }

    /** Takes playback over: the player that held it becomes the manager's last listener. */
    protected void startPrepare() {
        GSYVideoManager manager = getGSYVideoManager();
        if (manager.listener() != null && manager.listener() != this) {
            manager.setLastListener(manager.listener());
        }
        manager.setListener(this);
        mCurrentState = CURRENT_STATE_PREPAREING;
    }

    public void startAfterPrepared() {
        mCurrentState = CURRENT_STATE_PLAYING;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mCurrentState = CURRENT_STATE_PAUSE;
        }
    }

    /**
     * The seek flag is ignored and the position stays as it is, unlike the library, which seeks
     * back to the saved position when the flag is true.
     */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            mCurrentState = CURRENT_STATE_PLAYING;
        }
    }

    public void seekTo(long position) {
        mCurrentPosition = position;
    }

    public long getCurrentPositionWhenPlaying() {
        return mCurrentPosition;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Always this player, unlike the library, which returns the full-screen or small-window player
     * while one is shown.
     */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    @Override
    public void onCompletion() {
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    @Override
    public void onAutoCompletion() {
        mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /** Playback came back from a full-screen player: this player holds it again. */
    @Override
    public void onBackFullscreen() {
        mCurrentState = getGSYVideoManager().getLastState();
        mIfCurrentIsFullscreen = false;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public View getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public int getEnlargeImageRes() {
        return enlargeImageRes;
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
    }

    public int getShrinkImageRes() {
        return shrinkImageRes;
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
    }

    /**
     * This setter and the three below only store a value that nothing here reads; in the library
     * they change full-screen sizing, release on audio focus loss, the full-screen animation and
     * touch gestures.
     */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
    }
}
