/*
 * Draws one palette colour as a disc centred in the view, with a grey ring around it while the
 * view is selected; setColor keeps the colour so the board can compare it with the pen, and
 * redraws.
 */
package com.bravano.vvportal.course.ui.ppt.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One pen colour of the paint board: a filled circle, ringed while it is the chosen colour.
 */
public class ColorCircle extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(0xFF888888);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        fill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // The disc shrinks by the full ring width and the ring sits half a width in, because a
        // stroke is centred on its path. For example, a 48px view at density 2 has r 24 and a 6px
        // ring: the disc has radius 18 and the ring covers 18 to 24.
        float inset = ring.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - inset, fill);
        if (isSelected()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - inset / 2, ring);
        }
    }
}
