package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.util.UserEvents;

/**
 * Keeps the user a login returned: makes it the current user and tells the screens the user changed.
 * (Storing it as the logged-in member, LocalDataStore.saveLoggedInMember on the caller's connection,
 * joins here once LocalDataStore compiles.)
 */
public final class UserSaver {
    /** Whether the current user came from a login in this run (false for a member loaded from storage). */
    private static boolean loggedIn;

    private UserSaver() {
    }

    public static void save(DbConnection conn, UserInfo user) {
        BaseApplication.instance.setCurrentUser(user);
        setLoggedIn(true);
        notifyUserChanged(true);
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static void notifyUserChanged(boolean broadcast) {
        if (broadcast) {
            UserEvents.notifyUserChanged();
        }
    }
}
