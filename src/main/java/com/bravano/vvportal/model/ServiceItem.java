package com.bravano.vvportal.model;

/**
 * A service entry (a news or activity column) with the month it was refreshed for, as the news
 * record update stores it.
 */
public class ServiceItem {
    public int serviceId;
    /**
     * Month and year are separate ints stored without range checks; callers must validate them
     * themselves.
     */
    public int month;
    public String title;
    public long lastRefresh;
    public String description;
    public String coverUrl;
    public int year;
    public int serviceType;

    public ServiceItem(int serviceId, int month, String title, long lastRefresh, String description, String coverUrl,
                       int year, int serviceType) {
        this.serviceId = serviceId;
        this.month = month;
        this.title = title;
        this.lastRefresh = lastRefresh;
        this.description = description;
        this.coverUrl = coverUrl;
        this.year = year;
        this.serviceType = serviceType;
    }
}
