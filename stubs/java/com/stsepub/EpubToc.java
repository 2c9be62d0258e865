package com.stsepub;

/**
 * Stand-in for com.stsepub.EpubToc of the private STS EPUB library (not served): one entry of a
 * book's table of contents, with the fields the app reads. EpubBook fills it from the NCX or the
 * EPUB 3 navigation document.
 */
public class EpubToc {
    /** The entry's label; null when the entry has none. */
    public String m_szText;
    /** Its playOrder (document order of the entries, from 1). */
    public int m_nPlayOrder;
    /** The spine document it points into, from 1. */
    public int m_nChapter;
    /** Its target: the document path with the fragment, if any ("text/ch1.xhtml#s2"). */
    public String m_szAnchor;
    /** Its depth in the contents tree, 0 at the top. */
    public int m_nLevel;
}
