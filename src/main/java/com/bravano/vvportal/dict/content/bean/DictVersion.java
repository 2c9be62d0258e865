package com.bravano.vvportal.dict.content.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The version table of the bundled dictionary: one row, the data's version. */
@Entity(tableName = "version")
public class DictVersion {
    /**
     * The version value is the key, so each value appears once.
     */
    @PrimaryKey
    public int version;
}
