/*
 * Two argument-free notices: the switch became enabled, and the switch changed.
 */
package com.bravano.vvportal.callback;

public interface SwitchCallback {
    void onSwitchEnabled();
    void onSwitchChanged();
}
