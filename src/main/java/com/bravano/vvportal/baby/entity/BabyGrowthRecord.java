package com.bravano.vvportal.baby.entity;

/**
 * A growth record of the user's baby as the app sends it to the server (saved, changed or deleted):
 * the record id, weight, height, head circumference and when it was taken (milliseconds).
 */
public class BabyGrowthRecord {
    public int id;
    public double weight;
    public double height;
    public double headCircumference;
    /**
     * Milliseconds, as in BabyInfo2.createTime, which orders records newest first.
     */
    public long createTime;
}
