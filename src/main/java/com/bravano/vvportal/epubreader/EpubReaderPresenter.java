/*
 * Implements the reader presenter by passing content work (chapter text, HTML, resources, images,
 * notes, table of contents) to an EpubBook, and pagination, anchors and rendering to an
 * EpubLayoutEngine. Both stay null until initialize() creates them. Every method that delegates
 * checks for null first and falls back to an empty string, 0, null or false. Total pages and the
 * chapter of a page are answered by the host, which receives this presenter in the constructor.
 * Table-of-contents chapter indices are one-based and are shifted down by one before they reach
 * the layout engine.
 */
package com.bravano.vvportal.epubreader;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.epubreader.core.EpubBook;
import com.bravano.vvportal.epubreader.core.EpubLayoutEngine;
import com.bravano.vvportal.epubx.activity.model.ChapterInfo;
import com.bravano.vvportal.epubx.activity.model.HighlightItem;
import com.bravano.vvportal.epubx.activity.model.NoteItem;
import com.bravano.vvportal.epubx.activity.model.PageListener;
import com.bravano.vvportal.epubx.activity.model.PageRange;
import com.bravano.vvportal.util.TextUtil;
import com.stsepub.EpubToc;
import com.stsepub.Metadata;

import java.util.ArrayList;
import java.util.List;

public class EpubReaderPresenter implements EpubReaderView {

    /**
     * Host view that owns this presenter; total-page and chapter-of-page queries go to it rather
     * than to the layout.
     */
    private final EpubReaderHost host;

    /**
     * Content source; initialize() creates it only while it is still null.
     */
    private EpubBook book = null;
    /**
     * Pagination and rendering engine; like book, initialize() creates it only while it is still
     * null.
     */
    private EpubLayoutEngine layout = null;
    /**
     * Chapter paths handed to the layout on each render; built on the first renderPage call and
     * reused after that.
     */
    private ArrayList<String> pagePaths = null;

    /**
     * Registers itself with the host at once; book and layout are still null here, so until
     * initialize() runs the content methods return their fallback values.
     */
    public EpubReaderPresenter(EpubReaderHost host) {
        this.host = host;

        host.setPresenter(this);
    }

    /**
     * Finds the first chapter, in layout order, whose inclusive startPage..endPage span holds the
     * page. It fills the range with the one-based chapter number, the one-based page within that
     * chapter and the chapter's page count. Example: chapterIndex 2, startPage 10, endPage 14,
     * pageCount 5 and page 12 give set(3, 3, 5).
     */
    @Override
    public PageRange getPageRange(int readingPageIndex) {
        PageRange pageRange = new PageRange();

        if (layout != null){
            int count = layout.getChapterCount();
            for (int i =0; i < count; i++) {
                ChapterInfo info = layout.getChapterInfo(i);

                // A null entry ends the scan early, so later chapters are never checked and the
                // unset range is returned, as it is when nothing matches or there is no layout.
                if (info == null) {
                    return pageRange;
                }

                int start = info.startPage;
                int end = info.endPage;

                if (readingPageIndex >= start && readingPageIndex <= end) {

                    int offset = readingPageIndex - start;

                    pageRange.set(info.chapterIndex + 1, offset + 1, info.pageCount);

                    return pageRange;
                }
            }
        }

        return pageRange;
    }

    @Override
    public String getChapterText(int chapterIndexOfReader) {

        if (book != null) {
            return book.getChapterText(chapterIndexOfReader);
        } else {
            return "";
        }
    }

    /**
     * Takes a one-based table-of-contents index while the layout counts from zero, so TOC chapter
     * 1 asks the layout for chapter 0.
     */
    @Override
    public int getChapterPageCount(int chapterIndexOfToc) {
        if (layout != null) {
            return layout.getChapterPageCount(chapterIndexOfToc - 1);
        } else {
            return 0;
        }
    }

    /**
     * Unlike getChapterPageCount, this passes the chapter index to the layout unchanged, without
     * the one-based shift.
     */
    @Override
    public int findPageIndex(int chapterIndexOfToc, int readingPageIndex, float curFontIndex, String anchor, boolean isNightMode, int windowHeight) {
        if (layout != null) {
            return layout.findPageIndex(chapterIndexOfToc, readingPageIndex, curFontIndex, anchor, isNightMode, windowHeight);
        } else {
            return 0;
        }
    }

