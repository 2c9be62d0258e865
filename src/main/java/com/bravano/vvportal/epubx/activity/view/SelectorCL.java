package com.bravano.vvportal.epubx.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A reader menu row that can be switched off: a disabled row takes no taps and is drawn faded.
 */
public class SelectorCL extends ConstraintLayout {

    public SelectorCL(Context context) {
        this(context, null);
    }

    public SelectorCL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enabled) {
        // A later setOnClickListener call makes the view clickable again, so call this after
        // setting listeners.
        setEnabled(enabled);
        setClickable(enabled);
        // Enabling restores full opacity; 0.4 is only the disabled look.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
