/*
 * Opens the book's zip in the constructor and reads it once: container.xml gives the package
 * document, whose manifest and spine fill chapterPaths and whose NCX or nav document fills
 * tocList. Later calls only read that state and pull single entries from the still-open zip
 * through read. chapterOf turns an anchor into a spine index, and contents entries, anchor lookups
 * and notes all go through it. After release, or a failed load, the zip is null, so read returns
 * null and the page, text, image and resource getters give "" or null. Notes and bookmarks live in
 * the shared ReaderSettings instance, not here.
 */
package com.bravano.vvportal.epubreader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.bravano.vvportal.epubx.activity.model.ChapterNotes;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.epubx.activity.model.NoteData;
import com.bravano.vvportal.epubx.activity.model.PageListener;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;
import com.bravano.vvportal.prefs.EpubSettings;
import com.stsepub.EpubToc;
import com.stsepub.Metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The open EPUB book (the file at ReaderSettings' bookPath), read from its zip: container.xml, the
 * package document's metadata, manifest and spine, and the contents from the NCX or the EPUB 3
 * navigation document. Chapters are the spine documents, indexed from 0 here; the contents entries
 * name them from 1. Its pages are served to the web view under {@link #BASE_URL}.
 */
public class EpubBook {

    /** The address the web view loads the book's documents under; getResource serves it. */
    public static final String BASE_URL = "https://epub.local/";

    /**
     * The page given to the constructor; getCurrentPage returns it unchanged.
     */
    private final int currentPage;

    /**
     * Open for the book's whole life; null once release has run, and read then finds no entry.
     */
    private ZipFile zip;
    /**
     * Folder of the package document with its trailing slash, e.g. "OEBPS/content.opf" gives
     * "OEBPS/", or "" when the package sits at the zip root; spine hrefs are relative to it.
     */
    private String opfDir = "";
    private final Metadata metadata = new Metadata();
    /**
     * Spine hrefs in reading order; a position in this list is the chapter index used by every
     * getter.
     */
    private final ArrayList<String> chapterPaths = new ArrayList<>();
    /**
     * Contents entries in document order, parents before their children.
     */
    private final ArrayList<EpubToc> tocList = new ArrayList<>();
    /**
     * Used by getPageHtmlByAnchor when it is given no anchor.
     */
    private String currentAnchor;

    /** The page count is the layout's to know; the book keeps the page it was opened at. */
    public EpubBook(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        // load may throw part way (a missing entry, a malformed document); release then nulls the
        // zip, so isLoaded reports false.
        try {
            load(ReaderSettings.getInstance().bookPath);
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    // ================== reading the package ==================

    private void load(String path) throws Exception {
        zip = new ZipFile(path);
        Document container = parse("META-INF/container.xml");
        // Takes full-path of the first rootfile element, in any namespace.
        String opfPath = ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
        int slash = opfPath.lastIndexOf('/');
        opfDir = slash < 0 ? "" : opfPath.substring(0, slash + 1);

        Document opf = parse(opfPath);
        // firstText matches by local name, so the dc: elements are found; each field is "" when
        // its element is absent.
        metadata.title = firstText(opf, "title");
        metadata.creator = firstText(opf, "creator");
        metadata.language = firstText(opf, "language");
        metadata.identifier = firstText(opf, "identifier");
        NodeList metas = opf.getElementsByTagNameNS("*", "meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            if ("rendition:layout".equals(meta.getAttribute("property"))) {
                metadata.renditionLayout = meta.getTextContent().trim();
            }
        }

        // Manifest id to href, so spine idrefs and the spine's toc attribute can be resolved; when
        // several items carry the nav property, the last one wins.
        Map<String, String> hrefs = new HashMap<>();
        String navHref = null;
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            if (item.getAttribute("properties").contains("nav")) {
                navHref = item.getAttribute("href");
            }
        }
        Element spine = (Element) opf.getElementsByTagNameNS("*", "spine").item(0);
        NodeList refs = spine.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < refs.getLength(); i++) {
            chapterPaths.add(hrefs.get(((Element) refs.item(i)).getAttribute("idref")));
        }

        // The NCX is read when the spine's toc attribute names a manifest item; only otherwise is
        // the EPUB 3 nav document used.
        String ncxHref = hrefs.get(spine.getAttribute("toc"));
        if (ncxHref != null) {
            Document ncx = parse(opfDir + ncxHref);
            Element navMap = (Element) ncx.getElementsByTagNameNS("*", "navMap").item(0);
            // dirOf puts the NCX's own folder in front of each src, e.g. NCX "toc/toc.ncx" with
            // src "c1.xhtml" gives "toc/c1.xhtml", a path relative to opfDir.
            readNavPoints(navMap, 0, dirOf(ncxHref));
        } else if (navHref != null) {
            Document nav = parse(opfDir + navHref);
            NodeList navs = nav.getElementsByTagNameNS("*", "nav");
            for (int i = 0; i < navs.getLength(); i++) {
                Element el = (Element) navs.item(i);
                // Only the nav whose epub:type is toc is read; any other nav list is skipped.
                if ("toc".equals(el.getAttributeNS("http://www.idpf.org/2007/ops", "type"))) {
                    Element ol = child(el, "ol");
                    if (ol != null) {
                        readNavList(ol, 0, dirOf(navHref));
                    }
                }
            }
        }
    }

    /**
     * Walks direct navPoint children depth first, so a child lands right after its parent in
     * tocList, one level deeper; a point without playOrder gets its position, e.g. the third entry
     * gets 3.
     */
    private void readNavPoints(Element parent, int level, String dir) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "navPoint".equals(n.getLocalName())) {
                Element point = (Element) n;
                Element label = child(point, "navLabel");
                Element text = label == null ? null : child(label, "text");
                Element content = child(point, "content");
                String order = point.getAttribute("playOrder");
                addToc(text == null ? null : text.getTextContent(),
                        order.isEmpty() ? tocList.size() + 1 : Integer.parseInt(order.trim()),
                        content == null ? "" : dir + content.getAttribute("src"), level);
                readNavPoints(point, level + 1, dir);
            }
        }
    }

    /**
     * A li without a link adds no entry but its nested list is still read; playOrder here is
     * always the running count of entries.
     */
    private void readNavList(Element ol, int level, String dir) {
        for (Node n = ol.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "li".equals(n.getLocalName())) {
                Element a = child((Element) n, "a");
                if (a != null) {
                    addToc(a.getTextContent(), tocList.size() + 1, dir + a.getAttribute("href"), level);
                }
                Element sub = child((Element) n, "ol");
                if (sub != null) {
                    readNavList(sub, level + 1, dir);
                }
            }
        }
    }

    /**
     * Blank labels are stored as null so getChapterName passes over them; m_nChapter counts from 1
     * and is 0 when the anchor's document is not in the spine.
     */
    private void addToc(String text, int playOrder, String anchor, int level) {
        EpubToc toc = new EpubToc();
        toc.m_szText = TextUtils.isEmpty(text) || text.trim().isEmpty() ? null : text;
        toc.m_nPlayOrder = playOrder;
        toc.m_szAnchor = anchor;
        toc.m_nChapter = chapterOf(anchor) + 1;
        toc.m_nLevel = level;
        tocList.add(toc);
    }

    /**
     * Looks only at direct children, matching the local name in any namespace.
     */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String firstText(Document doc, String localName) {
        Node n = doc.getElementsByTagNameNS("*", localName).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    /**
     * "Text/c1.xhtml" gives "Text/"; a path without a slash gives "".
     */
    private static String dirOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /**
     * Namespace awareness is what lets the getElementsByTagNameNS and getLocalName lookups above
     * match; when read finds no entry it returns null, and building the stream from it throws,
     * which ends load.
     */
    private Document parse(String entry) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // XHTML documents name their DTD; it is not fetched
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new ByteArrayInputStream(new byte[0])));
        return builder.parse(new ByteArrayInputStream(read(entry)));
    }

    /**
     * Reads the whole entry into memory; null when the zip is closed or has no entry of that name.
     */
    private byte[] read(String entry) throws IOException {
        ZipEntry ze = zip == null ? null : zip.getEntry(entry);
        if (ze == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(ze)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
    }

    /**
     * The spine index (from 0) of the document an anchor ("path#id", relative to the package
     * folder, or with it in front as getBasePath gives it) points into, or -1.
     */
    private int chapterOf(String anchor) {
        if (anchor == null) {
            return -1;
        }
        // The opfDir prefix is cut only when the path with it is not itself a spine entry, e.g.
        // opfDir "OEBPS/" and "OEBPS/Text/c1.xhtml#p2" become "Text/c1.xhtml#p2", then index of
        // "Text/c1.xhtml".
        if (!opfDir.isEmpty() && anchor.startsWith(opfDir) && !chapterPaths.contains(anchor.split("#")[0])) {
            anchor = anchor.substring(opfDir.length());
        }
        int hash = anchor.indexOf('#');
        return chapterPaths.indexOf(hash < 0 ? anchor : anchor.substring(0, hash));
    }

    // ================== what the presenter asks ==================

    public boolean isLoaded() {
        // Loaded means the zip is still open and the spine had at least one document.
        return zip != null && !chapterPaths.isEmpty();
    }

    /**
     * The book has one metadata set; the index does not change the result.
     */
    public Metadata getMetadata(int chapterIndex) {
        return metadata;
    }

    public ArrayList<EpubToc> getTocList() {
        return tocList;
    }

    /** Label text as one line: entities decoded, runs of white space (also no-break spaces) made one space. */
    public String normalizeText(String text) {
        // Entities are decoded first, so an "&nbsp;" also ends up as a plain space before runs of
        // white space collapse.
        return unescape(text).replace('\u00a0', ' ').replace('\u3000', ' ').replaceAll("\\s+", " ");
    }

    public int getBookCount() {
        return chapterPaths.size();
    }

    public ArrayList<String> getChapterPaths() {
        return chapterPaths;
    }

    public String getChapterPath(int chapterIndex) {
        // An index outside the spine gives null, which every caller below turns into "" or a
        // fallback.
        return chapterIndex >= 0 && chapterIndex < chapterPaths.size() ? chapterPaths.get(chapterIndex) : null;
    }

    public String getChapterFileName(int chapterIndex) {
        String path = getChapterPath(chapterIndex);
        // "Text/c1.xhtml" gives "c1.xhtml".
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getBaseUrl() {
        // Chapter documents loaded under this address resolve their relative links below it, and
        // getResource strips BASE_URL again to find the zip entry.
        return BASE_URL + opfDir;
    }

    public String getBasePath() {
        return opfDir;
    }

    /** The label of the first contents entry in the chapter, else "". */
    public String getChapterName(int chapterIndex) {
        // m_nChapter counts from 1, hence chapterIndex + 1; the first entry with a label wins.
        for (EpubToc toc : tocList) {
            if (toc.m_nChapter == chapterIndex + 1 && toc.m_szText != null) {
                return normalizeText(toc.m_szText).trim();
            }
        }
        return "";
    }

    public String getChapterHtml(int chapterIndex) {
        String path = getChapterPath(chapterIndex);
        try {
            // Decoded as UTF-8 whatever the document declares; "" for an index outside the spine,
            // a missing entry or a read error.
            byte[] bytes = path == null ? null : read(opfDir + path);
            return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The chapter's words without markup: head, scripts and styles left out, tags dropped, entities decoded. */
    public String getChapterText(int chapterIndex) {
        // Case-insensitive and spanning lines; tags become a space so words on either side of a
        // tag do not run together.
        String html = getChapterHtml(chapterIndex)
                .replaceAll("(?is)<head.*?</head>|<script.*?</script>|<style.*?</style>", "")
                .replaceAll("(?s)<[^>]*>", " ");
        return normalizeText(html).trim();
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" rather than "<".
        return s.replace("&nbsp;", "\u00a0").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    public int getFontSize() {
        return EpubSettings.getEpubFontSize();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentAnchor(String anchor) {
        this.currentAnchor = anchor;
    }

    public boolean isAnchorValid(String anchor) {
        return chapterOf(anchor) >= 0;
    }

    /**
     * The chapter's document with the reader's style put first in its head: the font size, the
     * page colours (night colours when asked), and EpubSettings' line height and font family, then
     * the given CSS. A raw page is the document as it is.
     */
    public String getPageHtmlByIndex(int fontSize, int chapterIndex, boolean nightMode, boolean raw, String css, PageListener listener) {
        String html = getChapterHtml(chapterIndex);
        if (listener != null) {
            listener.onPageBuilt(chapterIndex, getChapterPath(chapterIndex));
        }
        if (raw) {
            return html;
        }
        // Body rule: the size in px, then page and text colours, night mode using fixed dark ones.
        StringBuilder style = new StringBuilder("<style>body{font-size:").append(fontSize).append("px;");
        style.append("background-color:").append(nightMode ? "#1b1b1b" : EpubSettings.getEpubPageColor()).append(';');
        style.append("color:").append(nightMode ? "#8c8c8c" : "#333333").append(';');
        // Line height and font family are added only when EpubSettings has a positive height or a
        // non-empty family.
        if (EpubSettings.getEpubFontLineHeight() > 0) {
            style.append("line-height:").append(EpubSettings.getEpubFontLineHeight()).append(';');
        }
        if (!TextUtils.isEmpty(EpubSettings.getEpubFontFamily())) {
            style.append("font-family:'").append(EpubSettings.getEpubFontFamily()).append("';");
        }
        style.append("}</style>");
        if (!TextUtils.isEmpty(css)) {
            style.append("<style>").append(css).append("</style>");
        }
        // The style goes just before "</head>", after the book's own head content; a document
        // without that tag gets it in front of everything.
        int head = html.indexOf("</head>");
        return head < 0 ? style + html : html.substring(0, head) + style + html.substring(head);
    }

    /** The page of the chapter the anchor (or, if null, the current anchor) points into; "" if none. */
    public String getPageHtmlByAnchor(int fontSize, String anchor, boolean nightMode, boolean raw, String css, PageListener listener) {
        // The listener gets the anchor as passed, possibly null, and the inner call gets no
        // listener, so it is told once.
        int chapter = chapterOf(anchor == null ? currentAnchor : anchor);
        if (chapter < 0) {
            return "";
        }
        if (listener != null) {
            listener.onPageBuilt(chapter, anchor);
        }
        return getPageHtmlByIndex(fontSize, chapter, nightMode, raw, css, null);
    }

    /** A picture of the book; the path is taken within the package folder, else from the zip's root. */
    public Bitmap getImage(String path) {
        try {
            // Tried relative to the package folder first, then as a path from the zip's root.
            byte[] bytes = read(opfDir + path);
            if (bytes == null) {
                bytes = read(path);
            }
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A file of the book for the web view: an address under the book's base URL, or a path relative
     * to the chapter's document. Null when the book has no such file.
     */
    public WebResourceResponse getResource(String ref, String mimeType, int chapterIndex) {
        String entry;
        if (ref.startsWith(BASE_URL)) {
            entry = ref.substring(BASE_URL.length());
        } else {
            String path = getChapterPath(chapterIndex);
            entry = opfDir + (path == null ? "" : dirOf(path)) + ref;
        }
        // A fragment names a place within the file, not a zip entry, so it is cut off.
        int cut = entry.indexOf('#');
        if (cut >= 0) {
            entry = entry.substring(0, cut);
        }
        try {
            // Only addresses are percent-decoded, e.g. "%20" to a space; relative paths are read
            // as given.
            byte[] bytes = read(ref.startsWith(BASE_URL) ? Uri.decode(entry) : entry);
            if (bytes == null) {
                return null;
            }
            if (TextUtils.isEmpty(mimeType)) {
                // Guessed from the extension when the caller gives no type; the result may still
                // be null.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(entry));
            }
            return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    // ================== notes and bookmarks (kept in ReaderSettings) ==================

    /** Keeps a highlight under the chapter the anchor points into. */
    public void saveNote(String chapterName, String noteId, String chapterAnchor, String text) {
        // Chapters of notes count from 1; an anchor outside the spine files the note under 0.
        int chapter = chapterOf(chapterAnchor) + 1;
        ReaderSettings settings = ReaderSettings.getInstance();
        ChapterNotes chapterNotes = null;
        // Without a break the last ChapterNotes for that chapter gets the note.
        for (ChapterNotes notes : settings.pageEvents) {
            if (notes.chapterIndex == chapter) {
                chapterNotes = notes;
            }
        }
        if (chapterNotes == null) {
            chapterNotes = new ChapterNotes(chapter, chapterName);
            settings.pageEvents.add(chapterNotes);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        chapterNotes.notes.add(new NoteData(noteId, text, "", time));
        // Marks the notes for saving by whoever reads ReaderSettings.
        settings.notesChanged = true;
    }

    public boolean hasNotes() {
        for (ChapterNotes notes : ReaderSettings.getInstance().pageEvents) {
            if (!notes.notes.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBookmarks() {
        if (ReaderSettings.getInstance().copyTexts != null) {
            for (CopyTextItem item : ReaderSettings.getInstance().copyTexts) {
                // A bookmark is a copyTexts item whose text is this marker string.
                if ("epubx_book_mark".equals(item.text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Safe to call twice; a close error is ignored and the zip is nulled either way.
     */
    public void release() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ignored) {
            }
            zip = null;
        }
    }
}
