/*
 * Opens one book, named by the intent's extras, in a web view and keeps its reading state in a
 * ReaderSettings object stored per book id in the app's files. onCreate restores that state,
 * builds the presenter, copies the book's metadata, page counts and contents into the state, wires
 * the buttons, then renders the current page. Every render goes through goToPage, which clamps the
 * page and appends a call re-marking that page's saved highlights to the page script. Menus and
 * the selection script talk back through listeners and EventBus events handled on the main thread.
 * Changes are written back to the state file after note, copy and highlight changes, on menu close
 * and on pause.
 */
package com.bravano.vvportal.epubx.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.epubreader.EpubReaderHost;
import com.bravano.vvportal.epubreader.EpubReaderPresenter;
import com.bravano.vvportal.epubreader.EpubReaderView;
import com.bravano.vvportal.epubreader.event.CopyTextEvent;
import com.bravano.vvportal.epubreader.event.HighlightEvent;
import com.bravano.vvportal.epubreader.event.NoteEvent;
import com.bravano.vvportal.epubreader.event.PageSelectEvent;
import com.bravano.vvportal.epubx.activity.fragment.NoteDialogueFragment;
import com.bravano.vvportal.epubx.activity.model.ChapterNotes;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.epubx.activity.model.HighlightItem;
import com.bravano.vvportal.epubx.activity.model.NoteData;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;
import com.bravano.vvportal.epubx.activity.view.ActionSelectListener;
import com.bravano.vvportal.epubx.activity.view.CustomWebView;
import com.bravano.vvportal.epubx.menu.BookmarkMenuFragment;
import com.bravano.vvportal.epubx.menu.EpubXMenuDialogFragment;
import com.bravano.vvportal.epubx.menu.MenuTreeFragment;
import com.bravano.vvportal.epubx.menu.NoteMenuFragment;
import com.bravano.vvportal.prefs.EpubSettings;
import com.stsepub.Metadata;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The EPUB reader: one page (a spine document) at a time in a CustomWebView, styled from
 * EpubSettings, with the contents/pages/bookmarks menu and the page script's highlights, notes and
 * copies. The book's state (ReaderSettings: page, contents, notes, copies) is kept per book in the
 * app's files and comes back when the book is opened again.
 */
