/*
 * Replaces the rel_channel_group rows of one channel with its current group list, through one
 * shared instance created on first use.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.List;

public class ChannelGroupDao {

    private ChannelGroupDao() {
    }

    private static volatile ChannelGroupDao instance;

    public static ChannelGroupDao getInstance() {
        if (instance == null) {
            synchronized (ChannelGroupDao.class) {
                if (instance == null) {
                    instance = new ChannelGroupDao();
                }
            }
        }
        return instance;
    }

    public void saveChannelGroups(DbConnection dbWriter, CategoryChannel categoryChannel) {
        List<ChannelGroup> channelGroupList = categoryChannel.groups;

        // A null or empty group list returns before the delete, so the channel's stored rows are
        // kept rather than cleared.
        if (channelGroupList == null || channelGroupList.isEmpty()) return;

        dbWriter.delete("rel_channel_group",
                "channel_id =?", new String[]{String.valueOf(categoryChannel.id)});

        // One ContentValues is reused: channel and company are set once, and group_id and
        // group_order are overwritten on each pass, so each insert carries the current group.
        ContentValues cv = new ContentValues();
        cv.put("channel_id", categoryChannel.id);
        cv.put("company_id", categoryChannel.companyId);
        for (ChannelGroup cg : categoryChannel.groups) {
            cv.put("group_id", cg.id);
            cv.put("group_order", cg.order);
            dbWriter.insert("rel_channel_group", "channel_id", cv);
        }
    }

}
