package com.stsepub;

/**
 * Stand-in for com.stsepub.Metadata of the private STS EPUB library (not served): the Dublin Core
 * metadata of a book's package document that the reader shows.
 */
public class Metadata {
    public String title;
    public String creator;
    public String language;
    public String identifier;
    /** The rendition:layout property: "pre-paginated" for a book of fixed pages, else "reflowable" or null. */
    public String renditionLayout;
}
