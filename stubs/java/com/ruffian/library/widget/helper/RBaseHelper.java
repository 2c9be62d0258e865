// Stand-in for RWidgetHelper's com.ruffian.library.widget.helper.RBaseHelper (the library is not
// served by the Maven registry): the background of an R* view, drawn as one rounded rectangle
// with a normal and a selected colour and a border. Only the members the app calls.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class RBaseHelper<T extends View> {
    protected final T view;
    private int backgroundColorNormal;
    private int backgroundColorSelected;
    private boolean selectedSet;
    private int borderWidthNormal;
    private int borderColorNormal;
    private final float[] radii = new float[8];
    private int shadowRadius;

    public RBaseHelper(T view) {
        this.view = view;
    }

    public RBaseHelper<T> setBackgroundColorNormal(int color) {
        backgroundColorNormal = color;
        applyBackground();
        return this;
    }

    public RBaseHelper<T> setBackgroundColorSelected(int color) {
        backgroundColorSelected = color;
        selectedSet = true;
        applyBackground();
        return this;
    }

    public RBaseHelper<T> setBorderWidthNormal(int width) {
        borderWidthNormal = width;
        applyBackground();
        return this;
    }

    public RBaseHelper<T> setBorderColorNormal(int color) {
        borderColorNormal = color;
        applyBackground();
        return this;
    }

    /** The same radius on all four corners. */
    public RBaseHelper<T> setCornerRadius(float radius) {
        return setCornerRadius(radius, radius, radius, radius);
    }

    public RBaseHelper<T> setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        applyBackground();
        return this;
    }

    /** The shadow is drawn by the platform as the view's elevation. */
    public RBaseHelper<T> setShadowRadius(int radius) {
        shadowRadius = radius;
        view.setElevation(radius);
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadii(radii.clone());
        d.setColor(color);
        if (borderWidthNormal > 0) d.setStroke(borderWidthNormal, borderColorNormal);
        return d;
    }

    /**
     * Only a selected and a default state are built. RWidgetHelper also styles pressed and
     * disabled states, each with its own border colour.
     */
    private void applyBackground() {
        StateListDrawable states = new StateListDrawable();
        if (selectedSet) {
            states.addState(new int[]{android.R.attr.state_selected}, shape(backgroundColorSelected));
        }
        states.addState(new int[]{}, shape(backgroundColorNormal));
        view.setBackground(states);
    }
}
