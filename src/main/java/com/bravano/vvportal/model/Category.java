package com.bravano.vvportal.model;

/**
 * A category of a channel, with how many groups it has and how many are published.
 */
public class Category {
    public int id;
    public int companyId;
    public String companyIdentifier;
    public int userCompanyId;
    public String userCompanyIdentifier;
    public int channelId;
    public String text;
    public int groupCount;
    public int order;
    public int publishGroupCount;
    public int libraryId;

    public Category(int id, int companyId, String companyIdentifier, int userCompanyId, String userCompanyIdentifier, int channelId, String text, int groupCount, int order, int publishGroupCount, int libraryId) {
        this.id = id;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.userCompanyId = userCompanyId;
        this.userCompanyIdentifier = userCompanyIdentifier;
        this.channelId = channelId;
        this.text = text;
        this.groupCount = groupCount;
        this.order = order;
        this.publishGroupCount = publishGroupCount;
        this.libraryId = libraryId;
    }
}
