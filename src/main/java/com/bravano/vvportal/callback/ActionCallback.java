/*
 * Single no-argument callback, onAction, whose implementers receive no payload.
 */
package com.bravano.vvportal.callback;

public interface ActionCallback {
    void onAction();
}
