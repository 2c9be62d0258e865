/*
 * Lets callers query enabled and checked state and push a new enabled state with an index.
 */
package com.bravano.vvportal.callback;

public interface ToggleCallback {
    boolean isEnabled();
    boolean isChecked();
    void updateState(boolean enabled, int index);
}
