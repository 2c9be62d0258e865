/*
 * Feeds every touch that reaches onInterceptTouchEvent into a GestureDetector. The detector's
 * fling handler turns flings that are more vertical than horizontal into the callback's up or down
 * swipe.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A layer that watches vertical flings over its children and reports them as swipes up or down,
 * without taking the touches from the children.
 */
public class TouchHelperView extends ConstraintLayout {

    public interface Callback {
        void onSwipeUp();

        void onSwipeDown();
    }

    private Callback callback;
    private final GestureDetector detector;

    public TouchHelperView(Context context) {
        this(context, null);
    }

    public TouchHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With no callback set, or without both fling events, nothing is reported and
                // false is returned.
                if (callback == null || e1 == null || e2 == null) return false;
                // Screen y grows downward, so a start at y=500 and an end at y=200 gives dy=-300
                // and onSwipeUp.
                float dy = e2.getY() - e1.getY();
                // Only mostly-vertical flings count as swipes.
                if (Math.abs(dy) <= Math.abs(e2.getX() - e1.getX())) return false;
                if (dy < 0) {
                    callback.onSwipeUp();
                } else {
                    callback.onSwipeDown();
                }
                return true;
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector only observes here; its result is ignored.
        detector.onTouchEvent(ev);
        // The layout's own decision is returned, so children still receive the touches.
        return super.onInterceptTouchEvent(ev);
    }
}
