package com.bravano.vvportal.microlib.bean;

import com.bravano.vvportal.microlib.entity.MicroList;
import com.bravano.vvportal.microlib.entity.MicroStyle;

import java.util.List;

/**
 * An item of a micro-library group, as the group parser builds it: the item's identity and
 * library, its place in the group ({@link #order}), its three text lines with their styles, the
 * extended fields loaded later and whether the user marked it.
 */
public class GroupItem {
    public int id;
    public String identifier;
    public int number;
    public String name;
    public String description;
    public int libraryId;
    public int sublibId;
    public int online;
    public int deleted;
    public long createTime;
    public long updateTime;
    public int companyId;
    public int groupId;
    public int relType;
    public int order;
    public int bookpageFlag;
    /**
     * Starts as whatever list is passed in, possibly null, and may be filled in later.
     */
    public List<MicroEntry> extendFields;
    public MicroList introLine;
    public MicroStyle introStyle;
    public MicroList wordLine;
    public MicroStyle wordStyle;
    public MicroList historyLine;
    public MicroStyle historyStyle;
    public String signIdentifier;
    /**
     * Not a constructor argument, so it starts at 0 until the mark is looked up and set.
     */
    public int markState;
    /** The search keyword the item was found with, and its name and description with the keyword coloured. */
    public String highlight;
    /**
     * CharSequence lets these hold styled text with the keyword coloured, not only plain strings.
     * Both start null until a search fills them.
     */
    public CharSequence titleSpan;
    public CharSequence contentSpan;

    /**
     * Assigns the 24 arguments in declaration order. markState, highlight and the two spans are
     * left at their defaults, 0 or null. Keep callers aligned when adding a parameter, since many
     * neighbouring arguments share a type.
     */
    public GroupItem(int id, String identifier, int number, String name, String description, int libraryId,
                     int sublibId, int online, int deleted, long createTime, long updateTime, int companyId,
                     int groupId, int relType, int order, int bookpageFlag, List<MicroEntry> extendFields,
                     MicroList introLine, MicroStyle introStyle, MicroList wordLine, MicroStyle wordStyle,
                     MicroList historyLine, MicroStyle historyStyle, String signIdentifier) {
        this.id = id;
        this.identifier = identifier;
        this.number = number;
        this.name = name;
        this.description = description;
        this.libraryId = libraryId;
        this.sublibId = sublibId;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.companyId = companyId;
        this.groupId = groupId;
        this.relType = relType;
        this.order = order;
        this.bookpageFlag = bookpageFlag;
        this.extendFields = extendFields;
        this.introLine = introLine;
        this.introStyle = introStyle;
        this.wordLine = wordLine;
        this.wordStyle = wordStyle;
        this.historyLine = historyLine;
        this.historyStyle = historyStyle;
        this.signIdentifier = signIdentifier;
    }
}
