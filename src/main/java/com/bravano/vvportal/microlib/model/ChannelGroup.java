/*
 * Holds one group of a micro-library channel, with the group's items, as plain public fields. The
 * constructor sets every field once, in parameter order, and nothing else in the class changes
 * them.
 */
package com.bravano.vvportal.microlib.model;

import com.bravano.vvportal.microlib.bean.GroupItem;

import java.util.List;

/**
 * A group of a micro-library channel with its items, as the group parser builds it.
 */
public class ChannelGroup {
    public int id;
    public String identifier;
    public int libraryId;
    public String name;
    public String description;
    public int online;
    public int deleted;
    public long createTime;
    public long updateTime;
    public int filterType;
    public String param;
    public String cover;
    public String coverPadX;
    public String coverPadY;
    public int companyId;
    public int channelId;
    public int order;
    public String channelCoverUrl;
    public String intro1;
    public String intro2;
    /**
     * The constructor stores the caller's list reference, so later changes to that list show up
     * here.
     */
    public List<GroupItem> items;

    /**
     * Every field is a positional argument and many neighbouring parameters share a type (String
     * or int), so swapping two of them at a call site still compiles.
     */
    public ChannelGroup(int id, String identifier, int libraryId, String name, String description, int online,
                        int deleted, long createTime, long updateTime, int filterType, String param, String cover,
                        String coverPadX, String coverPadY, int companyId, int channelId, int order,
                        String channelCoverUrl, String intro1, String intro2, List<GroupItem> items) {
        this.id = id;
        this.identifier = identifier;
        this.libraryId = libraryId;
        this.name = name;
        this.description = description;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.filterType = filterType;
        this.param = param;
        this.cover = cover;
        this.coverPadX = coverPadX;
        this.coverPadY = coverPadY;
        this.companyId = companyId;
        this.channelId = channelId;
        this.order = order;
        this.channelCoverUrl = channelCoverUrl;
        this.intro1 = intro1;
        this.intro2 = intro2;
        this.items = items;
    }
}