    /**
     * False until initialize() has created the book and the book reports itself loaded.
     */
    @Override
    public boolean isLoaded() {
        return book != null && book.isLoaded();
    }

    @Override
    public void clearPages() {
        if (layout != null) {
            layout.clearPages();
        }
    }

    @Override
    public String getChapterHtml(int chapterIndexOfReader) {
        if (book != null) {
            return book.getChapterHtml(chapterIndexOfReader);
        } else {
            return "";
        }
    }

    @Override
    public void setCurrentAnchor(String anchor) {
        if (book != null) {
            book.setCurrentAnchor(anchor);
        }
    }

    @Override
    public void setPageFontSize(int readingPageIndex, float fontPercent) {
        if (layout != null) {
            layout.setPageFontSize(true, readingPageIndex, fontPercent);
        }
    }

    @Override
    public int getChapterIndex(int page) {
        return host.getChapterIndex(page);
    }

    @Override
    public void applyPageScale(int pageIndex, float fontPercent) {
        if (layout != null) {
            layout.applyPageScale(true, false, pageIndex, fontPercent);
        }
    }

    @Override
    public String getChapterFileName(int chapterIndexOfReader) {
        if (book != null) {
            return book.getChapterFileName(chapterIndexOfReader);
        } else {
            return "";
        }
    }

    @Override
    public Bitmap getImage(String path) {
        if (book != null) {
            return book.getImage(path);
        } else {
            return null;
        }
    }

    /**
     * Appends one HighlightItem per book TOC entry, in the book's order, each tagged with the
     * given reader chapter index. Nothing is appended without a book or a TOC list.
     */
    @Override
    public void fillToc(int chapterIndexOfReader, ArrayList<HighlightItem> allTocItems) {

        if (book != null) {

            ArrayList<EpubToc> mapTocs = book.getTocList();

            if (mapTocs != null) {

                for (int index = 0; index < mapTocs.size(); index++) {

                    EpubToc epubToc = mapTocs.get(index);

                    // Text is rewritten on the EpubToc object itself: first normalized by the
                    // book, then cleaned by TextUtil.
                    if (epubToc.m_szText != null) {
                        epubToc.m_szText = book.normalizeText(epubToc.m_szText);
                        epubToc.m_szText = TextUtil.cleanText(epubToc.m_szText);
                    } else {
                        // An entry without text gets a label built from its one-based position, so
                        // the fifth entry becomes 第5章.
                        epubToc.m_szText = "第" + (index + 1) + "章";
                    }

                    HighlightItem item = new HighlightItem(chapterIndexOfReader, epubToc.m_nPlayOrder, epubToc.m_nChapter, epubToc.m_szText, epubToc.m_szAnchor, epubToc.m_nLevel);
                    allTocItems.add(item);
                }
            }
        }
    }

    @Override
    public int getBookCount() {
        if (book != null) {
            return book.getBookCount();
        } else {
            return 0;
        }
    }

    @Override
    public String getChapterName(int chapterIndexOfReader) {
        if (book != null) {
            return book.getChapterName(chapterIndexOfReader);
        } else {
            return "";
        }
    }

    @Override
    public void jumpToAnchor(String currentAnchor) {
        if (layout != null) {
            layout.jumpToAnchor(true, -1, currentAnchor);
        }
    }

    @Override
    public WebResourceResponse getResource(String ref, String mimeType, int chapterIndexOfReader) {
        if (book != null) {
            return book.getResource(ref, mimeType, chapterIndexOfReader);
        } else {
            return null;
        }
    }

    /**
     * Appends the chapter's path to the book's base URL; a null or empty path yields the base URL
     * alone.
     */
    @Override
    public String getPageUrl(int pageIndex) {
        if (book != null) {
            String path = book.getChapterPath(pageIndex);

            if (path == null || path.isEmpty()) {
                return book.getBaseUrl();
            }

            return book.getBaseUrl() + path;
        } else {
            return "";
        }
    }

