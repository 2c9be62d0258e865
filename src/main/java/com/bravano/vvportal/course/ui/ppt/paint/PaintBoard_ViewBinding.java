/*
 * Wires a PaintBoard to the views of its inflated layout and undoes that wiring later. The
 * constructor looks up each required id under the source view, stores the views in the board's
 * fields, and gives the clickable ones debounced listeners that call the board's handlers; it also
 * reads one dimension resource into the board. The binding keeps its own references to every view
 * that got a listener, so that unbind can detach those listeners after it has cleared the board's
 * fields. Each binding supports exactly one unbind: it nulls its target first, and a second call
 * throws.
 */
package com.bravano.vvportal.course.ui.ppt.paint;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.app.R;

import com.ruffian.library.widget.RConstraintLayout;

/**
 * The binding holds two sets of references. The first is the PaintBoard fields it fills. The
 * second is the private per-view fields below, which exist only so unbind can reach the
 * listener-carrying views. The close button has no field on the board, so its view lives only
 * here.
 */
public class PaintBoard_ViewBinding implements Unbinder {
    /**
     * This is non-null from construction until unbind. unbind uses null here to tell that the
     * binding was already cleared.
     */
    private PaintBoard target;

    /**
     * Each of these holds a view that got a click listener in the constructor. They are nulled one
     * by one in unbind after their listener is removed.
     */
    private View paintActionView;
    private View colorCircle1View;
    private View colorCircle2View;
    private View colorCircle3View;
    private View colorCircle4View;
    private View colorCircle5View;
    private View colorCircle6View;
    private View colorCircle7View;
    private View colorCircle8View;
    private View colorCircle9View;
    private View colorCircle10View;
    private View colorCircle11View;
    private View colorCircle12View;
    private View paintBgView;
    private View eraserBgView;
    private View cleanBgView;
    private View undoBgView;
    private View redoBgView;
    private View closeView;

