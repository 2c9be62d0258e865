package com.bravano.vvportal.record;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How reading records are sent to and pulled from the server: on/off, kind and how many at most.
 */
@Entity(tableName = "record_config")
public class RecordConfig {
    /**
     * Left at 0 on a new config so the insert assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int sendStatus;
    public int sendType;
    public int sendBound;
    public int pullStatus;
    public int pullType;
    public int pullBound;

    /**
     * id stays 0 until the config is stored.
     */
    public RecordConfig(int sendStatus, int sendType, int sendBound, int pullStatus, int pullType, int pullBound) {
        this.sendStatus = sendStatus;
        this.sendType = sendType;
        this.sendBound = sendBound;
        this.pullStatus = pullStatus;
        this.pullType = pullType;
        this.pullBound = pullBound;
    }
}
