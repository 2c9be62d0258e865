package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's RecyclerView (see android.support.v4.view.NestedScrollingParent):
 * SmartRefreshLayout tests views against it and flings it; the app's lists are androidx RecyclerViews.
 */
public class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Never flings, unlike RecyclerView.
     */
    public boolean fling(int velocityX, int velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
