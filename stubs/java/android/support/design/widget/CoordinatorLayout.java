package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the old design library's CoordinatorLayout (see AppBarLayout); SmartRefreshLayout only tests views against it. */
public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
