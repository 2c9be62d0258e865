/*
 * Writes and reads one promo_account row per user id, and each call is given its own DbConnection.
 * getInstance lazily creates a single shared instance using double-checked locking. save first
 * updates the user's row and inserts one only when the update changed nothing. query returns the
 * four amounts of the first matching row.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.promo.bean.PromoAccount;

/**
 * One promo_account row per user: the promoter's balance and rebate/cash totals.
 */
public class PromoAccountDao {

    private PromoAccountDao() {
    }

    /**
     * volatile makes sure no thread sees a partly built instance when reading it outside the lock.
     */
    private static volatile PromoAccountDao instance;

    public static PromoAccountDao getInstance() {
        if (instance == null) {
            synchronized (PromoAccountDao.class) {
                if (instance == null) {
                    instance = new PromoAccountDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, PromoAccount account, int userId) {
        ContentValues cv = new ContentValues();
        cv.put("remainder", account.remainder);
        cv.put("rebate_total", account.rebateTotal);
        cv.put("cash_total", account.cashTotal);
        cv.put("month_rebate", account.monthRebate);
        String[] args = new String[]{String.valueOf(userId)};
        // The update changes no row (returns 0) only when the user has none yet. In that case
        // user_id, which the where clause covered, is added so the insert creates the row. For
        // userId 42 the args are {"42"}.
        if (db.update("promo_account", cv, "user_id =?", args) == 0) {
            cv.put("user_id", userId);
            db.insert("promo_account", null, cv);
        }
    }

    /** The user's stored account, or null when none was stored. */
    public PromoAccount query(DbConnection db, int userId) {
        PromoAccount account = null;
        Cursor c = db.query("promo_account", new String[]{"remainder", "rebate_total", "cash_total", "month_rebate"},
                "user_id =?", new String[]{String.valueOf(userId)}, null, null, null);
        // Only the first row is read. The getDouble indexes 0 to 3 follow the order of the column
        // array above.
        if (c != null && c.moveToNext()) {
            account = new PromoAccount(c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3));
        }
        db.closeCursor(c);
        return account;
    }
}
