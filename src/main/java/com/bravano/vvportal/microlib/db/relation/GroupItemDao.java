package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.microlib.bean.GroupItem;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.blankj.utilcode.util.CollectionUtils;

/**
 * Keeps the rel_group_item rows that link one group to its ordered items.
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
        // A null or empty item list returns early, so the group's existing rows are not deleted.
        if(!CollectionUtils.isNotEmpty(channelGroup.items))
            return;

        dbWriter.delete("rel_group_item",
                "group_id =?", new String[]{String.valueOf(channelGroup.id)});

        // One ContentValues is reused; group_id stays fixed while the item id and order are
        // overwritten for each insert.
        ContentValues cv = new ContentValues();

        cv.put("group_id", channelGroup.id);
        for(GroupItem groupItem : channelGroup.items) {
            cv.put("ITEM_id", groupItem.id);
            cv.put("item_order", groupItem.order);
            dbWriter.insert("rel_group_item", "group_id", cv);
        }
    }

}
