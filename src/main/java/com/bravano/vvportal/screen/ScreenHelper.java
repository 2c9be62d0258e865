/*
 * Screen size and layout helpers read from the application's resources and the display: pixel
 * sizes, aspect ratio, physical diagonal, status bar height and the is_land and is_pad resource
 * flags. The spacing constants are converted from dp to px once, when the class loads, so they
 * reflect the density at that moment.
 */
package com.bravano.vvportal.screen;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bravano.vvportal.BaseApplication;

public class ScreenHelper {

    static {
        SizeUtils.dp2px(5.0f);
    }

    public static final int SPACE_SMALL = SizeUtils.dp2px(10.0f);
    public static final int SPACE_MEDIUM = SizeUtils.dp2px(15.0f);
    public static final int SPACE_LARGE = SizeUtils.dp2px(20.0f);

    static {
        SizeUtils.dp2px(40.0f);
    }

    public static final int SPACE_XLARGE = SizeUtils.dp2px(50.0f);

    public static int getScreenWidth() {
        // Metrics come from the application's resources rather than a particular window;
        // getRealScreenSize reads the display instead.
        return getDisplayMetrics2().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics2().heightPixels;
    }

    // 高度 减掉状态栏高度
    public static int getHeightExcludingStatusBar() {
        return getScreenHeight() - getStatusBarHeight();
    }

    public static DisplayMetrics getDisplayMetrics2() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }

    /**
     * Calls Display.getRealMetrics through reflection; if the lookup or the call fails, the trace
     * is printed and the returned Point stays at 0 by 0.
     */
    public static Point getRealScreenSize(WindowManager wm) {
        Point size = new Point();
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            size.x = metrics.widthPixels;
            size.y = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  size;
    }
    // 屏幕宽高比
    public static float getScreenAspectRatio() {
        int screenH = getScreenHeight();
        int screenW = getScreenWidth();
        // Always the longer side over the shorter, so the result is at least 1 in either
        // orientation. Example: 1080 by 1920 gives 1920 / 1080, about 1.78.
        return screenH > screenW ? (screenH * 1f / screenW) : (screenW * 1f / screenH);
    }

    // 屏幕宽高比 减掉一个值
    public static float getAspectRatioWithOffset(int offset) {
        // The offset comes off the height before the comparison. Example: 1080 by 1920 with offset
        // 120 gives 1800 / 1080, about 1.67.
        int screenH = getScreenHeight() - offset;
        int screenW = getScreenWidth();
        return screenH > screenW ? (screenH * 1f / screenW) : (screenW * 1f / screenH);
    }

    // 屏幕对角英寸
    public static double getScreenDiagonalInches() {
        DisplayMetrics metrics = getDisplayMetrics2();

        // Each side in inches is its pixel count over that axis's dpi, and the diagonal follows
        // Pythagoras: 3 in by 4 in gives 5 in.
        float x = metrics.widthPixels / metrics.xdpi;
        double x2 = Math.pow(x, 2);
        float y = metrics.heightPixels / metrics.ydpi;
        double y2 = Math.pow(y, 2);
        double diagonalInches = Math.sqrt(x2 + y2);

        return diagonalInches;
    }

    public static int getStatusBarHeight() {
        return BarUtils.getStatusBarHeight();
    }


    public static boolean isLandscape() {
        // Both flags come from resource booleans, so they follow the resource qualifiers the
        // system selected rather than a runtime measurement.
        return BaseApplication.instance.getResources().getBoolean(R.bool.is_land);
    }

    public static boolean isPad() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.is_pad);
    }
}
