/*
 * Room interface returning every hot_word row, in no guaranteed order.
 */
package com.bravano.vvportal.dict.main.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.List;

@Dao
public interface HotWordDao {
    @Query("SELECT * FROM hot_word")
    List<HotWord> getAll();
}
