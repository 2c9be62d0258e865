/*
 * Declares the presenter contract the reader host calls for book content, table of contents,
 * notes, bookmarks, pagination and WebView rendering. EpubReaderPresenter in this package
 * implements it. In that implementation only the host-backed calls give real results until
 * initialize() has run.
 */
package com.bravano.vvportal.epubreader;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.epubx.activity.model.HighlightItem;
import com.bravano.vvportal.epubx.activity.model.NoteItem;
import com.bravano.vvportal.epubx.activity.model.PageListener;
import com.bravano.vvportal.epubx.activity.model.PageRange;
import com.stsepub.Metadata;

import java.util.ArrayList;
import java.util.List;

public interface EpubReaderView extends BasePresenter {

    boolean isAnchorValid(String anchor);

    void jumpToAnchor(String currentAnchor);

    boolean hasNotes();

    boolean isLoaded();

    void clearPages();

    void applyPageScale(int pageIndex, float fontPercent);

    int findPageIndex(int chapterIndexOfReader, int readingPageIndex, float curFontIndex, String chapterAnchor, boolean isNightMode, int windowHeight);

    /**
     * Content and layout methods return only fallback values until this runs; repeat calls keep
     * the first book and layout.
     */
    void initialize(int currentPage, int totalPages);

    void release();

    int getCurrentPage();

    int getTotalPages();

    void setCurrentAnchor(String chapterAnchor);

    void saveNote(String chapterName, String name, String chapterAnchor, String htmlText);

    String getChapterName(int chapterIndexOfReader);

    void setNightMode(boolean isNightMode);

    boolean hasBookmarks();

    int getChapterPageCount(int chapterIndexOfToc);

    List<NoteItem> buildTocTree(int chapterIndexOfToc, ArrayList<HighlightItem> noteTocList);

    /**
     * Gives the one-based chapter and page-within-chapter numbers, or an unset range when the page
     * lies outside every chapter.
     */
    PageRange getPageRange(int pageIndex);

    /**
     * May return null; the range it gives holds start and end pages.
     */
    PageRange getChapterPageRange(int chapterIndexOfToc);

    String getPageUrl(int pageIndex);

    String getChapterText(int chapterIndexOfReader);

    int getChapterIndex(int pageIndex);

    void fillToc(int chapterIndexOfReader, ArrayList<HighlightItem> allTocItems);

    Bitmap getImage(String path);

    void setPageFontSize(int readingPageIndex, float curFontIndex);

    WebResourceResponse getResource(String path, String mimeType, int chapterIndexOfReader);

    /**
     * May return null when the chapter has no pages.
     */
    PageRange getPageRangeAt(int pageIndex, float curFontIndex);

    String getPageUrlFor(int pageIndex);

    String getPageHtmlByIndex(int fontSize, int pageIndex, boolean applyNightMode, String cssContent, PageListener pageListener);

    /**
     * The first call fixes the chapter path list used by every later call.
     */
    void renderPage(String cssContent, String nightCssContent, boolean nightModeOn, boolean applyNightMode, WebView htmlWebView, int fontSize, int count, float pageScale, String script, boolean isRenderFirst, int position, boolean tag, int pageIndex, int windowHeight);

    String getPageHtmlByAnchor(int fontSize, String anchor, boolean applyNightMode, String cssContent, PageListener pageListener);

    Metadata getMetadata(int chapterIndexOfReader);

    int getFontSize();

    int getBookCount();

    String getChapterHtml(int chapterIndexOfReader);

    String getChapterFileName(int chapterIndexOfReader);
}
