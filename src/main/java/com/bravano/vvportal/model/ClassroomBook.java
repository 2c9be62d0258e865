package com.bravano.vvportal.model;

import com.bravano.vvportal.record.PreviousMaterialRecord;

/**
 * A book of a classroom (class group), as the classroom parser builds it and the classroom table
 * stores it; {@link #finishRate} is the reading progress worked out locally.
 */
public class ClassroomBook {
    public int id;
    public String idf;
    public int companyId;
    public String companyIdf;
    public String name;
    public String author;
    public String coverUrl;
    public int type;
    public int kind;
    /**
     * Not a constructor argument: it stays 0 until the reading progress is worked out.
     */
    public float finishRate;
    /** The user's last studied place in the book (null without one). */
    public PreviousMaterialRecord record;

    /**
     * Takes only the parsed fields; finishRate and record are set afterwards, so record stays null
     * until then.
     */
    public ClassroomBook(int id, String idf, int companyId, String companyIdf, String name, String author,
                         String coverUrl, int type, int kind) {
        this.id = id;
        this.idf = idf;
        this.companyId = companyId;
        this.companyIdf = companyIdf;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.type = type;
        this.kind = kind;
    }
}
