package com.bravano.vvportal;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The app's local broadcast manager is a process-wide singleton, so receivers that earlier tests'
 * activities registered (and never unregistered: the activities are not destroyed) would answer a
 * test's broadcasts too. A test that waits for a broadcast's answer starts with a manager of its own.
 */
public final class FreshBroadcasts {

    private FreshBroadcasts() {
    }

    public static void reset() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
