package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.UserInfo;

/**
 * Stores the signed-in user as the logged-in member row, on its own connection.
 */
public class UserSession {

    private UserSession() {
    }

    public static void saveUser(UserInfo userInfo) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        LocalDataStore.getInstance().saveLoggedInMember(db, userInfo);
        DatabaseManager.getInstance().closeDatabase();
    }
}
