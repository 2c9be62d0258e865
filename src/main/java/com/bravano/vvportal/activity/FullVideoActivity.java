/*
 * Plays the video from the "url" intent extra full screen in an EmptyControlVideo. onCreate
 * prepares the player and registers a GSYSampleCallBack. setupFullscreen then moves the player out
 * of its layout parent into rootContainer, and startPlayback is posted to begin playback
 * afterwards. The fullscreen button, the back button and the end of playback each lead to
 * onBackPressed, which schedules exitFullscreen to put the player back once the rotation to
 * portrait has had time to run. onDestroy either releases all videos or, after a back-button exit,
 * saves the player state and hands the shared GSYVideoManager back to its previous listener.
 */
package com.bravano.vvportal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.TransitionManager;

import cn.touchv.aGM4nb2.R;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoHelper;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.bravano.vvportal.customview.EmptyControlVideo;
import com.bravano.vvportal.player.VideoPlayerHelper;
import com.bravano.vvportal.util.ClickUtils;

public class FullVideoActivity extends AppCompatActivity {

    private EmptyControlVideo videoPlayer;

    //旋转工具
    private OrientationUtils orientationUtils;
    //是否全屏
    private boolean inFullscreen;
    //是否旋转
    private boolean autoRotate = true;
    //最上层父布局的布局参数，保存以便全屏切换
    private ViewGroup.LayoutParams originalLayoutParams;
    //传入的父布局ViewGroup
    private ViewGroup originalParent;
    /**
     * location and size are filled by calculateLocation with the original parent's position on
     * screen and its width and height.
     */
    private int[] location;
    private int[] size;
    /**
     * Together with a FrameLayout root, this selects the animated addVideoToLayout path in
     * setupFullscreen.
     */
    private boolean useFrameLayout = false;
    private boolean hideStatusBar = true;
    private boolean hideActionBar = true;
    private boolean hideNavKey = true;
    /**
     * Decor view flags captured before the navigation keys are hidden; exitFullscreen passes them
     * back to showNavKey.
     */
    private int systemUiVisibility;
    /**
     * Created with the activity on the main thread, so every delayed Runnable in this class runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private GSYVideoHelper videoHelper;
    private ViewGroup rootContainer;
    private GSYSampleCallBack videoListener;
    /**
     * Set only in onBackPressed, just before the default back handling. onPause and onDestroy use
     * it to tell the back-button exit apart from any other teardown.
     */
    private boolean finishing;

    private boolean isFullscreenEnabled() {
        return true;
    }

