package com.bravano.vvportal.dict.main.data.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The server's clock (ms) as last reported, with the device clock (ms) read at that moment. One
 * row: a new reading replaces the old one.
 */
@Entity(tableName = "server_time_offset")
public class ServerTimeOffset {
    @PrimaryKey
    public int id;
    public long serverTime;
    public long localTime;

    /**
     * id is left at 0 here, so every reading shares one key.
     */
    public ServerTimeOffset(long serverTime, long localTime) {
        this.serverTime = serverTime;
        this.localTime = localTime;
    }
}
