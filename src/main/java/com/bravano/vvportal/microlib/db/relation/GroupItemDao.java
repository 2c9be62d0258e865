/*
 * Stores two kinds of rows through DbConnection: link rows for one group, written on a connection
 * the caller supplies, and a company's item rows, written by replaceItems and appendItems on a
 * connection each of them opens and closes through DatabaseManager. Both item methods share
 * insertItems; replaceItems first deletes the rows matching both company_id and
 * company_identifier, while appendItems deletes nothing and does not check for rows already
 * stored.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.microlib.bean.GroupItem;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.blankj.utilcode.util.CollectionUtils;

import java.util.List;

/**
 * Keeps the rel_group_item rows that link one group to its ordered items, and a company's parsed
 * items themselves (micro_item).
 */
public class GroupItemDao {

    private GroupItemDao(){}

    private static volatile GroupItemDao instance;

    public static GroupItemDao getInstance() {
        if(instance == null) {
            synchronized (GroupItemDao.class) {
                if(instance == null) {
                    instance = new GroupItemDao();
                }
            }
        }
        return instance;
    }

    public void saveGroupItems(DbConnection dbWriter, ChannelGroup channelGroup) {
        // A null or empty item list returns before the delete, leaving the group's existing link
        // rows in place.
        if(!CollectionUtils.isNotEmpty(channelGroup.items))
            return;

        dbWriter.delete("rel_group_item",
                "group_id =?", new String[]{String.valueOf(channelGroup.id)});

        // group_id is set once and the item fields are overwritten on each pass, so every inserted
        // link row carries this group.
        ContentValues cv = new ContentValues();

        cv.put("group_id", channelGroup.id);
        for(GroupItem groupItem : channelGroup.items) {
            cv.put("ITEM_id", groupItem.id);
            cv.put("item_order", groupItem.order);
            dbWriter.insert("rel_group_item", "group_id", cv);
        }
    }

    /** Replaces the company's stored items with the list. */
    public void replaceItems(int companyId, String companyIdentifier, List<GroupItem> items) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        db.delete("micro_item", "company_id =? AND company_identifier =?",
                new String[]{String.valueOf(companyId), companyIdentifier});
        // An empty list here leaves the company with no stored items, since the delete has already
        // run.
        insertItems(db, companyId, companyIdentifier, items);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Adds the list to the company's stored items (a further page). */
    public void appendItems(int companyId, String companyIdentifier, List<GroupItem> items) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        insertItems(db, companyId, companyIdentifier, items);
        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertItems(DbConnection db, int companyId, String companyIdentifier, List<GroupItem> items) {
        // Company columns are put once and the item columns are replaced on each pass, so every
        // row is tagged with the same company; a null list throws at the loop.
        ContentValues cv = new ContentValues();
        cv.put("company_id", companyId);
        cv.put("company_identifier", companyIdentifier);
        for (GroupItem item : items) {
            cv.put("id", item.id);
            cv.put("identifier", item.identifier);
            cv.put("name", item.name);
            cv.put("description", item.description);
            cv.put("library_id", item.libraryId);
            cv.put("sublib_id", item.sublibId);
            cv.put("group_id", item.groupId);
            cv.put("item_order", item.order);
            cv.put("update_time", item.updateTime);
            db.insert("micro_item", null, cv);
        }
    }
}
