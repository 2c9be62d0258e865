package com.bravano.vvportal.qr;

import cn.touchv.aGM4nb2.R;

/** Shared helpers of the book, shelf and personal pages. */
public class BookPageHelper {

    /** The picture shown for a user without an avatar, and while an avatar loads. */
    public static int getDefaultAvatarRes() {
        return R.mipmap.ic_default_avatar;
    }
}
