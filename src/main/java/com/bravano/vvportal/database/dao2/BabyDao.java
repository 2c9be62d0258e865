/*
 * Stores baby growth records in baby_record and reads them back as BabyInfo2 objects. insert adds
 * one row. replaceAll and saveGrowthRecords delete every row, for all users since the delete has
 * no condition, and then go through insert, so the table ends up holding only what they were
 * given. queryAll reads a fixed column list by position.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.baby.model.BabyInfo2;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Baby growth records (baby_record: weight, height and head circumference at a time), in the
 * order stored.
 */
public class BabyDao {

    private BabyDao() {
    }

    private static volatile BabyDao instance;

    public static BabyDao getInstance() {
        if (instance == null) {
            synchronized (BabyDao.class) {
                if (instance == null) {
                    instance = new BabyDao();
                }
            }
        }
        return instance;
    }

    /**
     * A plain insert carrying the record's own id; both replacing writers call it after clearing
     * the table.
     */
    public void insert(DbConnection db, BabyInfo2 record) {
        ContentValues cv = new ContentValues();
        cv.put("id", record.id);
        cv.put("user_id", record.userId);
        cv.put("weight", record.weight);
        cv.put("height", record.height);
        cv.put("head_circumference", record.headCircumference);
        cv.put("create_time", record.createTime);
        db.insert("baby_record", null, cv);
    }

    /** Drops the stored records and keeps only this one. */
    public void replaceAll(DbConnection db, BabyInfo2 record) {
        db.delete("baby_record", null, null);
        insert(db, record);
    }

    /** Replaces the stored records with the list. */
    public void saveGrowthRecords(DbConnection db, List<BabyInfo2> records) {
        db.delete("baby_record", null, null);
        for (BabyInfo2 record : records) {
            insert(db, record);
        }
    }

    public List<BabyInfo2> queryAll(DbConnection db) {
        List<BabyInfo2> list = new ArrayList<>();
        // The projection fixes the indexes read below: 0 is id, 1 user_id, 2 to 4 weight, height
        // and head circumference as doubles, and 5 create_time as a long. Changing one side means
        // changing the other.
        Cursor cursor = db.query("baby_record", new String[]{"id", "user_id", "weight", "height",
                "head_circumference", "create_time"}, null, null, null, null, null);
        // A null cursor ends the loop at once and gives an empty list.
        while (cursor != null && cursor.moveToNext()) {
            list.add(new BabyInfo2(cursor.getInt(0), cursor.getInt(1), cursor.getDouble(2),
                    cursor.getDouble(3), cursor.getDouble(4), cursor.getLong(5)));
        }
        db.closeCursor(cursor);
        return list;
    }
}