    /**
     * Does nothing unless both book and layout exist. On the first call it fixes the chapter path
     * list for all later renders. With isRenderFirst set and position inside the book's list, only
     * the first position paths are kept, so 10 paths with position 3 keep paths 0 to 2. Otherwise
     * the book's list is used as returned. Later calls reuse pagePaths and ignore isRenderFirst
     * and position.
     */
    @Override
    public void renderPage(String cssContent, String nightCssContent, boolean nightModeOn, boolean applyNightMode, WebView webView, int fontSize, int count, float pageScale, String script, boolean isRenderFirst, int position, boolean relayout, int pageIndex, int windowHeight) {
        if (book != null && layout != null) {
            if (pagePaths == null) {
                pagePaths = new ArrayList<>();

                ArrayList<String> paths = book.getChapterPaths();

                if (isRenderFirst && paths != null && position < paths.size()) {
                    for (int i = 0; i < paths.size(); i++) {
                        if (i >= position) {
                            break;
                        }

                        String path = paths.get(i);
                        pagePaths.add(path);
                    }
                } else {
                    // If the book returns null here, pagePaths becomes null again and the next
                    // call rebuilds it.
                    pagePaths = paths;
                }
            }

            // The layout receives both the caller's fontSize and the book's own font size.
            int size = book.getFontSize();

            // The book is handed to the layout, with the relayout flag, before each render.
            layout.setBook(relayout, book);
            layout.render(webView, fontSize, pagePaths, size, nightModeOn, applyNightMode, count, pageScale, script, pageIndex, windowHeight, cssContent);
        }
    }

    /**
     * Returns a range holding the one-based TOC index, the chapter's first page and its last page.
     * These are not the page-within-chapter and count that getPageRange stores. Returns null, not
     * an empty range, when there is no layout or no such chapter.
     */
    @Override
    public PageRange getChapterPageRange(int chapterIndexOfToc) {

        if (layout != null) {

            ChapterInfo chapterInfo = layout.getChapterInfo(chapterIndexOfToc - 1);

            if (chapterInfo != null) {

                int readingPageIndex = chapterInfo.startPage;
                int endPage = chapterInfo.endPage;

                return new PageRange(chapterIndexOfToc, readingPageIndex, endPage);
            }
        }

        return null;
    }

    /**
     * Creates book and layout only if they are missing, so a second call keeps the existing
     * instances and does not apply its currentPage and totalPages.
     */
    @Override
    public void initialize(int currentPage, int totalPages) {
        if (book == null) {
            book = new EpubBook(currentPage, totalPages);
        }

        if (layout == null) {
            layout = new EpubLayoutEngine();
        }
    }

    /**
     * Builds a tree of up to three levels from a flat list and depends on list order. Each level-1
     * item goes under the level-0 item last seen for the same chapter. Each level-2 item goes
     * under the last level-1 item of that chapter. A child whose parent has not appeared yet is
     * not attached, and items at other levels are ignored.
     */
    @Override
    public List<NoteItem> buildTocTree(int chapterIndexOfToc, ArrayList<HighlightItem> noteTocList) {

        // 按章节分别记录0级和1级目录项
        SparseArray<NoteItem> level0Tocs = new SparseArray<NoteItem>();
        SparseArray<NoteItem> level1Tocs = new SparseArray<NoteItem>();

        if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(noteTocList)) {
            for (HighlightItem item : noteTocList) {

                NoteItem noteItem = NoteItem.from(item);

                if (item.level == 0) {
                    // A later level-0 item for the same chapter replaces the earlier one, so each
                    // chapter gives at most one root, and the replaced root with its children is
                    // left out.
                    level0Tocs.put(item.chapter, noteItem);
                } else if (item.level == 1) {

                    NoteItem parentToc = level0Tocs.get(item.chapter);
                    if (parentToc != null) {
                        parentToc.children.add(noteItem);
                    }
                    // Recorded even when it had no parent, so level-2 items can still attach to it
                    // although it never reaches the result.
                    level1Tocs.put(item.chapter, noteItem);
                } else if (item.level == 2) {

                    NoteItem parentToc = level1Tocs.get(item.chapter);
                    if (parentToc != null) {
                        parentToc.children.add(noteItem);
                    }
                }
            }
        }

