/*
 * Room interface for the random_word table: empty it, store HotWord values as RandomWord rows, and
 * read back up to count of them.
 */
package com.bravano.vvportal.dict.main.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.bean.RandomWord;

import java.util.List;

@Dao
public interface RandomWordDao {
    @Query("DELETE FROM random_word")
    void clear();

    /** A word drawn twice is stored once. */
    @Insert(entity = RandomWord.class, onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<HotWord> words);

    /**
     * Without ORDER BY, the rows returned come in no guaranteed order.
     */
    @Query("SELECT * FROM random_word LIMIT :count")
    List<HotWord> getWords(int count);
}
