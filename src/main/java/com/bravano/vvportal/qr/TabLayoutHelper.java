/*
 * Sizes the tabs of the two flyco sliding tab layouts and sets elevation and rounded-corner
 * clipping on views, converting between dp and pixels with display metrics. The three width
 * methods share one rule: above three tabs a fixed 85 is used, otherwise the screen width is split
 * and divided by density.
 */
package com.bravano.vvportal.qr;

import android.graphics.Outline;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.flyco.tablayout.SlidingScaleTabLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.vvportal.screen.ScreenHelper;

public class TabLayoutHelper {

    public static void setScaleTabWidth(int tabsCount, SlidingScaleTabLayout tabLayout) {
        int tabWidth = 0;
        if (tabsCount > 3) {
            tabWidth = 85;
        } else {
            // One slot more than the tab count is divided out: a 1080 px screen at density 3 with
            // 2 tabs gives 1080 / 3 / 3 = 120.
            tabWidth = (int) (ScreenHelper.getScreenWidth() / (tabsCount + 1) / ScreenHelper.getDisplayMetrics2().density);
        }
        tabLayout.setTabWidth(tabWidth);
    }

    public static void setTabWidth(int tabsCount, SlidingTabLayout tabLayout) {
        int tabWidth = 0;
        if (tabsCount > 3) {
            tabWidth = 85;
        } else {
            tabWidth = (int) (ScreenHelper.getScreenWidth() / (tabsCount + 1) / ScreenHelper.getDisplayMetrics2().density);
        }
        tabLayout.setTabWidth(tabWidth);
    }

    public static void setTabWidthEven(int tabsCount, SlidingTabLayout tabLayout) {
        int tabWidth = 0;
        if (tabsCount > 3) {
            tabWidth = 85;
        } else {
            // Splits the screen exactly by tab count, so the same 2 tabs get 1080 / 2 / 3 = 180.
            tabWidth = (int) (ScreenHelper.getScreenWidth() / tabsCount / ScreenHelper.getDisplayMetrics2().density);
        }
        tabLayout.setTabWidth(tabWidth);
    }

    public static void setElevationSmall(View view) {
        setElevationDp(view, 3);
    }

    public static void setElevationDp(View view, int dp) {
        // applyDimension scales dp by density, so 3 dp at density 2 becomes 6 px of elevation.
        androidx.core.view.ViewCompat.setElevation(view, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                ScreenHelper.getDisplayMetrics2()));
    }

    public static void setElevationLarge(View view) {
        setElevationDp(view, 5);
    }

    /** Rounds the view's corners (radius in dp) by clipping it to a rounded outline. */
    public static void applyRoundCorner(View view, int radiusDp) {
        final float radius = radiusDp * view.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping, the outline only shapes the shadow and content still draws square
        // corners.
        view.setClipToOutline(true);
    }
}
