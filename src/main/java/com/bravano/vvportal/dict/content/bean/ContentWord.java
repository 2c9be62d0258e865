package com.bravano.vvportal.dict.content.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The content table of the bundled dictionary: a word by its id. Read as HotWord. */
@Entity(tableName = "content")
public class ContentWord {
    /**
     * One row per id; word may be null.
     */
    @PrimaryKey
    public int id;
    public String word;
}
