package com.bravano.vvportal.dict.main.data.bean;

import androidx.room.Entity;

/**
 * The random_word table: the same columns as hot_word, rebuilt from the dictionary's content. Its
 * rows are read and written as {@link HotWord}.
 */
@Entity(tableName = "random_word")
public class RandomWord extends HotWord {

    /**
     * No fields of its own. Room maps the inherited id and word, which keeps the columns identical
     * to hot_word.
     */
    public RandomWord(int id, String word) {
        super(id, word);
    }
}
