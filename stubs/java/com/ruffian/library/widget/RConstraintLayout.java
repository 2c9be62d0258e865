// Stand-in for RWidgetHelper's com.ruffian.library.widget.RConstraintLayout (not served by the
// Maven registry): a ConstraintLayout whose rounded background is set through its helper.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ruffian.library.widget.helper.RBaseHelper;

public class RConstraintLayout extends ConstraintLayout {
    private final RBaseHelper<RConstraintLayout> helper;

    public RConstraintLayout(Context context) {
        this(context, null);
    }

    public RConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper reads no XML attributes here, unlike RWidgetHelper.
        helper = new RBaseHelper<>(this);
    }

    public RBaseHelper<RConstraintLayout> getHelper() {
        return helper;
    }
}
