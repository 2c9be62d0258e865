/*
 * Replaces the rebate_record rows of one user with a new list, one row per RebateItem. getInstance
 * creates one shared instance under double-checked locking.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.promo.model.RebateItem;

import java.util.List;

/**
 * The rebates of one user's promotion account (rebate_record); a new list replaces the user's
 * stored one.
 */
public class RebateRecordDao {

    private RebateRecordDao() {
    }

    private static volatile RebateRecordDao instance;

    public static RebateRecordDao getInstance() {
        if (instance == null) {
            synchronized (RebateRecordDao.class) {
                if (instance == null) {
                    instance = new RebateRecordDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, List<RebateItem> list, int userId) {
        // The user's old rows are deleted first, so an empty list just leaves the user with none.
        // A null list throws in the loop after this delete has already run.
        db.delete("rebate_record", "user_id =?", new String[]{String.valueOf(userId)});
        // One ContentValues is reused for every row. user_id is set once, and the loop overwrites
        // every other key on each pass, so no value carries over from the item before.
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        for (RebateItem item : list) {
            cv.put("item_id", item.itemId);
            cv.put("item_identifier", item.itemIdentifier);
            cv.put("company_id", item.companyId);
            cv.put("company_identifier", item.companyIdentifier);
            cv.put("name", item.name);
            cv.put("cover", item.cover);
            cv.put("item_type", item.itemType);
            cv.put("book_type", item.bookType);
            cv.put("buy_time", item.buyTime);
            cv.put("buyer_name", item.buyerName);
            cv.put("amount", item.amount);
            db.insert("rebate_record", null, cv);
        }
    }
}
