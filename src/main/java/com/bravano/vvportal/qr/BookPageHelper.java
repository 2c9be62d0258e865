package com.bravano.vvportal.qr;

import android.app.Activity;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.broadcast.BroadcastHelper;

/** Shared helpers of the book, shelf and personal pages. */
public class BookPageHelper {

    /** The picture shown for a user without an avatar, and while an avatar loads. */
    public static int getDefaultAvatarRes() {
        return R.mipmap.ic_default_avatar;
    }

    /** The user's information changed: what they bought may differ, so the pages reload. */
    public static void notifyUserChanged(Activity activity) {
        BroadcastHelper.notifyPurchaseChanged();
    }

    /** The user logged out: the shelf and the pages show the guest's books again. */
    public static void notifyLogout(Activity activity) {
        BroadcastHelper.notifyPurchaseChanged();
        BroadcastHelper.sendDataChanged();
    }
}
