package com.bravano.vvportal.baby.model;

/**
 * A growth record of the user's baby: weight, height and head circumference, and when it was taken
 * (milliseconds).
 */
public class BabyInfo2 implements Comparable<BabyInfo2> {
    public int id;
    public int userId;
    public double weight;
    public double height;
    public double headCircumference;
    public long createTime;

    public BabyInfo2(int id, int userId, double weight, double height, double headCircumference, long createTime) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.height = height;
        this.headCircumference = headCircumference;
        this.createTime = createTime;
    }

    /** The newest record sorts first. */
    @Override
    public int compareTo(BabyInfo2 other) {
        // The arguments are swapped, so sorting puts the larger time first: 2000 comes before
        // 1000. Long.compare avoids the overflow that subtraction could give.
        return Long.compare(other.createTime, createTime);
    }
}
