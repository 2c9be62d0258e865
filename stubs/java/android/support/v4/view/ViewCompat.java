package android.support.v4.view;

/** Stand-in for the support library's ViewCompat (see NestedScrollingParent): its static calls resolve to androidx's. */
public class ViewCompat extends androidx.core.view.ViewCompat {
    protected ViewCompat() {
    }
}
