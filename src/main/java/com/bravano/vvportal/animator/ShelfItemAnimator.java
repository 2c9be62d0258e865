package com.bravano.vvportal.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The bookshelf's item animator: a changed cell (download progress) is redrawn in place, and
 * removed books fade out quickly.
 */
public class ShelfItemAnimator extends DefaultItemAnimator {

    public ShelfItemAnimator() {
        // A changed cell keeps its view, so progress updates do not cross-fade.
        setSupportsChangeAnimations(false);
        // Removal length, in milliseconds.
        setRemoveDuration(150);
    }
}
