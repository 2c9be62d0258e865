package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

/**
 * A detail page that scrolls its header away over the content. Its single child holds the header
 * as its first view; while the header scrolls away the {@link ContentScrollListener} gets the share
 * scrolled (0 to 1), and the {@link Callback} hears when the header is fully collapsed or expanded
 * again.
 */
public class StickyHeaderLayout extends NestedScrollView {

    public interface ContentScrollListener {
        void onContentScroll(float ratio);
    }

    public interface Callback {
        void onCollapsed();

        void onExpanded();
    }

    private ContentScrollListener contentScrollListener;
    private Callback callback;
    private boolean collapsed;

    public StickyHeaderLayout(Context context) {
        this(context, null);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentScrollListener(ContentScrollListener listener) {
        this.contentScrollListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Back to the top with the header fully shown. */
    public void resetScroll() {
        // scrollTo does not call onScrollChanged when the view is already at the top, so the
        // listeners are told about 0 directly on the next line.
        scrollTo(0, 0);
        onHeaderScrolled(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onHeaderScrolled(t);
    }

    /**
     * Height of the first view inside the single child. With no grandchild the whole child counts,
     * and with no child at all it is 0.
     */
    private int headerHeight() {
        if (getChildCount() == 0) return 0;
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0).getHeight();
        }
        return content.getHeight();
    }

    private void onHeaderScrolled(int scrollY) {
        int header = headerHeight();
        // A header of 0 (not laid out yet) gives 0 instead of a division by zero. Example: header
        // 200, scrollY 50 gives 0.25, and scrollY 300 clamps to 1.
        float ratio = header <= 0 ? 0f : Math.min(1f, Math.max(0f, scrollY / (float) header));
        if (contentScrollListener != null) contentScrollListener.onContentScroll(ratio);
        // The flag makes each callback fire once per change: onCollapsed only on reaching 1,
        // onExpanded only on returning to 0, and neither in between.
        if (ratio >= 1f && !collapsed) {
            collapsed = true;
            if (callback != null) callback.onCollapsed();
        } else if (ratio <= 0f && collapsed) {
            collapsed = false;
            if (callback != null) callback.onExpanded();
        }
    }
}
