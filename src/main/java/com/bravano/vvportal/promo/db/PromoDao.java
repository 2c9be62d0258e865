/*
 * Stores the amount of one user's promo row through a DbConnection, updating the row or inserting
 * it when none exists. A lazily created shared instance is reached through getInstance.
 */
package com.bravano.vvportal.promo.db;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.promo.bean.PromoInfo;

/**
 * One promo row per user: the amount of the user's promotion request.
 */
public class PromoDao {

    private PromoDao() {
    }

    private static volatile PromoDao instance;

    public static PromoDao getInstance() {
        if (instance == null) {
            synchronized (PromoDao.class) {
                if (instance == null) {
                    instance = new PromoDao();
                }
            }
        }
        return instance;
    }

    public void savePromo(DbConnection db, PromoInfo info, int userId) {
        ContentValues cv = new ContentValues();
        cv.put("amount", info.amount);
        String[] args = new String[]{String.valueOf(userId)};
        // If no row matched, the update returns 0, so user_id is added and the row is inserted.
        // Otherwise the existing row keeps its user_id.
        if (db.update("promo", cv, "user_id =?", args) == 0) {
            cv.put("user_id", userId);
            db.insert("promo", null, cv);
        }
    }
}
