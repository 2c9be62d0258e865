package com.bravano.vvportal.base.dialog;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** A full-screen menu dialog told of the host it is attached to. */
public abstract class BaseDialogFragment extends DialogFragment {

    // the dialog's pager, and the scroller that sets how long its page changes take
    protected ViewPager viewPager;
    protected PagerScroller scroller;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Subclasses get the context the fragment attached to, after the framework's own attach
        // work.
        onAttachHost(context);
    }

    protected abstract void onAttachHost(Context context);

    /** Gives viewPager a scroller whose duration (ms) the dialog sets before a page change. */
    protected void preparePager() {
        // viewPager must be assigned before this is called.
        scroller = new PagerScroller(viewPager.getContext());
        try {
            // ViewPager's private mScroller runs its page scrolls. If the field is not found, the
            // error is printed, the pager keeps its own scroller, and duration has no effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** Shows the adapter's pages in viewPager, opened on the given one. */
    protected void bindPager(FragmentPagerAdapter adapter, int page) {
        viewPager.setAdapter(adapter);
        // false: the pager opens on the page without a scroll animation.
        viewPager.setCurrentItem(page, false);
    }

    public static class PagerScroller extends Scroller {
        public int duration = 400;

        PagerScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            // The duration the pager asks for is ignored. Every scroll lasts `duration`, which is
            // 400 ms unless the dialog changes it.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
