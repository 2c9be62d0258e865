/*
 * Replaces the groups stored for one page index of a group code: it deletes that page's
 * micro_group rows, then inserts one row for each ChannelGroup in list order. The instance is a
 * lazily created singleton.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.model.ChannelGroup;

import java.util.List;

/**
 * The groups loaded for one page of a group code (micro_group); a new page replaces the stored one.
 */
public class MicroLibGroupRelation {

    private MicroLibGroupRelation() {
    }

    private static volatile MicroLibGroupRelation instance;

    public static MicroLibGroupRelation getInstance() {
        if (instance == null) {
            synchronized (MicroLibGroupRelation.class) {
                if (instance == null) {
                    instance = new MicroLibGroupRelation();
                }
            }
        }
        return instance;
    }

    public void saveGroups(int pageIndex, String groupCode, List<ChannelGroup> list) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The key is the page index together with the group code, so saving page 2 leaves the
        // stored rows of pages 1 and 3 of the same group code untouched.
        db.delete("micro_group", "page_index =? AND group_code =?", new String[]{String.valueOf(pageIndex), groupCode});
        // page_index and group_code are set once. The ten group columns below are overwritten
        // before each insert.
        ContentValues cv = new ContentValues();
        cv.put("page_index", pageIndex);
        cv.put("group_code", groupCode);
        // The list must not be null, because it is iterated without a check and the loop would
        // throw after the delete has run. An empty list just leaves the page with no groups.
        for (ChannelGroup group : list) {
            cv.put("id", group.id);
            cv.put("identifier", group.identifier);
            cv.put("library_id", group.libraryId);
            cv.put("name", group.name);
            cv.put("description", group.description);
            cv.put("cover", group.cover);
            cv.put("company_id", group.companyId);
            cv.put("channel_id", group.channelId);
            // The group's order goes to order_no, while update_time keeps the group's own time as
            // given.
            cv.put("order_no", group.order);
            cv.put("update_time", group.updateTime);
            db.insert("micro_group", null, cv);
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
