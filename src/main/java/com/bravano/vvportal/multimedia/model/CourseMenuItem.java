package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.multimedia.playlist.MenuNode;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An entry of a course's table of contents: a section (item type 1, a folder the list expands)
 * or a lesson (item type 2, a leaf with its {@link #media}). Level 0 is a top section; deeper
 * sections are flattened into it by the playlist code.
 */
public class CourseMenuItem extends MenuNode implements MultiItemEntity {
    public int bookId;
    public String name;
    public int level;
    public int position;
    public int itemType;
    public int lessonId;
    public int lessonPosition;
    public MediaItem media;
    public boolean expanded;
    public int categoryType;
    public String cover;
    public int nameDisplay;
    public int showStatus;
    public long startTime;
    public int groupPosition;
    public int positionInGroup;
    /** The course's lock type as the course menu binds it (BookPageHelper.getLockType). */
    public int lockType;
    /** A section the server marks locked. */
    public boolean locked;
    /** Unlocked by the course's lock rule, and so open to the user (accessible). */
    public boolean unlocked;
    public boolean accessible;

    /**
     * Sections built by the shorter constructors get categoryType 0, so isHeader counts them as
     * headers.
     */
    public CourseMenuItem(int bookId, int parentId, int id, String name, int level, int position, int itemType,
                          int lessonId, int lessonPosition, MediaItem media, boolean expanded, int categoryType,
                          String cover, int nameDisplay, int showStatus, long startTime) {
        super(id, parentId);
        this.bookId = bookId;
        this.name = name;
        this.level = level;
        this.position = position;
        this.itemType = itemType;
        this.lessonId = lessonId;
        this.lessonPosition = lessonPosition;
        this.media = media;
        this.expanded = expanded;
        this.categoryType = categoryType;
        this.cover = cover;
        this.nameDisplay = nameDisplay;
        this.showStatus = showStatus;
        this.startTime = startTime;
    }

    public CourseMenuItem(int bookId, int parentId, int id, String name, int level, int position, int itemType,
                          int lessonId, int lessonPosition, MediaItem media, boolean expanded, String cover,
                          int nameDisplay, int showStatus, long startTime) {
        this(bookId, parentId, id, name, level, position, itemType, lessonId, lessonPosition, media, expanded, 0,
                cover, nameDisplay, showStatus, startTime);
    }

    /**
     * Entries built with this constructor start collapsed.
     */
    public CourseMenuItem(int bookId, int parentId, int id, String name, int level, int position, int itemType,
                          int lessonId, int lessonPosition, MediaItem media, String cover, int nameDisplay,
                          int showStatus, long startTime) {
        this(bookId, parentId, id, name, level, position, itemType, lessonId, lessonPosition, media, false, 0,
                cover, nameDisplay, showStatus, startTime);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * A header section: a plain menu entry that carries no lessons of its own (the parser's
     * category types other than 2).
     */
    public boolean isHeader() {
        // Lessons are never headers, and a section with categoryType 2 is not one either.
        return isSection() && categoryType != 2;
    }

    /** Shown in the menu: every section above it is expanded. */
    public boolean isVisible() {
        // Walks up the parents until one is not a CourseMenuItem. An entry with no such parent is
        // always visible, and a single collapsed ancestor hides it.
        for (MenuNode node = parent; node instanceof CourseMenuItem; node = node.parent) {
            if (!((CourseMenuItem) node).expanded) {
                return false;
            }
        }
        return true;
    }

    /** The entry comes right after the section in the menu's order. */
    public static boolean isAdjacent(CourseMenuItem section, CourseMenuItem item) {
        // Compares menu positions only: a section at 4 is adjacent to an item at 5 but not to one
        // at 6.
        return item.position == section.position + 1;
    }

    public boolean isSection() {
        return itemType == 1;
    }

    public boolean isLesson() {
        return itemType == 2;
    }

    /** A book entry: a lesson that opens a book rather than a medium. */
    public boolean isBook() {
        // A lesson with no media and a lessonId of 0 or less is neither a book nor playable.
        return isLesson() && media == null && lessonId > 0;
    }

    public boolean isPlayable() {
        // A lesson with media still cannot be played until its media reports itself available.
        return isLesson() && media != null && media.isAvailable();
    }

    public boolean isDownloaded() {
        return media != null && media.isDownloaded();
    }

    /** Entries the server marks hidden (show status 0) are disabled. */
    public boolean isEnabled() {
        return showStatus != 0;
    }

    /** A node below the top level may move up a level. */
    public boolean canPromote() {
        // Level 0 entries are already at the top and cannot move up.
        return level > 0;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** A section without entries has nothing to expand. */
    public boolean isExpandDisabled() {
        // Lessons can never expand; sections can only when they have children.
        return !isSection() || children.isEmpty();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean isLeaf() {
        return isLesson();
    }

    @Override
    public boolean isFolder() {
        return isSection();
    }
}
