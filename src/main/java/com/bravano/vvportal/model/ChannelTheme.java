/*
 * Plain serializable value holder: the one constructor copies all ten arguments into the public
 * fields in order, and nothing here checks, reads or derives them.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * The colours and logo a library channel is drawn with on a pad, and its quick filter setting.
 */
public class ChannelTheme implements Serializable {
    /**
     * Every field is a String or an int, so default Java serialization writes the whole theme
     * without further setup.
     */
    public String quickFilterConfig;
    public String headColor;
    public String logoUrl;
    public int navColorType;
    public int bgColorType;
    public String bgColor;
    public String historyColor;
    public int id;
    public int libraryId;
    public int companyId;

    public ChannelTheme(String quickFilterConfig, String headColor, String logoUrl, int navColorType, int bgColorType, String bgColor, String historyColor, int id, int libraryId, int companyId) {
        this.quickFilterConfig = quickFilterConfig;
        this.headColor = headColor;
        this.logoUrl = logoUrl;
        this.navColorType = navColorType;
        this.bgColorType = bgColorType;
        this.bgColor = bgColor;
        this.historyColor = historyColor;
        this.id = id;
        this.libraryId = libraryId;
        this.companyId = companyId;
    }
}
