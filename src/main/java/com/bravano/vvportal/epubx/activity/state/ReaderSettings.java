/*
 * Holds the reader's mutable state in public fields: display settings such as font, spacing,
 * margins and colors, book and chapter identity, page counters, menu state, and lists of notes,
 * highlights, copied texts and toolbar items. The constructor fills in defaults through
 * initDefaults, including fields declared in BaseSettings. One shared instance is kept in a static
 * field, and other classes reach it through getInstance, so setInstance must run before any of
 * them read it.
 */
package com.bravano.vvportal.epubx.activity.state;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.base.BaseSettings;
import com.bravano.vvportal.epubx.activity.model.ChapterNotes;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.epubx.activity.model.HighlightItem;
import com.bravano.vvportal.epubx.activity.model.NoteItem;
import com.bravano.vvportal.epubx.toolbar.ToolbarItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReaderSettings extends BaseSettings implements Serializable {

    public int pageStyle;
    public List<NoteItem> notes;
    public boolean showBookmarks;
    public boolean showNotes;
    public int fontSize;
    public int fontIndex;
    public String fontName;
    public boolean isSearchShown;
    public float lineSpacing;
    public int pageMargin;
    public int marginSize;
    public float paragraphSpacing;
    public String themeName;
    public String backgroundColor;
    public String textColor;
    public int brightness;
    public boolean nightMode;
    public ArrayList<HighlightItem> highlights;
    public ArrayList<CopyTextItem> copyTexts;
    public int currentPage;
    public int maxPage;
    public int columnCount;
    public ArrayList<ToolbarItem> menuItems;
    public int menuIndex;
    public boolean menuLocked;
    public String bookPath;
    public String bookFolder;
    public String bookTitle;
    public String bookAuthor;
    public int startPage;
    public int totalPages;
    public String chapterId;
    public String chapterTitle;
    public String pageLabel;
    public int pageCount;
    public boolean isLoaded;
    public boolean hasAnimation;
    public int lastMenuState;
    public boolean isFirstLaunch;
    public boolean isDirty;
    // whether the menu shows the page tab instead of the bookmark tab
    public boolean showPageTab;
    public List<ChapterNotes> pageEvents;
    // whether the contents tab shows the contents tree (notes)
    public boolean useMenuTree;
    // set when a note was added or removed since the notes were last saved
    public boolean notesChanged;

    public ReaderSettings() {
        super();
        initDefaults();
    }

    private static ReaderSettings instance;

    /**
     * Returns whatever setInstance last stored. It is null until then, because the constructor
     * never registers the object it builds.
     */
    public static ReaderSettings getInstance() {
        return instance;
    }

    public static void setInstance(ReaderSettings readerSettings) {
        instance = readerSettings;
    }

    /**
     * Runs on every construction. Fields not set here, such as pageMargin, brightness, totalPages,
     * showPageTab, useMenuTree and notesChanged, keep the Java defaults of 0 or false.
     */
    private void initDefaults() {
        bookId = -1;
        // Uses -1 when getCurrentUser returns null, and otherwise that user's province.
        provinceCode = BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().province;
        autoPlay = false;
        showToolbar = true;
        pageStyle = 0;
        isPlaying = false;
        startPlay = false;
        menuLocked = false;
        showBookmarks = false;
        showNotes = false;
        isFullScreen = false;
        nightMode = false;
        isLandscape = false;
        fontSize = 0;
        fontIndex = 0;
        isEditing = false;
        currentPage = 0;
        maxPage = 0;
        lineSpacing = 0;
        marginSize = 40;
        paragraphSpacing = 0;
        bookFolder = "";
        backgroundColor = "#f6f5f1";
        textColor = "#333333";
        themeName = "";
        fontName = "";
        bookTitle = "";
        bookAuthor = "";
        bookPath = "";
        // The lists are created empty so callers can add to them without a null check.
        highlights = new ArrayList<>();
        notes = new ArrayList<>();
        copyTexts = new ArrayList<>();
        chapterTitle = "";
        // Page numbering starts at 1 here, while currentPage and maxPage start at 0.
        startPage = 1;
        hasAnimation = false;
        chapterId = "";
        columnCount = 1;
        menuItems = new ArrayList<>();
        pageLabel = "";
        isSearchShown = false;
        pageEvents = new ArrayList<>();
        isFirstLaunch = false;
        isDirty = false;
    }

    /**
     * Locks the menu whenever startPlay is false and unlocks it when startPlay is true. menuLocked
     * does not follow startPlay on its own, so this must be called again after startPlay changes.
     */
    public void updateMenuLock() {
        this.menuLocked = !startPlay;
    }
}
