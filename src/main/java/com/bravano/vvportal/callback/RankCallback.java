/*
 * Reports an item's edit-mode state by index, and list size changes as before and after counts.
 */
package com.bravano.vvportal.callback;

public interface RankCallback {

    void onItemStateChanged(int index, boolean inEditMode);

    void onSizeChanged(int beforeCount, int currentCount);
}
