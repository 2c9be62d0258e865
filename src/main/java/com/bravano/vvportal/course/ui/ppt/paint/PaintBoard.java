/*
 * Keeps one PPTPaint as the current pen and mirrors it into the seek bar, circles and buttons
 * through showPaint. A user edit changes that object, then savePaint redraws, stores it on the
 * disk executor and tells the listener. restorePaint goes the other way: it loads the stored pen
 * off the main thread and posts it back. Clean, undo, redo and close only forward to the listener,
 * and setUndoRedo is how the undo and redo buttons change.
 */
package com.bravano.vvportal.course.ui.ppt.paint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.PPTDatabase;
import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.ruffian.library.widget.RConstraintLayout;

/**
 * The pen board over a PPT page: pen size (seek bar), twelve colours, pen or eraser, clean, undo,
 * redo. The pen (size, colour, mode) is saved as the single PPTPaint row and restored from it;
 * the page actions go to the listener.
 */
public class PaintBoard extends FrameLayout {

    /** What the page under the board does with the board's actions. */
    public interface PaintListener {
        void onPaintChanged(PPTPaint paint);

        void onClean();

        void onUndo();

        void onRedo();

        void onClose();
    }

    View btnPaintLabel;
    ImageView btnPaintAction;
    RConstraintLayout clPaintPaint;
    RConstraintLayout clPaintFunc;
    ColorCircle colorCircle1;
    ColorCircle colorCircle2;
    ColorCircle colorCircle3;
    ColorCircle colorCircle4;
    ColorCircle colorCircle5;
    ColorCircle colorCircle6;
    ColorCircle colorCircle7;
    ColorCircle colorCircle8;
    ColorCircle colorCircle9;
    ColorCircle colorCircle10;
    ColorCircle colorCircle11;
    ColorCircle colorCircle12;
    ImageView btnPaint;
    View btnPaintBg;
    ImageView btnEraser;
    View btnEraserBg;
    SeekBar sb;
    ImageView btnClean;
    View btnCleanBg;
    ImageView btnUndo;
    View btnUndoBg;
    ImageView btnRedo;
    View btnRedoBg;
    int bgRadius;

    private final ColorCircle[] circles;
    /**
     * This pen is used until setPaint or restorePaint replaces it: default size, first palette
     * colour, mode 0, nothing to undo or redo.
     */
    private PPTPaint paint = new PPTPaint(PPTPaint.DEFAULT_SIZE_PX, PPTPaint.PALETTE[0], 0, false, false);
    private PaintListener listener;

    public PaintBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_paint_board, this, true);
        ButterKnife.bind(this, this);
        // Circle i takes PALETTE[i], so the palette needs at least twelve entries.
        circles = new ColorCircle[]{colorCircle1, colorCircle2, colorCircle3, colorCircle4, colorCircle5, colorCircle6,
                colorCircle7, colorCircle8, colorCircle9, colorCircle10, colorCircle11, colorCircle12};
        for (int i = 0; i < circles.length; i++) {
            circles[i].setColor(PPTPaint.PALETTE[i]);
        }
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showPaint also sets the progress, and that call reports fromUser false. Only a
                // drag by the user therefore saves the pen; without the check, every restore would
                // write the pen back and notify the listener.
                if (fromUser) {
                    paint.setSize(PPTPaint.progressToSize(progress));
                    savePaint();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // This call runs after the views are bound and the circles are coloured, because it reads
        // every view and compares each circle's colour with the pen's.
        showPaint();
    }

    public void setPaintListener(PaintListener listener) {
        this.listener = listener;
    }

    public PPTPaint getPaint() {
        return paint;
    }

    /** Shows the pen the page hands over (the card loader's saved pen). */
    public void setPaint(PPTPaint paint) {
        this.paint = paint;
        showPaint();
    }

    /** Reads the saved pen on the disk executor and shows it; the default pen when none was saved. */
    public void restorePaint() {
        // The handler is tied to the main looper, so the posted update touches the views on the UI
        // thread whatever thread runs the query.
        Handler main = new Handler(Looper.getMainLooper());
        BaseApplication.instance.diskExecutor.execute(() -> {
            PPTPaint saved = PPTDatabase.getInstance(BaseApplication.instance).paintDao().find();
            // With nothing saved, the current pen stays as it is.
            if (saved != null) {
                main.post(() -> {
                    paint = saved;
                    showPaint();
                });
            }
        });
    }

    /** Whether the page has strokes to undo or redo. */
    public void setUndoRedo(boolean canUndo, boolean canRedo) {
        // These flags live on the pen object, so the next savePaint stores them too.
        paint.setCanUndo(canUndo);
        paint.setCanRedo(canRedo);
        showPaint();
    }

    private void savePaint() {
        showPaint();
        // The lambda needs an effectively final reference, so it captures the object current now.
        // A later setPaint does not change which object gets inserted.
        PPTPaint saved = paint;
        BaseApplication.instance.diskExecutor.execute(() -> PPTDatabase.getInstance(BaseApplication.instance).paintDao().insert(saved));
        if (listener != null) listener.onPaintChanged(paint);
    }

    private void showPaint() {
        sb.setProgress(PPTPaint.sizeToProgress(paint.getSize()));
        for (ColorCircle circle : circles) {
            // Selection is by colour value: a pen colour outside the palette rings no circle.
            circle.setSelected(circle.getColor() == paint.getColor());
        }
        btnPaintBg.setSelected(!paint.isEraser());
        btnPaint.setSelected(!paint.isEraser());
        btnEraserBg.setSelected(paint.isEraser());
        btnEraser.setSelected(paint.isEraser());
        btnUndo.setEnabled(paint.isCanUndo());
        btnUndoBg.setEnabled(paint.isCanUndo());
        btnRedo.setEnabled(paint.isCanRedo());
        btnRedoBg.setEnabled(paint.isCanRedo());
    }

    /** Opens or folds the pen settings. */
    void onActionClick() {
        // Any state but VISIBLE, including INVISIBLE, counts as folded, so a click opens it.
        boolean open = clPaintPaint.getVisibility() != View.VISIBLE;
        clPaintPaint.setVisibility(open ? View.VISIBLE : View.GONE);
        btnPaintAction.setSelected(open);
    }

    /** A colour picks the pen again. */
    void onColorCircleClick(ColorCircle circle) {
        paint.setColor(circle.getColor());
        paint.setMode(0);
        savePaint();
    }

    void onPaintClick() {
        paint.setMode(0);
        savePaint();
    }

    void onEraserClick() {
        // Mode 1 here, against 0 for the pen and colour buttons.
        paint.setMode(1);
        savePaint();
    }

    void onCleanClick(View view) {
        if (listener != null) listener.onClean();
    }

    void onUndoClick(View view) {
        if (listener != null) listener.onUndo();
    }

    void onRedoClick(View view) {
        if (listener != null) listener.onRedo();
    }

    void onCloseClick() {
        // The board hides itself before the listener hears.
        setVisibility(View.GONE);
        if (listener != null) listener.onClose();
    }
}
