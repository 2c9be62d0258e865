/*
 * Saves one user's baby information into baby_info as an upsert. It first updates the row matching
 * the user id and inserts a new row only when none matched, so saving twice for the same user
 * still leaves a single row.
 */
package com.bravano.vvportal.database.dao.main;

import android.content.ContentValues;

import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * One baby_info row per user: the baby's stage, dates, sex, name and blood type.
 */
public class BabyInfoDao {

    private BabyInfoDao() {
    }

    private static volatile BabyInfoDao instance;

    public static BabyInfoDao getInstance() {
        if (instance == null) {
            synchronized (BabyInfoDao.class) {
                if (instance == null) {
                    instance = new BabyInfoDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, BabyInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("stage", info.stage);
        cv.put("due_date", info.dueDate);
        cv.put("gestational_weeks", info.gestationalWeeks);
        cv.put("sex", info.sex);
        cv.put("birthday", info.birthday);
        cv.put("name", info.name);
        cv.put("blood_type", info.bloodType);
        cv.put("rare_disease", info.rareDisease);
        String[] args = new String[]{String.valueOf(info.userId)};
        // Example: the first save for user 5 updates nothing and inserts a row with user_id 5.
        // Later saves for user 5 overwrite its eight fields in place.
        if (db.update("baby_info", cv, "user_id =?", args) == 0) {
            // user_id goes into the values only for the insert, so the update above never changes
            // a row's key.
            cv.put("user_id", info.userId);
            db.insert("baby_info", null, cv);
        }
    }
}
