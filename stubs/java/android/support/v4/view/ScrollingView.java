package android.support.v4.view;

/** Stand-in for the support library's ScrollingView (see NestedScrollingParent); SmartRefreshLayout only tests views against it. */
public interface ScrollingView {
}
