package com.bravano.vvportal;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's local broadcast manager and its EventBus are process-wide singletons, so the receivers
 * and subscribers that earlier tests' activities registered (and never unregistered: the
 * activities are not destroyed) would answer a test's broadcasts and events too. A test that waits
 * for such an answer starts with a manager and a bus of its own.
 */
public final class FreshBuses {

    private FreshBuses() {
    }

    public static void reset() throws Exception {
        clear(LocalBroadcastManager.class.getDeclaredField("mInstance"));
        clear(EventBus.class.getDeclaredField("defaultInstance"));
    }

    private static void clear(Field singleton) throws Exception {
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
