package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

/** Stand-in for the support library's ViewPager (see NestedScrollingParent); SmartRefreshLayout only tests views against it. */
public class ViewPager extends ViewGroup {
    public ViewPager(Context context) {
        super(context);
    }

    /**
     * No child layout, unlike ViewPager.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
