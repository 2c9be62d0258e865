package android.support.v4.content;

/** Stand-in for the support library's ContextCompat (see android.support.v4.view.NestedScrollingParent): androidx's. */
public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
