/*
 * Replaces the categories stored for one library and group code: it deletes the old micro_category
 * rows, then inserts one row for each MicroGroup in list order. The instance is a lazily created
 * singleton.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.model.MicroGroup;

import java.util.List;

/**
 * The category (kind) list of one micro library and group code (micro_category); a new list
 * replaces the stored one.
 */
public class MicroLibCategoryRelation {

    private MicroLibCategoryRelation() {
    }

    private static volatile MicroLibCategoryRelation instance;

    public static MicroLibCategoryRelation getInstance() {
        if (instance == null) {
            synchronized (MicroLibCategoryRelation.class) {
                if (instance == null) {
                    instance = new MicroLibCategoryRelation();
                }
            }
        }
        return instance;
    }

    public void saveCategories(int libraryId, String groupCode, List<MicroGroup> list) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The delete runs even when the list is null, so passing null clears the stored
        // categories. For example, saveCategories(3, "A", null) removes every row for library 3
        // and group code "A" and writes none.
        db.delete("micro_category", "library_id =? AND group_code =?", new String[]{String.valueOf(libraryId), groupCode});
        if (list != null) {
            // The key columns are set once. The five per-category columns are overwritten on each
            // pass, so each insert carries only the current group's values.
            ContentValues cv = new ContentValues();
            cv.put("library_id", libraryId);
            cv.put("group_code", groupCode);
            for (MicroGroup group : list) {
                cv.put("kind_id", group.kindId);
                cv.put("code", group.code);
                cv.put("name", group.name);
                cv.put("update_time", group.updateTime);
                // The group's order is kept in order_no so the stored list can be read back in its
                // original order.
                cv.put("order_no", group.order);
                db.insert("micro_category", null, cv);
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
