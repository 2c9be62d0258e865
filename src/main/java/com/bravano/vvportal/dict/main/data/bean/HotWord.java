package com.bravano.vvportal.dict.main.data.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A word offered on the dictionary's start page: a hot word, or a random one drawn from the
 * dictionary's content (same columns). id is the word's id in the dictionary's content table.
 */
@Entity(tableName = "hot_word")
public class HotWord {
    /**
     * id is the key, so a table holds at most one row per content id.
     */
    @PrimaryKey
    public int id;
    /**
     * May be null. The column is nullable.
     */
    public String word;

    public HotWord(int id, String word) {
        this.id = id;
        this.word = word;
    }
}
