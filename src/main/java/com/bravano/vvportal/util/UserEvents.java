package com.bravano.vvportal.util;

import android.content.Intent;

import com.bravano.vvportal.broadcast.BroadcastHelper;

/** Tells the screens that show the user that the stored user changed. */
public final class UserEvents {

    private UserEvents() {
    }

    public static void notifyUserChanged() {
        // Receivers match this action string exactly.
        BroadcastHelper.sendBroadcast(new Intent("personal_user_info_success"));
    }
}
