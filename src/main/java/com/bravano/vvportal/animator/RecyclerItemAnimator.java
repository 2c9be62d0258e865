package com.bravano.vvportal.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The lists' item animator: items are added, moved and removed with the default animations, but a
 * changed item is redrawn in place, so frequent updates (progress, states) do not flicker.
 */
public class RecyclerItemAnimator extends DefaultItemAnimator {

    public RecyclerItemAnimator() {
        // Without this, notifying a change cross-fades the old and new item views.
        setSupportsChangeAnimations(false);
    }
}
