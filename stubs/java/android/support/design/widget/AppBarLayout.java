package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old design library's AppBarLayout (see android.support.v4.view.NestedScrollingParent):
 * SmartRefreshLayout looks for one inside a CoordinatorLayout content. The app's layouts use
 * material's AppBarLayout, so none of these is ever found.
 */
public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Always 0, unlike the real one, which sums its scrolling children's ranges.
     */
    public int getTotalScrollRange() {
        return 0;
    }
}
