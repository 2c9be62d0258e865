/*
 * Six argument-free notifications covering a download's start, pause, resume, cancel, completion
 * and failure.
 */
package com.bravano.vvportal.callback;

public interface DownloadCallback {
    void onDownloadStart();
    void onDownloadPause();
    void onDownloadResume();
    void onDownloadCancel();
    void onDownloadComplete();
    void onDownloadFailed();
}
