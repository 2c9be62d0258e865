package com.bravano.vvportal.dict.content.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.bravano.vvportal.dict.main.data.bean.HotWord;

import java.util.List;

@Dao
public interface ContentDao {
    /** The words among the given ids; ids with no word are left out. */
    @Query("SELECT id, word FROM content WHERE id IN (:ids)")
    List<HotWord> getByIds(List<Integer> ids);

    /**
     * COUNT(*) always yields exactly one row, so an empty table gives 0.
     */
    @Query("SELECT COUNT(*) FROM content")
    int getCount();

    /**
     * MAX over an empty table yields one row holding NULL, not an empty result.
     */
    @Query("SELECT MAX(id) FROM content")
    int getMaxId();
}