public class ReaderActivity extends BaseActivity implements EpubReaderHost, ActionSelectListener,
        NoteMenuFragment.NoteClickListener {

    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_BOOK_PATH = "book_path";
    // the last page that may be read (a trial); 0 for all of them
    private static final String EXTRA_MAX_PAGE = "max_page";
    private static final String TAG_MENU = "FRAG_EPUBX_MENU";
    private static final String TAG_NOTE = "FRAG_EPUBX_NOTE_DIALOGUE";

    /**
     * Assigned only by setPresenter, not by the constructor call in onCreate, so every use depends
     * on that callback having already run.
     */
    private EpubReaderView presenter;
    /**
     * Restored from the state file in onCreate and also published through
     * ReaderSettings.setInstance, so other code sees this same object.
     */
    private ReaderSettings settings;
    private CustomWebView webView;
    private TextView pageText;
    /**
     * Loaded once from the assets; goToPage appends the page's mark call to it for every render.
     */
    private String pageScript;

    /** Opens the EPUB file of a book. */
    public static void start(Context context, int bookId, String bookPath, int maxPage) {
        // The three extras are read back in onCreate and openBook; a missing book id becomes -1
        // and a missing max page becomes 0, meaning every page.
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_PATH, bookPath);
        intent.putExtra(EXTRA_MAX_PAGE, maxPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        webView = findViewById(R.id.web_reader);
        pageText = findViewById(R.id.tv_reader_page);

        int bookId = getIntent().getIntExtra(EXTRA_BOOK_ID, -1);
        // Returns a fresh ReaderSettings when the file is absent or cannot be read, so settings is
        // never null past this point.
        settings = restoreSettings(bookId);
        // Id and path are set after the restore so that the intent, not the stored copy, decides
        // which book and file are used.
        settings.bookId = bookId;
        settings.bookPath = getIntent().getStringExtra(EXTRA_BOOK_PATH);
        ReaderSettings.setInstance(settings);

        new EpubReaderPresenter(this);
        // Initialized with the restored page and page count; openBook recomputes the count
        // afterwards from the book itself.
        presenter.initialize(settings.currentPage, settings.totalPages);
        // On failure the activity finishes and returns before registering with EventBus; onDestroy
        // and onPause both allow for that.
        if (!presenter.isLoaded()) {
            Toast.makeText(this, R.string.reader_open_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        openBook();

        // An empty string when the asset cannot be read, so pages then get only the mark call.
        pageScript = readAsset("epubx/reader.js");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.attachJsBridge();
        webView.setActionSelectListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource the page asks for is resolved by the presenter against the
                // current page's chapter, counted from 0.
                return presenter.getResource(request.getUrl().toString(), null, settings.currentPage - 1);
            }
        });
        findViewById(R.id.btn_reader_menu).setOnClickListener(v -> openMenu());
        // goToPage clamps the target, so Previous on page 1 and Next on the last allowed page both
        // stay where they are.
        findViewById(R.id.btn_reader_prev).setOnClickListener(v -> goToPage(settings.currentPage - 1));
        findViewById(R.id.btn_reader_next).setOnClickListener(v -> goToPage(settings.currentPage + 1));
        // the page's look, kept in EpubSettings: the page is laid out again with it
        findViewById(R.id.btn_reader_font_smaller).setOnClickListener(v -> setFontSize(EpubSettings.getEpubFontSize() - 2));
        // setFontSize clamps to 10 to 40, so at 40 pressing larger gives 42, stored as 40.
        findViewById(R.id.btn_reader_font_larger).setOnClickListener(v -> setFontSize(EpubSettings.getEpubFontSize() + 2));
        findViewById(R.id.btn_reader_night).setOnClickListener(v -> {
            EpubSettings.setEpubNightMode(!EpubSettings.isEpubNightMode());
            goToPage(settings.currentPage);
        });
        findViewById(R.id.btn_reader_page_color).setOnClickListener(v -> {
            // An unknown stored colour has index -1 and wraps to the first one: (-1 + 1) % 3 = 0;
            // the last, index 2, also wraps to 0.
            int next = (Arrays.asList(PAGE_COLORS).indexOf(EpubSettings.getEpubPageColor()) + 1) % PAGE_COLORS.length;
            EpubSettings.setEpubPageColor(PAGE_COLORS[next]);
            goToPage(settings.currentPage);
        });

        // Registered before the first render so events raised while showing the page are received.
        EventBus.getDefault().register(this);
        goToPage(settings.currentPage);
    }

    /** The book's metadata, pages and contents into the reader's state. */
    private void openBook() {
        Metadata metadata = presenter.getMetadata(0);
        settings.bookTitle = metadata.title;
        settings.bookAuthor = metadata.creator;
        setTitle(metadata.title);
        // a book of fixed pages gets the page grid in the menu, a reflowable one the bookmarks
        settings.showPageTab = "pre-paginated".equals(metadata.renditionLayout);

        settings.totalPages = presenter.getBookCount();
        int maxPage = getIntent().getIntExtra(EXTRA_MAX_PAGE, 0);
        // A trial limit of 5 in a 12-page book gives 5; a limit of 0 or one above 12, such as 20,
        // gives 12.
        settings.maxPage = maxPage > 0 ? Math.min(maxPage, settings.totalPages) : settings.totalPages;
        settings.lastMenuState = settings.maxPage;
        // The menu is locked only when the trial stops short of the last page.
        settings.menuLocked = settings.maxPage < settings.totalPages;

        ArrayList<HighlightItem> toc = new ArrayList<>();
        // The flat contents are filled first, and the tree is then built from that same list.
        presenter.fillToc(0, toc);
        settings.highlights = toc;
        settings.notes = presenter.buildTocTree(0, toc);
        // The tree menu is used only when the contents produced a non-empty tree.
        settings.useMenuTree = !settings.notes.isEmpty();
    }

    /** Shows a page (from 1), kept within the first and the last allowed page. */
    public void goToPage(int page) {
        // With maxPage 0 a request for page 3 gives min(3, 0) = 0, then max(1, 0) = 1, so the page
        // is at least 1 even for an empty book.
        page = Math.max(1, Math.min(page, settings.maxPage));
        settings.currentPage = page;
        // Chapters are counted from 0, pages from 1, hence page - 1.
        settings.chapterTitle = presenter.getChapterName(page - 1);
        pageText.setText(getString(R.string.reader_page, page, settings.totalPages));
        boolean night = EpubSettings.isEpubNightMode();
        presenter.setNightMode(night);
        // The web view's current height is passed as the window height; before layout it can be 0.
        presenter.renderPage(null, null, night, true, webView, EpubSettings.getEpubFontSize(), settings.columnCount, 0f,
                pageScript + markScript(page), false, 0, false, page, webView.getHeight());
    }

    /** The font size of the page (px), within 10 to 40. */
    private void setFontSize(int size) {
        EpubSettings.setEpubFontSize(Math.max(10, Math.min(40, size)));
        goToPage(settings.currentPage);
    }

    /** The page's paper colour: the default, then green and sepia. */
    private static final String[] PAGE_COLORS = {"#f6f5f1", "#e3edcd", "#f4ecd8"};

    /** The page script's call that marks the page's saved highlights again. */
    private String markScript(int page) {
        // Notes whose entry's chapterIndex equals the page number are sent to the script, each as
        // an object with its id and text.
        JSONArray marks = new JSONArray();
        for (ChapterNotes chapter : settings.pageEvents) {
            if (chapter.chapterIndex == page) {
                for (NoteData note : chapter.notes) {
                    try {
                        marks.put(new JSONObject().put("id", note.noteId).put("text", note.autoNote));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // For one note this yields a line such as epubxMark([{"id":"n1","text":"abc"}]); appended
        // after the page script.
        return "\nepubxMark(" + marks + ");";
    }

    private void openMenu() {
        EpubXMenuDialogFragment.newInstance().show(getSupportFragmentManager(), TAG_MENU);
    }

    private void closeMenu() {
        DialogFragment menu = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU);
        if (menu != null) {
            menu.dismiss();
        }
    }

    // ================== menu callbacks ==================

    public MenuTreeFragment.MenuItemClickListener getMenuItemClickListener() {
        // The contents entry's page is looked up by chapter and anchor, with the current page as
        // the fallback; goToPage then clamps it to the trial limit.
        return item -> {
            closeMenu();
            goToPage(presenter.findPageIndex(item.chapter, settings.currentPage, 1f, item.anchor,
                    EpubSettings.isEpubNightMode(), webView.getHeight()));
        };
    }

    public BookmarkMenuFragment.BookmarkClickListener getBookmarkClickListener() {
        // Only the bookmark's page is used; the offset and position are not applied.
        return (page, offset, pos) -> {
            closeMenu();
            goToPage(page);
        };
    }

    public NoteMenuFragment.NoteClickListener getNoteClickListener() {
        return this;
    }

    public void onMenuClosed() {
        // Closing the menu is one of the points where the whole state is written back.
        saveSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageSelect(PageSelectEvent event) {
        // the grid's rows are counted from 0, its pages from 1
        closeMenu();
        // A grid row of 0 opens page 1.
        goToPage(event.position + 1);
    }

    // ================== selection: highlights, notes, copies ==================

    @Override
    public void onLineOrNote(String url, String uuid, String id, String oriIndex, String pageIndex, String color, String selectedText, String startPoint, String endPoint) {
        // Work is moved onto the UI thread before it touches the presenter, the web view or the
        // state, and the note is saved with its chapter name, page URL and selected text.
        runOnUiThread(() -> {
            int page = settings.currentPage;
            presenter.saveNote(presenter.getChapterName(page - 1), uuid, presenter.getPageUrlFor(page - 1), selectedText);
            saveSettings();
        });
    }

    @Override
    public void onCopyOrShare(String startPoint, String endPoint) {
        // The result arrives JSON-encoded; wrapping it in brackets and reading element 0 decodes
        // it, so a selection of He said "hi" comes back without escapes, and an empty selection
        // posts nothing.
        runOnUiThread(() -> webView.evaluateJavascript("window.getSelection().toString()", value -> {
            try {
                String text = new JSONArray("[" + value + "]").optString(0, "");
                if (!text.isEmpty()) {
                    EventBus.getDefault().post(new CopyTextEvent(text));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void onClickNote(String url, String noteBody, String noteTitle, String noteUuid, String noteText, String noteHtmlId, String oriIndex, String pageIndex) {
        // Reopens the selection for the tapped note on the current page, with both offsets at 0.
        runOnUiThread(() -> webView.startSelection(settings.currentPage, noteUuid, noteText, 0, 0));
    }

    /** A highlight is deleted: its note goes from the chapter's notes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlightDeleted(HighlightEvent event) {
        for (ChapterNotes chapter : settings.pageEvents) {
            if (chapter.chapterIndex == event.getChapterIndex()) {
                // The iterator's remove is used because removing through the list while looping
                // over it would throw ConcurrentModificationException; every note with the id is
                // dropped.
                for (Iterator<NoteData> it = chapter.notes.iterator(); it.hasNext(); ) {
                    if (it.next().noteId.equals(event.getNoteId())) {
                        it.remove();
                    }
                }
            }
        }
        // saveSettings clears this flag only after a successful write, so it stays set if saving
        // fails.
        settings.notesChanged = true;
        saveSettings();
        // JSONObject.quote turns the id into an escaped JavaScript string literal before it is
        // placed in the script.
        webView.evaluateJavascript("epubxUnmark(" + JSONObject.quote(event.getNoteId()) + ")", null);
    }

    /** Note on a highlight: the note dialog for it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNote(NoteEvent event) {
        // The tag check keeps a second note dialog from stacking on one already shown.
        if (getSupportFragmentManager().findFragmentByTag(TAG_NOTE) == null) {
            NoteDialogueFragment.newInstance(event.chapterIndex, event.text, event.position).show(getSupportFragmentManager(), TAG_NOTE);
        }
    }

    /** Copied text goes to the clipboard and is kept with the page it came from. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCopyText(CopyTextEvent event) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("epub", event.text));
        // The copy keeps the page, the vertical scroll offset, 0 and the time in whole seconds
        // since the epoch, narrowed to int.
        settings.copyTexts.add(new CopyTextItem(event.text, settings.currentPage, webView.getScrollY(), 0,
                (int) (System.currentTimeMillis() / 1000L)));
        saveSettings();
        Toast.makeText(this, R.string.reader_copied, Toast.LENGTH_SHORT).show();
    }

    // ================== EpubReaderHost ==================

    @Override
    public void setPresenter(EpubReaderView presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getTotalPages() {
        return settings.totalPages;
    }

    @Override
    public int getChapterIndex(int page) {
        // The page range's chapter is counted from 1, so 1 is subtracted to give an index counted
        // from 0.
        return presenter.getPageRange(page).chapter - 1;
    }

    // ================== state ==================

    private static File stateFile(Context context, int bookId) {
        // One file per book id under the app's private files directory, in an epubx folder.
        return new File(context.getFilesDir(), "epubx/" + bookId + ".state");
    }

    private ReaderSettings restoreSettings(int bookId) {
        File file = stateFile(this, bookId);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // Java serialization, so saveSettings and this read must agree on the
                // ReaderSettings class.
                return (ReaderSettings) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new ReaderSettings();
    }

    private void saveSettings() {
        File file = stateFile(this, settings.bookId);
        // The folder is created before the first write, since FileOutputStream does not create
        // missing directories.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(settings);
            settings.notesChanged = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            // available() is taken as the asset's full length, and a single read fills the buffer;
            // a read of -1 on an empty asset is treated as 0 bytes.
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            return new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is saved when the book never loaded, so a failed open leaves any earlier state
        // file untouched.
        if (presenter != null && presenter.isLoaded()) {
            saveSettings();
        }
    }

    @Override
    protected void onDestroy() {
        // The registration check covers the early finish in onCreate, where the activity never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
