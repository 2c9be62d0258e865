/*
 * A Room row of table "api": the statistics server's addresses (statDomain, statSD, insertRecord,
 * getRecord, marsSend, marsPull) together with the time they arrived. The constructor fills every
 * column.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The statistics server's addresses as last sent by the app server; time is in seconds.
 */
@Entity(tableName = "api")
public class ApiRecord {
    @PrimaryKey
    public int id;
    public long time;
    public String statDomain;
    public String statSD;
    public String insertRecord;
    public String getRecord;
    public String marsSend;
    public String marsPull;

    public ApiRecord(int id, long time, String statDomain, String statSD, String insertRecord, String getRecord,
                     String marsSend, String marsPull) {
        this.id = id;
        this.time = time;
        this.statDomain = statDomain;
        this.statSD = statSD;
        this.insertRecord = insertRecord;
        this.getRecord = getRecord;
        this.marsSend = marsSend;
        this.marsPull = marsPull;
    }
}