    /**
     * Every lookup here is a required lookup. If an id is absent from the source hierarchy, Utils
     * fails with an exception that quotes the description string. A view of the wrong class fails
     * the same way, so the layout and the board's field types must stay in step. The lookups run
     * in declaration order, so the first missing or mistyped view stops the binding there.
     */
    public PaintBoard_ViewBinding(final PaintBoard target, View source) {
        this.target = target;

        target.btnPaintLabel = Utils.findRequiredView(source, R.id.btn_paint_label, "field 'btnPaintLabel'");
        // The description names both the field and the click method. A lookup failure therefore
        // reports both uses of this id.
        View paintActionView = Utils.findRequiredView(source, R.id.btn_paint_action, "field 'btnPaintAction' and method 'onActionClick'");
        // castView checks that the found view is an ImageView before it is assigned to
        // btnPaintAction.
        target.btnPaintAction = Utils.castView(paintActionView, R.id.btn_paint_action, "field 'btnPaintAction'", ImageView.class);
        this.paintActionView = paintActionView;
        // ButterKnife's DebouncingOnClickListener uses a single enabled flag shared by all such
        // listeners. After one click it ignores further clicks until a task posted to the view
        // re-enables it. Two quick taps on any two of these buttons thus trigger only the first
        // handler.
        paintActionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onActionClick();
            }
        });

        // The two RConstraintLayout containers are bound as fields only and get no listeners here.
        target.clPaintPaint = Utils.findRequiredViewAsType(source, R.id.cl_paint_paint, "field 'clPaintPaint'", RConstraintLayout.class);
        target.clPaintFunc = Utils.findRequiredViewAsType(source, R.id.cl_paint_func, "field 'clPaintFunc'", RConstraintLayout.class);

        // All twelve colour circles follow the same pattern and route to the same
        // onColorCircleClick handler. The handler tells them apart by the ColorCircle instance it
        // receives, not by id. Adding a thirteenth circle means repeating this block, adding a
        // field and listener reference, and clearing both in unbind.
        View colorCircle1View = Utils.findRequiredView(source, R.id.paint_color1, "field 'colorCircle1' and method 'onColorCircleClick'");
        target.colorCircle1 = Utils.castView(colorCircle1View, R.id.paint_color1, "field 'colorCircle1'", ColorCircle.class);
        this.colorCircle1View = colorCircle1View;
        colorCircle1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // castParam casts the clicked View to ColorCircle before passing it on. Its extra
                // arguments name the listener method, the handler and the parameter positions, and
                // appear only in the error message if the cast fails.
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle2View = Utils.findRequiredView(source, R.id.paint_color2, "field 'colorCircle2' and method 'onColorCircleClick'");
        target.colorCircle2 = Utils.castView(colorCircle2View, R.id.paint_color2, "field 'colorCircle2'", ColorCircle.class);
        this.colorCircle2View = colorCircle2View;
        colorCircle2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle3View = Utils.findRequiredView(source, R.id.paint_color3, "field 'colorCircle3' and method 'onColorCircleClick'");
        target.colorCircle3 = Utils.castView(colorCircle3View, R.id.paint_color3, "field 'colorCircle3'", ColorCircle.class);
        this.colorCircle3View = colorCircle3View;
        colorCircle3View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle4View = Utils.findRequiredView(source, R.id.paint_color4, "field 'colorCircle4' and method 'onColorCircleClick'");
        target.colorCircle4 = Utils.castView(colorCircle4View, R.id.paint_color4, "field 'colorCircle4'", ColorCircle.class);
        this.colorCircle4View = colorCircle4View;
        colorCircle4View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle5View = Utils.findRequiredView(source, R.id.paint_color5, "field 'colorCircle5' and method 'onColorCircleClick'");
        target.colorCircle5 = Utils.castView(colorCircle5View, R.id.paint_color5, "field 'colorCircle5'", ColorCircle.class);
        this.colorCircle5View = colorCircle5View;
        colorCircle5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle6View = Utils.findRequiredView(source, R.id.paint_color6, "field 'colorCircle6' and method 'onColorCircleClick'");
        target.colorCircle6 = Utils.castView(colorCircle6View, R.id.paint_color6, "field 'colorCircle6'", ColorCircle.class);
        this.colorCircle6View = colorCircle6View;
        colorCircle6View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle7View = Utils.findRequiredView(source, R.id.paint_color7, "field 'colorCircle7' and method 'onColorCircleClick'");
        target.colorCircle7 = Utils.castView(colorCircle7View, R.id.paint_color7, "field 'colorCircle7'", ColorCircle.class);
        this.colorCircle7View = colorCircle7View;
        colorCircle7View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle8View = Utils.findRequiredView(source, R.id.paint_color8, "field 'colorCircle8' and method 'onColorCircleClick'");
        target.colorCircle8 = Utils.castView(colorCircle8View, R.id.paint_color8, "field 'colorCircle8'", ColorCircle.class);
        this.colorCircle8View = colorCircle8View;
        colorCircle8View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle9View = Utils.findRequiredView(source, R.id.paint_color9, "field 'colorCircle9' and method 'onColorCircleClick'");
        target.colorCircle9 = Utils.castView(colorCircle9View, R.id.paint_color9, "field 'colorCircle9'", ColorCircle.class);
        this.colorCircle9View = colorCircle9View;
        colorCircle9View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle10View = Utils.findRequiredView(source, R.id.paint_color10, "field 'colorCircle10' and method 'onColorCircleClick'");
        target.colorCircle10 = Utils.castView(colorCircle10View, R.id.paint_color10, "field 'colorCircle10'", ColorCircle.class);
        this.colorCircle10View = colorCircle10View;
        colorCircle10View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle11View = Utils.findRequiredView(source, R.id.paint_color11, "field 'colorCircle11' and method 'onColorCircleClick'");
        target.colorCircle11 = Utils.castView(colorCircle11View, R.id.paint_color11, "field 'colorCircle11'", ColorCircle.class);
        this.colorCircle11View = colorCircle11View;
        colorCircle11View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        View colorCircle12View = Utils.findRequiredView(source, R.id.paint_color12, "field 'colorCircle12' and method 'onColorCircleClick'");
        target.colorCircle12 = Utils.castView(colorCircle12View, R.id.paint_color12, "field 'colorCircle12'", ColorCircle.class);
        this.colorCircle12View = colorCircle12View;
        colorCircle12View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onColorCircleClick(Utils.castParam(view, "doClick", 0, "onColorCircleClick", 0, ColorCircle.class));
            }
        });

        // Each tool has an icon ImageView and a separate background View. Only the background
        // receives clicks, so onPaintClick fires for taps anywhere on the background, while
        // btnPaint is kept for changing the icon.
        target.btnPaint = Utils.findRequiredViewAsType(source, R.id.btn_paint_paint, "field 'btnPaint'", ImageView.class);
        View paintBgView = Utils.findRequiredView(source, R.id.btn_paint_paint_bg, "field 'btnPaintBg' and method 'onPaintClick'");
        // The background is stored as a plain View, so no cast is needed and any view class in the
        // layout works here.
        target.btnPaintBg = paintBgView;
        this.paintBgView = paintBgView;
        paintBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPaintClick();
            }
        });

        // The eraser uses the same icon-plus-background split as the paint tool. onEraserClick is
        // called without the clicked view.
        target.btnEraser = Utils.findRequiredViewAsType(source, R.id.btn_paint_eraser, "field 'btnEraser'", ImageView.class);
        View eraserBgView = Utils.findRequiredView(source, R.id.btn_paint_eraser_bg, "field 'btnEraserBg' and method 'onEraserClick'");
        target.btnEraserBg = eraserBgView;
        this.eraserBgView = eraserBgView;
        eraserBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEraserClick();
            }
        });

        // The seek bar is bound as a field but gets no listener here. Any change listener has to
        // be attached by PaintBoard itself.
        target.sb = Utils.findRequiredViewAsType(source, R.id.sb_paint, "field 'sb'", SeekBar.class);
        target.btnClean = Utils.findRequiredViewAsType(source, R.id.btn_paint_clean, "field 'btnClean'", ImageView.class);
        View cleanBgView = Utils.findRequiredView(source, R.id.btn_paint_clean_bg, "field 'btnCleanBg' and method 'onCleanClick'");
        target.btnCleanBg = cleanBgView;
        this.cleanBgView = cleanBgView;
        cleanBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Clean, undo and redo pass the clicked background view to their handlers. Paint,
                // eraser, action and close do not, so these handler signatures differ.
                target.onCleanClick(view);
            }
        });

        target.btnUndo = Utils.findRequiredViewAsType(source, R.id.btn_paint_undo, "field 'btnUndo'", ImageView.class);
        View undoBgView = Utils.findRequiredView(source, R.id.btn_paint_undo_bg, "field 'btnUndoBg' and method 'onUndoClick'");
        target.btnUndoBg = undoBgView;
        this.undoBgView = undoBgView;
        undoBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUndoClick(view);
            }
        });

        target.btnRedo = Utils.findRequiredViewAsType(source, R.id.btn_paint_redo, "field 'btnRedo'", ImageView.class);
        View redoBgView = Utils.findRequiredView(source, R.id.btn_paint_redo_bg, "field 'btnRedoBg' and method 'onRedoClick'");
        target.btnRedoBg = redoBgView;
        this.redoBgView = redoBgView;
        redoBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRedoClick(view);
            }
        });

        // The description names only a method because the close button is not stored on the board.
        // Its view reference exists solely in this binding.
        View closeView = Utils.findRequiredView(source, R.id.btn_paint_close, "method 'onCloseClick'");
        this.closeView = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseClick();
            }
        });

        // The radius comes from the source view's context. getDimensionPixelSize converts the
        // dimension to whole pixels, so a value of 8dp on a density-2.0 screen yields 16. The
        // result is stored once at bind time and is not refreshed afterwards.
        Context context = source.getContext();
        target.bgRadius = context.getResources().getDimensionPixelSize(R.dimen.paint_board_radius);
    }

    /**
     * Teardown first clears the board's view fields, then detaches and drops each listener view
     * held by the binding.
     */
    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before any other work. Even if a
        // later step throws, a repeat call is then reported as already cleared.
        PaintBoard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every view field set in the constructor is nulled, so the board stops referring to the
        // old hierarchy. bgRadius is an int set from resources and is left as it is.
        target.btnPaintLabel = null;
        target.btnPaintAction = null;

        target.clPaintPaint = null;
        target.clPaintFunc = null;

        target.colorCircle1 = null;
        target.colorCircle2 = null;
        target.colorCircle3 = null;
        target.colorCircle4 = null;
        target.colorCircle5 = null;
        target.colorCircle6 = null;
        target.colorCircle7 = null;
        target.colorCircle8 = null;
        target.colorCircle9 = null;
        target.colorCircle10 = null;
        target.colorCircle11 = null;
        target.colorCircle12 = null;

        target.btnPaint = null;
        target.btnPaintBg = null;

        target.btnEraser = null;
        target.btnEraserBg = null;

        target.sb = null;

        target.btnClean = null;
        target.btnCleanBg = null;

        target.btnUndo = null;
        target.btnUndoBg = null;

        target.btnRedo = null;
        target.btnRedoBg = null;

        // Each anonymous listener captured the final target parameter. Removing the listener
        // breaks the path from a view that may outlive the binding back to the PaintBoard. Nulling
        // the field alone would leave that path in place.
        this.paintActionView.setOnClickListener(null);
        this.paintActionView = null;

        // The twelve colour circles are detached in the same order they were bound. Each one must
        // be non-null here, which holds as long as the constructor completed.
        this.colorCircle1View.setOnClickListener(null);
        this.colorCircle1View = null;
        this.colorCircle2View.setOnClickListener(null);
        this.colorCircle2View = null;
        this.colorCircle3View.setOnClickListener(null);
        this.colorCircle3View = null;
        this.colorCircle4View.setOnClickListener(null);
        this.colorCircle4View = null;
        this.colorCircle5View.setOnClickListener(null);
        this.colorCircle5View = null;
        this.colorCircle6View.setOnClickListener(null);
        this.colorCircle6View = null;
        this.colorCircle7View.setOnClickListener(null);
        this.colorCircle7View = null;
        this.colorCircle8View.setOnClickListener(null);
        this.colorCircle8View = null;
        this.colorCircle9View.setOnClickListener(null);
        this.colorCircle9View = null;
        this.colorCircle10View.setOnClickListener(null);
        this.colorCircle10View = null;
        this.colorCircle11View.setOnClickListener(null);
        this.colorCircle11View = null;
        this.colorCircle12View.setOnClickListener(null);
        this.colorCircle12View = null;

        // The tool backgrounds are detached the same way as the circles. Their board fields were
        // already nulled above, so these binding fields are the only remaining handles.
        this.paintBgView.setOnClickListener(null);
        this.paintBgView = null;
        this.eraserBgView.setOnClickListener(null);
        this.eraserBgView = null;
        this.cleanBgView.setOnClickListener(null);
        this.cleanBgView = null;
        this.undoBgView.setOnClickListener(null);
        this.undoBgView = null;
        this.redoBgView.setOnClickListener(null);
        this.redoBgView = null;
        // The close view is detached last. Because it was never stored on the board, this is the
        // only place its listener is removed.
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
