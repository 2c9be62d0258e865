/*
 * Tests the EPUB reader on a three-chapter book that is written into the app cache and opened
 * through an intent carrying book_id, book_path and max_page. Assertions read the ReaderSettings
 * singleton and the HTML that the reader's WebView last loaded. Menu tests show
 * EpubXMenuDialogFragment, move its ViewPager to a page and pick the child fragment by type; its
 * lists are then given a fixed layout so their rows get bound. Tests that reopen the book destroy
 * the first controller and open the same file again, then check that the saved state has come
 * back. EpubSettings values are set before opening because the page styling is read from them.
 */
package com.bravano.vvportal.epubx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.epubreader.event.CopyTextEvent;
import com.bravano.vvportal.epubreader.event.NoteEvent;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.epubx.activity.fragment.NoteDialogueFragment;
import com.bravano.vvportal.epubx.activity.model.ChapterNotes;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;
import com.bravano.vvportal.epubx.menu.BookmarkMenuFragment;
import com.bravano.vvportal.epubx.menu.EpubXMenuDialogFragment;
import com.bravano.vvportal.epubx.menu.MenuTreeFragment;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuRenditionPageFragment;
import com.bravano.vvportal.prefs.EpubSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The EPUB reader on a small book the test writes (three chapters, an NCX with a nested and an
 * untitled entry), opened as the app opens it: ReaderActivity.start's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * Writes one entry whose body is the UTF-8 bytes of the text.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The h1 carries id "s" + n, the anchor that "#s1" and "#s3" in the contents point to; "Text
     * of chapter n." is what the tests look for in the shown HTML.
     */
    private static String chapter(int n) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c" + n
                + "</title></head><body><h1 id=\"s" + n + "\">Chapter " + n + "</h1><p>Text of chapter " + n + ".</p></body></html>";
    }

    /**
     * A book of three chapters; layout "pre-paginated" gives it the page grid in the menu. Its
     * contents are an NCX, or with "nav" an EPUB 3 navigation document.
     */
    private static File writeBook(String layout) throws Exception {
        // A trailing " nav" switches to the navigation document and is stripped from the layout
        // value, e.g. "reflowable nav" gives nav = true and layout "reflowable".
        boolean nav = layout.endsWith("nav");
        layout = layout.replace(" nav", "");
        Context context = RuntimeEnvironment.getApplication();
        // The file name is the same on every call, so each open overwrites the previous book.
        File file = new File(context.getCacheDir(), "book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry is written first, ahead of the container and the package.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The layout value goes into the rendition:layout meta, and the spine names the NCX as
            // its contents only when nav is false.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Small Book</dc:title><dc:creator>A. Writer</dc:creator>"
                    + "<meta property=\"rendition:layout\">" + layout + "</meta></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c3\" href=\"text/c3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + (nav ? "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>" : "")
                    + "<spine" + (nav ? "" : " toc=\"ncx\"") + "><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
            // Four entries: p2 is nested in p1, p1's label is padded with spaces and a newline,
            // and p4's label is empty and points into chapter 3.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>  Opening\n</text></navLabel><content src=\"text/c1.xhtml\"/>"
                    + "<navPoint id=\"p2\" playOrder=\"2\"><navLabel><text>First part</text></navLabel><content src=\"text/c1.xhtml#s1\"/></navPoint></navPoint>"
                    + "<navPoint id=\"p3\" playOrder=\"3\"><navLabel><text>Middle</text></navLabel><content src=\"text/c2.xhtml\"/></navPoint>"
                    + "<navPoint id=\"p4\" playOrder=\"4\"><navLabel><text></text></navLabel><content src=\"text/c3.xhtml#s3\"/></navPoint>"
                    + "</navMap></ncx>");
            // Written into every book; the package refers to it only when nav is set. Its contents
            // are "One" with a nested "One.a", followed by "Three" for chapter 3.
            put(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
                    + "<nav epub:type=\"toc\"><ol><li><a href=\"text/c1.xhtml\">One</a><ol><li><a href=\"text/c1.xhtml#s1\">One.a</a></li></ol></li>"
                    + "<li><a href=\"text/c3.xhtml\">Three</a></li></ol></nav></body></html>");
            for (int i = 1; i <= 3; i++) {
                put(zip, "OEBPS/text/c" + i + ".xhtml", chapter(i));
            }
        }
        return file;
    }

    /**
     * The tests pass a max_page of 0 when no lock is expected and 2 to lock the pages after the
     * second.
     */
    private static ActivityController<ReaderActivity> open(String layout, int maxPage) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ReaderActivity.class)
                .putExtra("book_id", 7).putExtra("book_path", writeBook(layout).getPath()).putExtra("max_page", maxPage);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    }

    /**
     * Reads the data of the most recent loadDataWithBaseURL call on the reader's WebView.
     */
    private static String shownHtml(ReaderActivity activity) {
        ShadowWebView web = shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_reader));
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** Opens the menu on its page (0: contents, 1: bookmarks or pages) and returns that page's fragment. */
    private static <T extends Fragment> T menuPage(ReaderActivity activity, int page, Class<T> type) {
        // The first idle creates the dialog's view, and the second idle attaches the fragment of
        // the page that was selected without animation.
        EpubXMenuDialogFragment menu = EpubXMenuDialogFragment.newInstance();
        menu.show(activity.getSupportFragmentManager(), "FRAG_EPUBX_MENU");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = menu.getView().findViewById(R.id.pager_menu);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first child fragment of the requested type and fails the test when none is
        // attached.
        for (Fragment fragment : menu.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * A fixed 480 by 2000 measure and layout makes the RecyclerView bind its rows, so
     * findViewHolderForAdapterPosition finds them.
     */
    private static RecyclerView list(Fragment fragment, int id) {
        RecyclerView rv = fragment.getView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    @Test
    public void openingShowsMetadataContentsTreeAndFirstPage() throws Exception {
        ReaderActivity activity = open("reflowable", 0).get();
        ReaderSettings settings = ReaderSettings.getInstance();

        assertEquals("Small Book", settings.bookTitle);
        assertEquals("A. Writer", settings.bookAuthor);
        // Three pages, one per spine chapter; the current page is counted from 1.
        assertEquals(3, settings.totalPages);
        assertEquals(1, settings.currentPage);
        // labels are cleaned; the untitled entry is named by its place
        assertEquals("Opening", settings.highlights.get(0).title);
        // highlights holds the flat list of four entries, and the untitled fourth is named after
        // its position.
        assertEquals("第4章", settings.highlights.get(3).title);
        // the tree: the nested entry under its chapter, three top rows
        assertEquals(3, settings.notes.size());
        assertEquals("First part", settings.notes.get(0).children.get(0).title);
        assertTrue(shownHtml(activity).contains("Text of chapter 1."));
        assertEquals("1 / 3", ((TextView) activity.findViewById(R.id.tv_reader_page)).getText().toString());
    }

    @Test
    public void contentsTreeRowOpensItsChapter() throws Exception {
        ReaderActivity activity = open("reflowable", 0).get();
        MenuTreeFragment tree = menuPage(activity, 0, MenuTreeFragment.class);
        RecyclerView rv = list(tree, R.id.rv_menu_menu);
        // the current chapter is expanded: Opening, First part, Middle, 第4章
        assertEquals(4, rv.getAdapter().getItemCount());
        // Position 2 is "Middle", which points to chapter 2.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ReaderSettings.getInstance().currentPage);
        assertTrue(shownHtml(activity).contains("Text of chapter 2."));
    }

    @Test
    public void pageGridSelectsPagesUpToTheLastAllowed() throws Exception {
        // The pre-paginated layout makes menu page 1 the page grid, and max_page 2 allows pages 1
        // and 2.
        ReaderActivity activity = open("pre-paginated", 2).get();
        ViewerEPubXMenuRenditionPageFragment grid = menuPage(activity, 1, ViewerEPubXMenuRenditionPageFragment.class);
        RecyclerView rv = list(grid, R.id.rv_menu_bookmark);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Position 2 is page 3, past the last allowed page, so the reader stays on page 1;
        // position 1 then moves it to page 2.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1, ReaderSettings.getInstance().currentPage);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ReaderSettings.getInstance().currentPage);
    }

    @Test
    public void bookmarksAreListedByTimeAndJumpToTheirPage() throws Exception {
        ReaderActivity activity = open("reflowable", 0).get();
        ReaderSettings settings = ReaderSettings.getInstance();
        // Seconds since the epoch; the three items are 10, 50 and 7200 seconds old.
        int now = (int) (System.currentTimeMillis() / 1000L);
        settings.copyTexts.add(new CopyTextItem("later", 3, 0f, 0, now - 10));
        // An item whose text is "epubx_book_mark" is left out of the list, so three items give two
        // rows.
        settings.copyTexts.add(new CopyTextItem("epubx_book_mark", 2, 0f, 0, now - 50));
        settings.copyTexts.add(new CopyTextItem("earlier", 2, 0f, 0, now - 7200));

        BookmarkMenuFragment marks = menuPage(activity, 1, BookmarkMenuFragment.class);
        RecyclerView rv = list(marks, R.id.rv_menu_bookmark);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Rows run oldest first, so row 0 is "earlier", labelled "2小时前" for 7200 seconds.
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("earlier", ((TextView) first.findViewById(R.id.tv_viewer_bookmark_text)).getText().toString());
        assertEquals("2小时前", ((TextView) first.findViewById(R.id.tv_viewer_bookmark_time)).getText().toString());

        // Row 1 is "later", on page 3.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, settings.currentPage);
    }

    @Test
    public void highlightNoteAndCopyAreStoredAndDeletingTheHighlightRemovesItsNote() throws Exception {
        ActivityController<ReaderActivity> controller = open("reflowable", 0);
        ReaderActivity activity = controller.get();
        ReaderSettings settings = ReaderSettings.getInstance();
        // Page 2 is shown before the highlight arrives, since it is recorded against the page in
        // view.
        activity.goToPage(2);

        // the page script's bridge reports a highlight on page 2
        activity.onLineOrNote("https://epub.local/OEBPS/text/c2.xhtml", "n1", "", "", "2", "#b9d6f6", "Text of chapter 2.", "", "");
        ChapterNotes notes = settings.pageEvents.get(0);
        assertEquals(2, notes.chapterIndex);
        // The chapter title comes from the contents entry for c2.xhtml.
        assertEquals("Middle", notes.chapterTitle);
        assertEquals("Text of chapter 2.", notes.notes.get(0).autoNote);
        // shown again, the page marks it
        activity.goToPage(2);
        assertTrue(shownHtml(activity).contains("epubxMark([{\"id\":\"n1\",\"text\":\"Text of chapter 2.\"}]);"));

        // its note menu item: the note dialog for the highlight, whose save keeps the note
        EventBus.getDefault().post(new NoteEvent(2, -1, "n1", 0, 0, "", ""));
        shadowOf(Looper.getMainLooper()).idle();
        NoteDialogueFragment dialog = (NoteDialogueFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        ((TextView) dialog.getView().findViewById(R.id.et_note_dialogue_note)).setText("remember this");
        dialog.getView().findViewById(R.id.btn_note_dialogue_save).performClick();
        assertEquals("remember this", notes.notes.get(0).userNote);

        // copy: to the clipboard and kept with its page
        EventBus.getDefault().post(new CopyTextEvent("chapter 2"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("chapter 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied text is kept with the page that was current, here 2.
        assertEquals(2, settings.copyTexts.get(0).page);

        // delete from the note dialog removes the note; the state is saved and comes back
        shadowOf(Looper.getMainLooper()).idle();
        NoteDialogueFragment.newInstance(2, "n1", -1).show(activity.getSupportFragmentManager(), "FRAG_EPUBX_NOTE_DIALOGUE");
        shadowOf(Looper.getMainLooper()).idle();
        NoteDialogueFragment second = (NoteDialogueFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        second.getView().findViewById(R.id.btn_note_dialogue_delete).performClick();
        assertTrue(notes.notes.isEmpty());
        // Destroying the activity saves the state that the reopened reader reads back.
        controller.pause().stop().destroy();

        // The same book_id 7 and the rewritten file are opened, so the saved page, copy and empty
        // note list come back.
        open("reflowable", 0);
        ReaderSettings restored = ReaderSettings.getInstance();
        assertEquals(2, restored.currentPage);
        assertEquals("chapter 2", restored.copyTexts.get(0).text);
        assertTrue(restored.pageEvents.get(0).notes.isEmpty());
    }

    @Test
    public void epubSettingsStyleThePage() throws Exception {
        // These values are set before opening because the first page is styled from them; with
        // night mode off the text colour is #333333.
        EpubSettings.setEpubFontSize(24);
        EpubSettings.setEpubPageColor("#e0f0e0");
        EpubSettings.setEpubFontLineHeight(1.5f);
        EpubSettings.setEpubNightMode(false);
        ReaderActivity activity = open("reflowable", 0).get();
        String html = shownHtml(activity);
        assertTrue(html, html.contains("font-size:24px;background-color:#e0f0e0;color:#333333;line-height:1.5;"));

        EpubSettings.setEpubNightMode(true);
        // The night setting shows only after the page is rendered again, which goToPage does.
        activity.goToPage(2);
        assertTrue(shownHtml(activity).contains("background-color:#1b1b1b"));
        EpubSettings.setEpubNightMode(false);
    }

    @Test
    public void lockedContentsRowsBeyondTheLastAllowedPageDoNothing() throws Exception {
        // With max_page 2 the contents menu is locked.
        ReaderActivity activity = open("reflowable", 2).get();
        assertTrue(ReaderSettings.getInstance().menuLocked);
        RecyclerView rv = list(menuPage(activity, 0, MenuTreeFragment.class), R.id.rv_menu_menu);
        // Position 3 is 第4章, which points into chapter 3 past the last allowed page, so it is
        // disabled and a click leaves the reader on page 1.
        View last = rv.findViewHolderForAdapterPosition(3).itemView;
        assertFalse(last.isEnabled());
        last.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ReaderSettings.getInstance().currentPage);
    }

    @Test
    public void anEpub3NavigationDocumentGivesTheContents() throws Exception {
        // The navigation document gives three flat entries (One, One.a, Three), and its second top
        // row points to page 3.
        open("reflowable nav", 0);
        ReaderSettings settings = ReaderSettings.getInstance();
        assertEquals(3, settings.highlights.size());
        assertEquals("One.a", settings.notes.get(0).children.get(0).title);
        assertEquals(3, settings.notes.get(1).page);
    }

    @Test
    public void aFileThatIsNoBookClosesTheReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "broken.epub");
        // An empty file stands for the book, and no max_page extra is passed.
        new FileOutputStream(file).close();
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("book_id", 8).putExtra("book_path", file.getPath());
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fontSizeNightModeAndPaperColourChangeThePageAndStayOnReopening() throws Exception {
        EpubSettings.setEpubFontSize(18);
        EpubSettings.setEpubNightMode(false);
        EpubSettings.setEpubPageColor("#f6f5f1");
        try {
            ActivityController<ReaderActivity> first = open("reflowable", 0);
            ReaderActivity activity = first.get();
            // The size starts at 18, and one tap of the larger-font button renders 20px.
            activity.findViewById(R.id.btn_reader_font_larger).performClick();
            assertTrue(shownHtml(activity).contains("font-size:20px"));
            // From the paper colour #f6f5f1, one tap changes the background to #e3edcd.
            activity.findViewById(R.id.btn_reader_page_color).performClick();
            assertTrue(shownHtml(activity).contains("background-color:#e3edcd"));
            activity.findViewById(R.id.btn_reader_night).performClick();
            assertTrue(shownHtml(activity).contains("background-color:#1b1b1b"));
            // Destroying the first reader lets the reopened one show that font size and night mode
            // were kept.
            first.pause().stop().destroy();

            ReaderActivity again = open("reflowable", 0).get();
            assertTrue(shownHtml(again).contains("font-size:20px"));
            assertTrue(shownHtml(again).contains("background-color:#1b1b1b"));
        } finally {
            // the settings outlive the test
            EpubSettings.setEpubFontSize(18);
            EpubSettings.setEpubNightMode(false);
            EpubSettings.setEpubPageColor("#f6f5f1");
        }
    }
}
