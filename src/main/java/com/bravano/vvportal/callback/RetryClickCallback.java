/*
 * Single argument-free notification that a retry control was clicked.
 */
package com.bravano.vvportal.callback;

public interface RetryClickCallback {
    void onRetryClicked();
}
