/*
 * Single-method interface; onRetry takes no arguments and returns nothing.
 */
package com.bravano.vvportal.callback;

/**
 * 重试的回调
 */

public interface RetryCallback {

    void onRetry();
}