        List<NoteItem> result = new ArrayList<>();
        // SparseArray keeps its keys sorted, so roots come out in ascending chapter order whatever
        // the input order; a null or empty input gives an empty list.
        final int level0Size = level0Tocs.size();
        for (int i = 0; i < level0Size; i++) {
            result.add(level0Tocs.valueAt(i));
        }
        return result;
    }

    @Override
    public int getTotalPages() {

        return host.getTotalPages();
    }

    @Override
    public void saveNote(String chapterName, String name, String chapterAnchor, String htmlText) {
        if (book != null) {
            book.saveNote(chapterName, name, chapterAnchor, htmlText);
        }
    }

    /**
     * Returns 1 rather than 0 when there is no book.
     */
    @Override
    public int getFontSize() {
        if (book != null) {
            return book.getFontSize();
        } else {
            return 1;
        }
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        if (layout != null) {
            layout.setNightMode(isNightMode);
        }
    }

    @Override
    public boolean hasNotes() {
        return book != null && book.hasNotes();
    }

    /**
     * Treats pageIndex minus one as a zero-based layout chapter and picks a page in it:
     * round((fontSize * count * 5 + 2) / 5), which equals round(fontSize * count + 0.4), clamped
     * to 1..count. Example: fontSize 0.5 with 9 pages gives 24.5 / 5 = 4.9, so page 5, while
     * fontSize 0 gives 0, raised to 1. Returns null with no layout or a chapter without pages.
     */
    @Override
    public PageRange getPageRangeAt(int pageIndex, float fontSize) {

        if (layout != null) {
            int chapterIndexOfToc = pageIndex - 1;

            int chapterPageCount = layout.getChapterPageCount(chapterIndexOfToc);
            if (chapterPageCount > 0) {

                int newPage = Math.round((fontSize * chapterPageCount * 5 + 2) / 5);

                if (newPage < 1) {
                    newPage = 1;
                }

                if (newPage > chapterPageCount) {
                    newPage = chapterPageCount;
                }

                return new PageRange(pageIndex, newPage, chapterPageCount);
            }
        }

        return null;
    }

    /**
     * Releases book and layout but keeps the references, so a later initialize() reuses these same
     * instances.
     */
    @Override
    public void release() {
        if (book != null) {
            book.release();
        }

        if (layout != null) {
            layout.release();
        }
    }

    @Override
    public boolean hasBookmarks() {
        return book != null && book.hasBookmarks();
    }

    @Override
    public Metadata getMetadata(int chapterIndexOfReader){
        if (book != null) {
            return book.getMetadata(chapterIndexOfReader);
        } else {
            return null;
        }
    }

    @Override
    public String getPageHtmlByIndex(int fontSize, int pageIndex, boolean applyNightMode, String cssContent, PageListener pageListener) {
        if (book != null) {
            return book.getPageHtmlByIndex(fontSize, pageIndex, applyNightMode, false, cssContent, pageListener);
        } else {
            return "";
        }
    }

    @Override
    public String getPageHtmlByAnchor(int fontSize, String anchor, boolean applyNightMode, String cssContent, PageListener pageListener) {
        if (book != null) {
            return book.getPageHtmlByAnchor(fontSize, anchor, applyNightMode, false, cssContent, pageListener);
        } else {
            return "";
        }
    }

    @Override
    public boolean isAnchorValid(String anchor) {
        if (book != null) {
            return book.isAnchorValid(anchor);
        } else {
            return false;
        }
    }

    /**
     * Current page as tracked by the book; 0 before initialize().
     */
    @Override
    public int getCurrentPage() {
        if (book != null) {
            return book.getCurrentPage();
        } else {
            return 0;
        }
    }

    /**
     * Same as getPageUrl, but prefixes the book's base path instead of its base URL.
     */
    @Override
    public String getPageUrlFor(int pageIndex) {

        if (book != null) {

            String path = book.getChapterPath(pageIndex);

            if (path == null || path.isEmpty()) {
                return book.getBasePath();
            }

            return book.getBasePath() + path;
        } else {
            return "";
        }
    }
}
