/*
 * Holds one card group's fields, set once by the constructor with no checks, defaults or derived
 * values. It has no Room annotations, so it is a plain value object filled by whatever code builds
 * it.
 */
package com.bravano.vvportal.course.datasource.local;

/**
 * A card group (a library group of course cards) with its card files: the index, detail, header
 * and footer zips, the storage host (oss2) and how the files are encrypted.
 */
public class GroupInfo {
    public int id;
    public String identify;
    public int libraryId;
    public String name;
    public String description;
    public int online;
    public int deleted;
    public long createTime;
    public long updateTime;
    public int filterType;
    public String coverUrl;
    public String coverPadXUrl;
    public String coverPadYUrl;
    public int companyId;
    public String intro1;
    public String intro2;
    public String signIdf;
    public String indexZip;
    public String detailZip;
    public String headerZip;
    public String footerZip;
    public String oss2;
    public int encryptType;

    /**
     * The twenty-three arguments are copied one-to-one, in field order; text arguments may be null
     * because none is checked. Many neighbouring parameters share a type, so swapped arguments
     * still compile and land silently in the wrong field; callers must follow this order exactly.
     */
    public GroupInfo(int id, String identify, int libraryId, String name, String description, int online, int deleted,
                     long createTime, long updateTime, int filterType, String coverUrl, String coverPadXUrl,
                     String coverPadYUrl, int companyId, String intro1, String intro2, String signIdf, String indexZip,
                     String detailZip, String headerZip, String footerZip, String oss2, int encryptType) {
        this.id = id;
        this.identify = identify;
        this.libraryId = libraryId;
        this.name = name;
        this.description = description;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.filterType = filterType;
        this.coverUrl = coverUrl;
        this.coverPadXUrl = coverPadXUrl;
        this.coverPadYUrl = coverPadYUrl;
        this.companyId = companyId;
        this.intro1 = intro1;
        this.intro2 = intro2;
        this.signIdf = signIdf;
        this.indexZip = indexZip;
        this.detailZip = detailZip;
        this.headerZip = headerZip;
        this.footerZip = footerZip;
        this.oss2 = oss2;
        this.encryptType = encryptType;
    }
}
