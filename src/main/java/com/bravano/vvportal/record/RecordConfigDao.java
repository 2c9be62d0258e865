package com.bravano.vvportal.record;

/**
 * The single stored record config.
 */
public interface RecordConfigDao {
    /**
     * Call before insert to keep a single row, since each insert of a new config adds one.
     */
    void clear();

    void insert(RecordConfig config);
}
