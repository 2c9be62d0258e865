/*
 * Keeps two lists of StrokeData: strokes, drawn in order, and undone, the redo stack. A gesture
 * adds a stroke at ACTION_DOWN and extends its path until ACTION_UP, when the listener is told.
 * Undo and redo move the top stroke between the lists, and clean empties both. The pen is read
 * only when a stroke starts.
 */
package com.bravano.vvportal.course.ui.ppt.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.bravano.vvportal.course.datasource.local.StrokeData;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing over a card's page: while enabled, the pen (PaintBoard's PPTPaint) draws strokes
 * (StrokeData: the points with the pen's colour, size and mode; the eraser's strokes clear what is
 * under them), which can be undone, redone and cleaned; the listener hears of every change.
 */
public class PaintView extends View {

    public interface StrokeListener {
        void onStrokesChanged();
    }

    private final List<StrokeData> strokes = new ArrayList<>();
    private final List<StrokeData> undone = new ArrayList<>();
    private static final PorterDuffXfermode ERASE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PPTPaint pen;
    private StrokeData drawing;
    private StrokeListener listener;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPen(PPTPaint pen) {
        this.pen = pen;
    }

    public void setStrokeListener(StrokeListener listener) {
        this.listener = listener;
    }

    /**
     * This returns the live list, so a caller that changes it changes what is drawn.
     */
    public List<StrokeData> getStrokes() {
        return strokes;
    }

    /** The page's saved strokes (none: null). */
    public void setStrokes(List<StrokeData> saved) {
        // Both lists are replaced without telling the listener, and the saved strokes are copied
        // into the list.
        strokes.clear();
        undone.clear();
        if (saved != null) strokes.addAll(saved);
        invalidate();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        // The stroke undone last is redone first, so undo then redo restores the same order. The
        // listener hears even when there was nothing to undo.
        if (canUndo()) undone.add(strokes.remove(strokes.size() - 1));
        changed();
    }

    public void redo() {
        if (canRedo()) strokes.add(undone.remove(undone.size() - 1));
        changed();
    }

    public void clean() {
        strokes.clear();
        undone.clear();
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.onStrokesChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach views below while drawing is off or no pen is set.
        if (!isEnabled() || pen == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                // The stroke takes the pen's colour, size and mode now, so later pen changes leave
                // it as it was.
                drawing = new StrokeData(path, pen.getColor(), pen.getSize(), new ArrayList<>(), new ArrayList<>(), pen.getMode());
                drawing.getXPoints().add(x);
                drawing.getYPoints().add(y);
                // The stroke is added at once so it is drawn while the finger moves; any new
                // stroke drops the whole redo history.
                strokes.add(drawing);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (drawing == null) return false;
                List<Float> xs = drawing.getXPoints();
                List<Float> ys = drawing.getYPoints();
                float lastX = xs.get(xs.size() - 1);
                float lastY = ys.get(ys.size() - 1);
                // as StrokePageData rebuilds a saved stroke
                drawing.getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                xs.add(x);
                ys.add(y);
                // Only the end of a gesture notifies the listener; moves just redraw.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    drawing = null;
                    changed();
                    return true;
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer makes CLEAR erase only the earlier strokes in it; without the layer,
        // CLEAR would also wipe what was drawn beneath this view on the same canvas.
        int layer = canvas.saveLayer(null, null);
        for (StrokeData stroke : strokes) {
            if (stroke.getPath() == null) continue;
            // Pen type 1 is drawn with CLEAR, so its colour does not matter; every other stroke
            // uses its own colour.
            boolean eraser = stroke.getPenType() == 1;
            brush.setXfermode(eraser ? ERASE : null);
            brush.setColor(eraser ? Color.TRANSPARENT : stroke.getColor());
            brush.setStrokeWidth(stroke.getThickness());
            canvas.drawPath(stroke.getPath(), brush);
        }
        canvas.restoreToCount(layer);
    }
}