    private void onFullscreenButtonClick(View v) {
        onBackPressed();
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void startPlayback() {
        videoPlayer.startPrepare();
        videoPlayer.startPlay();
    }

    /**
     * After delayMillis, a click-style rotation is requested unless getIsLand already reports 1.
     * The player is flagged fullscreen and onEnterFullscreen fires immediately, before that
     * rotation.
     */
    private void enterFullscreen(int delayMillis) {
        if (isFullscreenEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orientationUtils.getIsLand() != 1) {
                        //直接横屏
                        orientationUtils.resolveByClick();
                    }
                }
            }, delayMillis);
        }
        videoPlayer.setIfCurrentIsFullscreen(true);
        if (videoListener != null) {
            Debuger.printfLog("onEnterFullscreen");
            videoListener.onEnterFullscreen(videoPlayer.getSwitchUrl(),
                    videoPlayer.getSwitchTitle(), videoPlayer);
        }
    }

    private void addVideoToRoot() {
        rootContainer.setBackgroundColor(Color.BLACK);
        rootContainer.addView(videoPlayer);
        enterFullscreen(50);
    }

    /**
     * Places the player in a black FrameLayout at its old position and size. After 300 ms a
     * transition grows it to full screen, and enterFullscreen(600) delays the rotation further so
     * that it follows the growth.
     */
    private void addVideoToLayout() {
        location = new int[2];
        size = new int[2];
        calculateLocation(this, hideStatusBar, hideActionBar);
        FrameLayout.LayoutParams layoutParamsBg =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParamsVideo = new FrameLayout.LayoutParams(size[0], size[1]);
        layoutParamsVideo.setMargins(location[0], location[1], 0, 0);
        frameLayout.addView(videoPlayer, layoutParamsVideo);

        rootContainer.addView(frameLayout, layoutParamsBg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //使用transition实现过渡动画，实现全屏和非全屏的播放效果
                TransitionManager.beginDelayedTransition(rootContainer);
                fillScreen(videoPlayer);
                enterFullscreen(600);
            }
        }, 300);
    }

    /**
     * Casts to FrameLayout params, which holds while the player sits in the FrameLayout built by
     * addVideoToLayout. Params of any other type would throw ClassCastException.
     */
    private void fillScreen(GSYBaseVideoPlayer videoPlayer) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        videoPlayer.setLayoutParams(layoutParams);
        videoPlayer.setIfCurrentIsFullscreen(true);
    }

    /**
     * The system UI flags are saved and the bars hidden first. The player's parent and layout
     * params are then recorded before it is removed, because exitFullscreen re-adds it with
     * exactly these. The OrientationUtils from onCreate is replaced by a new one for the same
     * player, limited to landscape rotation.
     */
    private void setupFullscreen() {
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        //隐藏actionbar和statusbar
        CommonUtil.hideSupportActionBar(this, hideActionBar, hideStatusBar);
        //隐藏虚拟按键
        if (hideNavKey) CommonUtil.hideNavKey(this);
        //得到当前的父布局
        final ViewGroup viewGroup = (ViewGroup) (videoPlayer.getParent());
        originalLayoutParams = videoPlayer.getLayoutParams();//保存原始layoutparams数据
        if (viewGroup != null) {
            originalParent = viewGroup;//保存原始ViewGroup
            viewGroup.removeView(videoPlayer);//移除视图对象
        }
        videoPlayer.setIfCurrentIsFullscreen(true);//设置全屏
        videoPlayer.getFullscreenButton().setImageResource(videoPlayer.getShrinkImageRes());//切换成退出全屏的按键

        orientationUtils = new OrientationUtils(this, videoPlayer);//初始化方向
        orientationUtils.setEnable(autoRotate);//设置是否允许旋转
        orientationUtils.setOnlyRotateLand(true);
        if (useFrameLayout && rootContainer instanceof FrameLayout) {
            addVideoToLayout();
        } else {
            addVideoToRoot();
        }
    }

    /**
     * The value returned by backToProtVideo is the wait before restoring. The Runnable empties the
     * root, detaches the player, turns rotation off and re-adds the player to originalParent with
     * the saved params. It then swaps the button icon, fires onQuitFullscreen and shows the system
     * bars again with the saved flags.
     */
    private void exitFullscreen() {
        int delay = orientationUtils.backToProtVideo();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inFullscreen = false;
                rootContainer.removeAllViews();
                if (videoPlayer.getParent() != null) {
                    ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                }
                orientationUtils.setEnable(false);//关闭转屏
                videoPlayer.setIfCurrentIsFullscreen(false);
                rootContainer.setBackgroundColor(Color.TRANSPARENT);
                originalParent.addView(videoPlayer, originalLayoutParams);
                videoPlayer.getFullscreenButton().setImageResource(videoPlayer.getEnlargeImageRes());//切换成进入全屏的按键
                videoPlayer.setIfCurrentIsFullscreen(false);//恢复原始状态
                if (videoListener != null) {
                    Debuger.printfLog("onQuitFullscreen");
                    videoListener.onQuitFullscreen(
                            videoPlayer.getSwitchUrl(), videoPlayer.getSwitchTitle(), videoPlayer);
                }
                if (hideNavKey) CommonUtil.showNavKey(FullVideoActivity.this, systemUiVisibility);
                CommonUtil.showSupportActionBar(FullVideoActivity.this, hideActionBar, hideStatusBar);
            }
        }, delay);
    }

    /**
     * Hiding a bar moves content up by its height. For example, a parent at y = 400 with a 60 px
     * status bar and a 150 px action bar, both hidden, gives location[1] = 400 - 60 - 150 = 190.
     * size takes the parent's current width and height, so the parent must already be laid out.
     */
    private void calculateLocation(Context context, boolean hideStatusBar, boolean hideActionBar) {
        //获取到是在屏幕中的绝对位置
        ClickUtils.getViewLocation(originalParent, location, this);
        int top = CommonUtil.getStatusBarHeight(context);
        int actionBar = CommonUtil.getActionBarHeight((Activity) context);
        if (hideStatusBar) {
            location[1] -= top;
        }
        if (hideActionBar) {
            location[1] -= actionBar;
        }
        size[0] = originalParent.getWidth();
        size[1] = originalParent.getHeight();
    }

    /**
     * coverView is not used; the video URL goes as the "url" intent extra.
     */
    public static void start(Activity activity, View coverView, String url) {
        Intent intent = new Intent(activity, FullVideoActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * exitFullscreen only posts its restore, so the code below runs first. When
     * GSYVideoManager.backFromWindowFull handles the press, the activity stays open. Otherwise
     * finishing is set before super.onBackPressed, and onPause and onDestroy read it.
     */
    @Override
    public void onBackPressed() {
        exitFullscreen();
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        finishing = true;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video);

        rootContainer = findViewById(R.id.root_container);
        videoPlayer = findViewById(R.id.player_video_ad_full);

        videoPlayer.init();

        orientationUtils = new OrientationUtils(this, videoPlayer);
        //设置不自动横竖屏
        orientationUtils.setEnable(false);

        videoHelper = new GSYVideoHelper(this, videoPlayer);
        videoHelper.setFullViewContainer(rootContainer);

        VideoPlayerHelper.setupSwitch(videoPlayer, getIntent().getStringExtra("url"), true, "这是title");

        VideoPlayerHelper.restoreVideo(videoPlayer);

        // Enlarge and shrink use the same icon resource, so the fullscreen button looks the same
        // in both states.
        videoPlayer.setEnlargeImageRes(R.mipmap.btn_multimedia_video_zoom_out);
        videoPlayer.setShrinkImageRes(R.mipmap.btn_multimedia_video_zoom_out);
        videoPlayer.setIsTouchWiget(true);

        // onAutoComplete leaves through onBackPressed when playback ends. onPrepared turns on
        // landscape-only rotation once the media is ready, after it was disabled above.
        videoListener = new GSYSampleCallBack() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                onBackPressed();
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                orientationUtils.setEnable(autoRotate);
                orientationUtils.setOnlyRotateLand(true);
            }
        };
        videoPlayer.setVideoAllCallBack(videoListener);

        videoPlayer.getFullscreenButton().setOnClickListener(this::onFullscreenButtonClick);

        videoPlayer.getBackButton().setOnClickListener(this::onBackButtonClick);

        videoPlayer.prepare();

        setupFullscreen();

        // Posted so that startPrepare and startPlay run after onCreate returns, once
        // setupFullscreen has placed the player in rootContainer.
        videoPlayer.post(this::startPlayback);
    }

    /**
     * Without finishing, every video is released, the previous listener gets the manager back and
     * the helper state is cleared. After the back-button exit, the state is saved through
     * VideoPlayerHelper. The listener, last state and last listener are then handed back, and the
     * previous listener is told through onBackFullscreen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!finishing) {
            GSYVideoManager.releaseAllVideos();
        }

        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }

        // Read before either branch sets the last listener to null, because both branches pass it
        // back.
        GSYMediaPlayerListener lastListener = videoPlayer.getGSYVideoManager().lastListener();
        if (!finishing) {
            videoPlayer.getGSYVideoManager().setListener(lastListener);
            videoPlayer.getGSYVideoManager().setLastListener(null);

            //退出播放界面时，将listener给还回去，不干扰后面的VideoPlayer播放正常回调
            VideoPlayerHelper.clearState();
        } else {
            //设置播放状态
            VideoPlayerHelper.saveVideo(videoPlayer);

            //移交播放权限
            videoPlayer.getGSYVideoManager().setListener(lastListener);
            videoPlayer.getGSYVideoManager().setLastState(videoPlayer.getCurrentState());
            videoPlayer.getGSYVideoManager().setLastListener(null);

            if (lastListener != null) {
                lastListener.onBackFullscreen();
            }
        }
    }

    /**
     * While finishing, the pause is skipped, so the state saved in onDestroy is not a pause caused
     * by this exit.
     */
    @Override
    protected void onPause() {
        if (!finishing) {
            videoPlayer.getCurrentPlayer().onVideoPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        videoPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
    }
}
