/*
 * Wraps GSYVideoPlayer setup: a shared option builder, a video URL built from the configured base
 * URL, starting an EmptyControlVideo through VideoPlayerHelper, and tearing playback down.
 * postRefreshEvent broadcasts a StopVideoEvent on the default EventBus.
 */
package com.bravano.vvportal.qr;

import cn.touchv.aGM4nb2.R;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.EmptyControlVideo;
import com.bravano.vvportal.event.StopVideoEvent;
import com.bravano.vvportal.player.VideoPlayerHelper;

public class VideoHelper {

    /*
     * 创建视频播放配置
     */
    public static GSYVideoOptionBuilder createVideoBuilder() {
        return new GSYVideoOptionBuilder()
                .setDismissControlTime(5000)
                .setCacheWithPlay(true);
    }

    public static String buildVideoUrl(String fileName, String remoteFilesUrl, String sectionChannelIdEnc, String remoteFilesId) {
        // Plain concatenation giving
        // baseUrl/files/{remoteFilesUrl}/video/channel/{sectionChannelIdEnc}/{remoteFilesId}/{fileName};
        // a null argument is inserted as the text null.
        return BaseApplication.instance.appConfig.baseUrl + "/files/" + remoteFilesUrl + "/video/channel/" + sectionChannelIdEnc + "/" + remoteFilesId + "/" + fileName;
    }

    public static void setupVideoPlayer(String url, String pageName, EmptyControlVideo player, VideoAllCallBack listener) {
        VideoPlayerHelper.setupSwitch(player, url, true, "这是title");
        VideoPlayerHelper.restoreVideo(player);
        player.setEnlargeImageRes(R.mipmap.btn_video_ad_fullscreen);
        player.setShrinkImageRes(R.mipmap.btn_video_ad_fullscreen);
        // The listener is attached before startPlayLogic, so it is in place when playback begins.
        player.setVideoAllCallBack(listener);
        player.startPlayLogic();
        VideoPlayerHelper.clearState();
    }

    public static void releaseVideo() {
        // The global release runs only when the manager reports a play position of 0 or more;
        // finishPlayback runs either way.
        if (GSYVideoManager.instance().getPlayPosition() >= 0) {
            GSYVideoManager.releaseAllVideos();
        }
        VideoPlayerHelper.finishPlayback();
    }

    public static void postRefreshEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new StopVideoEvent());
    }
}
