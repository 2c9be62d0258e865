package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the old support library's NestedScrollingParent, which SmartRefreshLayout
 * (io.github.scwang90 refresh-layout-kernel, published for the support library and normally
 * rewritten to androidx by the Android build's jetifier) implements. The support library is left
 * out (its resources clash with androidx): these android.support.v4 stand-ins hand on to androidx.
 */
public interface NestedScrollingParent {
    boolean onStartNestedScroll(View child, View target, int axes);

    void onNestedScrollAccepted(View child, View target, int axes);

    void onStopNestedScroll(View target);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed);

    boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed);

    boolean onNestedPreFling(View target, float velocityX, float velocityY);

    int getNestedScrollAxes();
}
