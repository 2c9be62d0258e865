package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image (the "Me" page header background) whose bottom edge is an outward arc: the image is
 * clipped below a curve that dips by a tenth of the view's height at the middle.
 */
public class ArcImageView extends AppCompatImageView {

    private final Path clip = new Path();

    public ArcImageView(Context context) {
        this(context, null);
    }

    public ArcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With h 200 the sides end at 180 and the curve's control point sits at 220, so the middle
        // of the edge reaches 200, the very bottom.
        float arc = h / 10f;
        // The path is rebuilt on every size change, since the curve depends on both w and h.
        clip.reset();
        clip.moveTo(0, 0);
        clip.lineTo(w, 0);
        clip.lineTo(w, h - arc);
        clip.quadTo(w / 2f, h + arc, 0, h - arc);
        clip.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is saved and restored so that only the image is clipped.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** Fills the arc with a flat colour instead of a picture (dictionary builds). */
    public void setBgColor(int color) {
        setImageDrawable(new ColorDrawable(color));
    }
}
