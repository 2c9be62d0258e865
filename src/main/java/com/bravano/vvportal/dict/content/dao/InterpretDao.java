package com.bravano.vvportal.dict.content.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.bravano.vvportal.dict.interpret.bean.InterpretData;

/**
 * With several rows for one entryId, LIMIT 1 lets SQLite choose which one comes back.
 */
@Dao
public interface InterpretDao {
    /** The entry with this id, or null. */
    @Query("SELECT * FROM interpret WHERE entryId = :entryId LIMIT 1")
    InterpretData findByEntryId(String entryId);
}
