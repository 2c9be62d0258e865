/*
 * Holds one channel component exactly as it is passed in. Every field is public and mutable, and
 * the constructor sets each one once from its twenty-one arguments with no checks, defaults or
 * derived values.
 */
package com.bravano.vvportal.microlib.bean;

/**
 * A component of a micro-library channel (a search box or a block), as the component parser builds
 * it: its search settings and where it sits (library, channel, group and order).
 */
public class ComponentItem {
    public int id;
    public String identifier;
    public String name;
    public String comment;
    public String placeholder;
    public int type;
    public int searchType;
    public String searchScope;
    public String searchConfig;
    public long createTime;
    public long updateTime;
    public int libraryId;
    public int companyId;
    public int channelId;
    public int groupId;
    /**
     * groupOrder is the component's position inside groupId. It is stored exactly as given and is
     * not compared or sorted here.
     */
    public int groupOrder;
    public String channelCoverUrl;
    public String title;
    public String description;
    public String content;
    public String tag;

    /**
     * The arguments map one-to-one, in declaration order, onto the fields. Many of them share a
     * type (ints, longs, Strings), so an argument passed in the wrong position still compiles and
     * lands silently in the wrong field. Callers must follow this order exactly.
     */
    public ComponentItem(int id, String identifier, String name, String comment, String placeholder, int type, int searchType, String searchScope, String searchConfig, long createTime, long updateTime, int libraryId, int companyId, int channelId, int groupId, int groupOrder, String channelCoverUrl, String title, String description, String content, String tag) {
        this.id = id;
        this.identifier = identifier;
        this.name = name;
        this.comment = comment;
        this.placeholder = placeholder;
        this.type = type;
        this.searchType = searchType;
        this.searchScope = searchScope;
        this.searchConfig = searchConfig;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupId = groupId;
        this.groupOrder = groupOrder;
        this.channelCoverUrl = channelCoverUrl;
        this.title = title;
        this.description = description;
        this.content = content;
        this.tag = tag;
    }
}
