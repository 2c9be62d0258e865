/*
 * Stores one user's cash withdrawal list in the `cash_record` table, behind a lazily created
 * singleton. `save` first deletes every row of that user and then inserts one row per item. The
 * stored list therefore matches the last list saved: a user with 3 stored rows who saves 2 items
 * ends up with 2 rows, and an empty list clears them all.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.promo.model.PromoItem;

import java.util.List;

/**
 * The cash withdrawals of one user's promotion account (cash_record: time and amount); a new list
 * replaces the user's stored one.
 */
public class CashRecordDao {

    private CashRecordDao() {
    }

    /**
     * `volatile` makes the double-checked locking in `getInstance` hand other threads a fully
     * built instance.
     */
    private static volatile CashRecordDao instance;

    public static CashRecordDao getInstance() {
        if (instance == null) {
            synchronized (CashRecordDao.class) {
                if (instance == null) {
                    instance = new CashRecordDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, List<PromoItem> list, int userId) {
        db.delete("cash_record", "user_id =?", new String[]{String.valueOf(userId)});
        // One `ContentValues` is reused. `user_id` is put once and stays for every insert, while
        // `time` and `amount` are overwritten on each pass.
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        for (PromoItem item : list) {
            cv.put("time", item.time);
            // The `amount` column takes the item's `price`.
            cv.put("amount", item.price);
            db.insert("cash_record", null, cv);
        }
    }
}
