package com.bravano.vvportal.baby.model;

/**
 * The user's baby information: the stage (0 not set), the due date or birthday (milliseconds), the
 * baby's sex, name and blood type, the stored baby and the latest growth record.
 */
public class BabyInfo {
    public int userId;
    public int stage;
    public long dueDate;
    public int gestationalWeeks;
    public int sex;
    public long birthday;
    public String name;
    public String bloodType;
    public BabyInfo2 baby;
    public BabyInfo2 growth;
    /**
     * The constructor does not set this; it stays null until setRareDisease.
     */
    public String rareDisease;

    public BabyInfo(int userId, int stage, long dueDate, int gestationalWeeks, int sex, long birthday, String name, String bloodType, BabyInfo2 baby, BabyInfo2 growth) {
        this.userId = userId;
        this.stage = stage;
        this.dueDate = dueDate;
        this.gestationalWeeks = gestationalWeeks;
        this.sex = sex;
        this.birthday = birthday;
        this.name = name;
        this.bloodType = bloodType;
        this.baby = baby;
        this.growth = growth;
    }


    public void setRareDisease(String rareDisease) {
        this.rareDisease = rareDisease;
    }

    /** Information was entered: a stage is set. */
    public boolean isValid() {
        // Only the stage decides. A record with a name or birthday but stage 0 still counts as not
        // entered.
        return stage != 0;
    }
}
