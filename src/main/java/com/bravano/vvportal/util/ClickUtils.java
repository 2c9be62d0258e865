package com.bravano.vvportal.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.KeyboardUtils;

/** Small view and window helpers used by click handlers and screens. */
public final class ClickUtils {

    private static final long FAST_CLICK_MS = 500;
    /**
     * Shared by all callers, so a tap on one button blocks a tap on another within 500 ms.
     */
    private static long lastClickTime;

    private ClickUtils() {
    }

    /** True when called again within 500 ms of the last accepted click; the caller then ignores it. */
    public static boolean isFastClick() {
        // elapsedRealtime ignores wall-clock changes, so changing the clock does not shift the
        // window.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        // Only accepted clicks reset the time; a burst of rejected taps does not extend the block.
        lastClickTime = now;
        return false;
    }

    /** A "#RRGGBB" or "#AARRGGBB" colour; an empty or malformed value gives 0 (transparent). */
    public static int parseColor(String hex) {
        try {
            return Color.parseColor(hex);
        } catch (Exception e) {
            // Color.parseColor throws on null or malformed input; any exception ends here.
            return Color.TRANSPARENT;
        }
    }

    /**
     * The view's top-left corner on screen into location; in multi-window mode it is taken
     * relative to the activity's window.
     */
    public static void getViewLocation(View view, int[] location, Context context) {
        view.getLocationOnScreen(location);
        // isInMultiWindowMode exists only from API 24 (N), hence the version check.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && ((Activity) context).isInMultiWindowMode()) {
            int[] window = new int[2];
            ((Activity) context).getWindow().getDecorView().getLocationOnScreen(window);
            // A view at screen y 900 in a window starting at y 800 gives 100.
            location[0] -= window[0];
            location[1] -= window[1];
        }
    }

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    /** Full-screen window, for the start-up ad. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Shows the app's own image while the ad image loads. */
    public static void showWelcomeImage(ImageView imageView) {
        Context context = imageView.getContext();
        // The app's own launcher icon, taken from the package, so no separate image is needed.
        imageView.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        imageView.setVisibility(View.VISIBLE);
    }
}
