// Stand-in for RWidgetHelper's com.ruffian.library.widget.RImageView (not served by the Maven
// registry): an ImageView clipped to a rounded rectangle of the corner radius set.
package com.ruffian.library.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

public class RImageView extends AppCompatImageView {
    private float corner;

    public RImageView(Context context) {
        this(context, null);
    }

    public RImageView(Context context, AttributeSet attrs) {
        // No corner attributes are read from XML, unlike RWidgetHelper.
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
            }
        });
    }

    /** The radius of all four corners, in pixels. */
    public void setCorner(float corner) {
        this.corner = corner;
        setClipToOutline(corner > 0);
        invalidateOutline();
    }
}
