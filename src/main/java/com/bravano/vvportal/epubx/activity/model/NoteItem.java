package com.bravano.vvportal.epubx.activity.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the contents tree: a table-of-contents entry with the entries under it, shown by level
 * (the row type) and expanded or not.
 */
public class NoteItem extends HighlightItem implements MultiItemEntity {
    public int page;
    public boolean expanded;
    /**
     * A new item starts collapsed with no children; the entries under it are added afterwards.
     */
    public List<NoteItem> children = new ArrayList<>();

    public NoteItem(HighlightItem item) {
        super(item.readerIndex, item.playOrder, item.chapter, item.title, item.anchor, item.level);
        // The page starts as the chapter, since a chapter is also its page.
        this.page = item.chapter;
    }

    public static NoteItem from(HighlightItem item) {
        return new NoteItem(item);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        // The level is the row type, so the adapter needs a layout for every level the contents
        // can have.
        return level;
    }
}
