package com.bravano.vvportal.dict.content.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The interpret table of the bundled dictionary: where an entry's interpretation sits (read as
 * InterpretData).
 */
@Entity(tableName = "interpret")
public class InterpretEntry {
    /**
     * indexXId alone is the key; int fields are NOT NULL columns, String fields may be null.
     */
    @PrimaryKey
    public int indexXId;
    public int offsetXId;
    public int entryXId;
    public String entryValue;
    public String wordValue;
    public String xmlContent;
    public int dataOffset;
    public int dataSize;
    public String fileName;
    public String entryId;
    public int type;
}
