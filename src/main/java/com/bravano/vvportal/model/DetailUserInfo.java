package com.bravano.vvportal.model;

import com.bravano.vvportal.BaseApplication;

/**
 * The current user as a detail page sees them: signed in as a member (not the device's visitor,
 * account type 2), and the member's rights on the page.
 */
public class DetailUserInfo {
    /**
     * Final and created with the object, so rights is never null.
     */
    public final Rights rights = new Rights();

    public boolean isLoggedIn() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // A missing user and an account of type two both count as not signed in.
        return user != null && !user.isAccountTypeTwo();
    }

    /** What the member may do on the page. */
    public static class Rights {
        /** Collecting (the favourite button) is not open to the restricted role. */
        public boolean canCollect() {
            return !BaseApplication.instance.appConfig.isRestricted();
        }
    }
}
