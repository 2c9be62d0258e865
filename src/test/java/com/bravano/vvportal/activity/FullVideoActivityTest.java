package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravano.vvportal.customview.EmptyControlVideo;
import com.bravano.vvportal.player.VideoPlayerHelper;
import com.bravano.vvportal.qr.VideoHelper;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.touchv.aGM4nb2.R;

/** The full-screen video page: it plays the address it is opened with and hands its place back. */
@RunWith(RobolectricTestRunner.class)
public class FullVideoActivityTest {

    @Test
    public void theFullScreenVideoPlaysItsUrlAndBackHandsThePositionToThePagePlayer() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FullVideoActivity.start(page, null, "http://127.0.0.1/video/lesson.mp4");
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<FullVideoActivity> controller = Robolectric.buildActivity(FullVideoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EmptyControlVideo player = controller.get().findViewById(R.id.player_video_ad_full);
        assertEquals("http://127.0.0.1/video/lesson.mp4", player.getUrl());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertTrue(player.isIfCurrentIsFullscreen());

        player.seekTo(42_000);
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(VideoPlayerHelper.hasSavedVideo());

        // the page's player takes the video over where the full screen left it
        EmptyControlVideo pagePlayer = new EmptyControlVideo(page);
        VideoHelper.setupVideoPlayer("http://127.0.0.1/video/lesson.mp4", "page", pagePlayer, new GSYSampleCallBack());
        assertEquals(42_000, pagePlayer.getCurrentPositionWhenPlaying());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, pagePlayer.getCurrentState());
        assertFalse(VideoPlayerHelper.hasSavedVideo());
    }
}
