/*
 * Wraps the AndPermission library to request camera, microphone or storage runtime permissions
 * from a Fragment, an Activity or a plain Context. Each request method picks the matching library
 * entry point, attaches the caller's rationale, granted and denied callbacks, and starts the
 * request. The result arrives only through those callbacks, never as a return value.
 */
package com.bravano.vvportal.qr;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.option.Option;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

public class PermissionHelper {

    /**
     * Activity is tested before Context because every Activity is also a Context. An object of
     * none of the three types, or null, gives null.
     */
    private static Option getRequest(Object object) {
        Option request = null;
        if (object instanceof Fragment) {
            request = AndPermission.with((Fragment) object);
        } else if (object instanceof Activity) {
            request = AndPermission.with((Activity) object);
        } else if (object instanceof Context) {
            request = AndPermission.with((Context) object);
        }
        return request;
    }

    public static void requestCameraPermission(Object object, Rationale<List<String>> rationale,
                                                Action<List<String>> granted, Action<List<String>> denied) {
        Option request = getRequest(object);
        // With no option the request is skipped silently, and none of the three callbacks ever
        // runs.
        if (request != null) {
            PermissionRequest requestBuilder = request.runtime().permission("android.permission.CAMERA");
            requestBuilder.rationale(rationale);
            requestBuilder.onGranted(granted);
            requestBuilder.onDenied(denied);
            // Nothing is requested until start. The builder calls before it only register the
            // rationale and the callbacks.
            requestBuilder.start();
        }
    }

    public static void requestRecordAudioPermission(Object object, Rationale<List<String>> rationale,
                                                    Action<List<String>> granted, Action<List<String>> denied) {
        Option request = getRequest(object);
        if (request != null) {
            PermissionRequest requestBuilder = request.runtime().permission("android.permission.RECORD_AUDIO");
            requestBuilder.rationale(rationale);
            requestBuilder.onGranted(granted);
            requestBuilder.onDenied(denied);
            requestBuilder.start();
        }
    }

    public static void requestStoragePermission(Object object, Rationale<List<String>> rationale,
                                                Action<List<String>> granted, Action<List<String>> denied) {
        Option request = getRequest(object);
        if (request != null) {
            // Write and read storage go into a single request, so one rationale and one pair of
            // callbacks cover both permissions.
            PermissionRequest requestBuilder = request.runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            requestBuilder.rationale(rationale);
            requestBuilder.onGranted(granted);
            requestBuilder.onDenied(denied);
            requestBuilder.start();
        }

    }
}
