package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.util.UserEvents;

/**
 * Keeps the user a login returned: stores it as the logged-in member (the next start finds it),
 * makes it the current user and tells the screens the user changed.
 */
public final class UserSaver {
    /** Whether the current user came from a login in this run (false for a member loaded from storage). */
    private static boolean loggedIn;

    private UserSaver() {
    }

    /**
     * Stored first, then made current, so by the time listeners hear of the change the new user is
     * both saved and current.
     */
    public static void save(DbConnection conn, UserInfo user) {
        LocalDataStore.getInstance().saveLoggedInMember(conn, user);
        BaseApplication.instance.setCurrentUser(user);
        setLoggedIn(true);
        notifyUserChanged(true);
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    /**
     * With broadcast false nothing is sent.
     */
    public static void notifyUserChanged(boolean broadcast) {
        if (broadcast) {
            UserEvents.notifyUserChanged();
        }
    }
}
