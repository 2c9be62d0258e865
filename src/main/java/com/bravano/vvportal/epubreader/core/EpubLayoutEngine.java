package com.bravano.vvportal.epubreader.core;

import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.model.ChapterInfo;

import java.util.ArrayList;

/**
 * Lays the book out in pages and puts a page in the web view. Each spine document is one page
 * (the web view scrolls within it): chapter i (from 0) is page i + 1. Font scale, night mode and a
 * pending anchor are kept for the next render.
 */
public class EpubLayoutEngine {

    private EpubBook book;
    private final ArrayList<ChapterInfo> chapters = new ArrayList<>();
    private boolean nightMode;
    private float fontScale = 1f;
    private String anchor;

    /** Takes the book, and lays its chapters out again when asked or when the book is new. */
    public void setBook(boolean relayout, EpubBook book) {
        // The chapters are laid out again when asked, when a different book object is given, or
        // when none are laid out (after clearPages or release). Otherwise the list is kept as is.
        if (relayout || this.book != book || chapters.isEmpty()) {
            this.book = book;
            chapters.clear();
            for (int i = 0; i < book.getBookCount(); i++) {
                // One entry per spine document, each one page long, so chapter 0 is page 1.
                chapters.add(new ChapterInfo(i, i + 1, i + 1));
            }
        }
    }

    public int getChapterCount() {
        return chapters.size();
    }

    /** The chapter (from 0), or null when there is none such. */
    public ChapterInfo getChapterInfo(int chapterIndex) {
        return chapterIndex >= 0 && chapterIndex < chapters.size() ? chapters.get(chapterIndex) : null;
    }

    public int getChapterPageCount(int chapterIndex) {
        ChapterInfo info = getChapterInfo(chapterIndex);
        return info == null ? 0 : info.pageCount;
    }

    /**
     * The page a contents chapter (from 1) starts on, keeping its anchor for the render; the
     * reading page when the chapter is not laid out.
     */
    public int findPageIndex(int chapterIndexOfToc, int readingPageIndex, float fontScale, String anchor, boolean nightMode, int windowHeight) {
        // Contents chapters count from 1 and the list counts from 0, so contents chapter 3 is
        // entry 2.
        ChapterInfo info = getChapterInfo(chapterIndexOfToc - 1);
        if (info == null) {
            return readingPageIndex;
        }
        // The anchor is kept only for a chapter that exists. It waits for the next render of that
        // chapter's page.
        this.anchor = anchor;
        return info.startPage;
    }

    public void clearPages() {
        chapters.clear();
    }

    public void setPageFontSize(boolean relayout, int pageIndex, float fontScale) {
        this.fontScale = fontScale;
    }

    public void applyPageScale(boolean relayout, boolean animate, int pageIndex, float fontScale) {
        this.fontScale = fontScale;
    }

    public void jumpToAnchor(boolean relayout, int pageIndex, String anchor) {
        this.anchor = anchor;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Puts page pageIndex (from 1) in the web view: its chapter's document styled by the book at
     * the font size (the book's own when 0) and in night colours when night mode is on, with the
     * page script and a jump to the pending anchor at its end. A page whose document is not among
     * the paths given is not shown.
     */
    public void render(WebView webView, int fontSize, ArrayList<String> pagePaths, int bookFontSize, boolean nightModeOn, boolean applyNightMode,
                       int count, float pageScale, String script, int pageIndex, int windowHeight, String css) {
        ChapterInfo info = null;
        for (ChapterInfo chapter : chapters) {
            // There is no break, so the last chapter whose range holds the page is used. With one
            // page per chapter at most one matches.
            if (pageIndex >= chapter.startPage && pageIndex <= chapter.endPage) {
                info = chapter;
            }
        }
        // chapterIndex also indexes pagePaths, so the paths must be in spine order. When nothing
        // matches, the web view keeps what it showed.
        if (info == null || pagePaths == null || info.chapterIndex >= pagePaths.size()) {
            return;
        }
        String path = pagePaths.get(info.chapterIndex);
        // Night colours are used when the engine's own flag is on, or when the caller asks and
        // passes night mode on.
        boolean night = nightMode || (applyNightMode && nightModeOn);
        String html = book.getPageHtmlByIndex(fontSize > 0 ? fontSize : bookFontSize, info.chapterIndex, night, false, css, null);

        StringBuilder tail = new StringBuilder();
        if (script != null && !script.isEmpty()) {
            tail.append("<script>").append(script).append("</script>");
        }
        // The anchor is used only when it has a fragment and begins with this page's path. For
        // example, "text/c2.xhtml#s3" on "text/c2.xhtml" sets the hash to "#s3". It is cleared
        // once used so later renders don't jump again. An anchor for another page stays pending.
        if (anchor != null && anchor.indexOf('#') >= 0 && anchor.startsWith(path)) {
            tail.append("<script>location.hash='").append(anchor.substring(anchor.indexOf('#'))).append("';</script>");
            anchor = null;
        }
        // The scripts go before the last </body> so they run after the page content. Without a
        // body tag they are appended.
        int end = html.lastIndexOf("</body>");
        html = end < 0 ? html + tail : html.substring(0, end) + tail + html.substring(end);

        // The text zoom is a percentage: a scale of 1.25 gives 125.
        webView.getSettings().setTextZoom(Math.round(fontScale * 100));
        // A scale of 0 or less leaves the web view's initial scale as it was.
        if (pageScale > 0) {
            webView.setInitialScale(Math.round(pageScale * 100));
        }
        // The base URL is the document's own, so its relative links resolve from its folder.
        webView.loadDataWithBaseURL(book.getBaseUrl() + path, html, "text/html", "UTF-8", null);
    }

    public void release() {
        book = null;
        chapters.clear();
    }
}
