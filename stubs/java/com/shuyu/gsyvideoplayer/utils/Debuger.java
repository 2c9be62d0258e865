package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/** Stand-in for GSYVideoPlayer's Debuger (the library is not served by the registry): its log line. */
public class Debuger {
    public static void printfLog(String log) {
        // Always logs, while GSYVideoPlayer's logs only once debugging is enabled.
        Log.i("GSYVideoPlayer", log);
    }
}
