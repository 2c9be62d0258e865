package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the support library's NestedScrollView (see android.support.v4.view.NestedScrollingParent); SmartRefreshLayout only tests views against it. */
public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }

    /**
     * Does nothing, unlike the real fling.
     */
    public void fling(int velocityY) {
    }
}
