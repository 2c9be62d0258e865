/*
 * Models one channel of a category page: its identity and display settings, plus the series,
 * category groups, channel groups and components it holds. It also keeps image names that
 * getImageUrl and getCoverUrl turn into file URLs under the application's base URL. Channels sort
 * by order, highest first, through the raw Comparable. equals and hashCode compare the same nine
 * fields, mostly identity, counts and text, plus the series list, so two channels holding
 * different series are unequal.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.bean.ComponentItem;
import com.bravano.vvportal.microlib.model.ChannelGroup;

import java.io.Serializable;
import java.util.List;

public class CategoryChannel implements Serializable, Comparable {

    public int id;
    public int bgColor;
    public int showCount;
    public int type;
    public String title;
    public int kind;
    public int companyId;
    public String siteCode;
    public int childCount;
    public int displayType;
    public int version;
    public String description;
    public String iconCode;
    public int flags;
    public int titleStyle;
    public String coverName;
    public String shortName;
    public int weight;
    public int accessMode;
    /**
     * Not set by the constructor, so it stays null until a caller links the channel to a parent.
     */
    public CategoryChannel parent;
    public String remark;
    public String linkUrl;
    public String thumbName;
    public int count;
    public List<ChannelGroup> groups;
    public List<ComponentItem> components;
    public int columns;
    public int level;
    public int rows;
    public int visibility;
    public List<CategoryGroup> groupList;
    public List<Series> seriesList;
    public int state;
    public int spacing;
    public int viewMode;
    public int padding;
    public ChannelTheme config;
    public int order;
    public int radius;
    public int ranking;
    public int layout;
    public int maxCount;
    public String channelCode;
    public int imageCorner;
    public int extraFlags;
    public List<String> tags;
    public List<String> labels;
    /** The banner picture names of the series, index-aligned with seriesList (banner-box rows). */
    public List<String> bannerImages;
    /** The background picture names of the series, index-aligned with seriesList (ranking rows). */
    public List<String> bgImageNames;

    /**
     * Copies arguments straight into fields without checks; showCount feeds both showCount and
     * visibility. parent, bannerImages and bgImageNames are not among the arguments and start as
     * null.
     */
    public CategoryChannel(
            int id,
            int companyId,
            String siteCode,
            String iconCode,
            int type,
            String title,
            int count,
            int childCount,
            int order,
            String description,
            String channelCode,
            int showCount,
            int ranking,
            int state,
            int layout,
            int flags,
            int version,
            int accessMode,
            String remark,
            int viewCount,
            int maxCount,
            int titleStyle,
            List<Series> seriesList,
            List<CategoryGroup> groupList,
            int columns,
            int rows,
            int spacing,
            int padding,
            int radius,
            String linkUrl,
            List<ChannelGroup> groups,
            List<ComponentItem> components,
            int weight,
            int extraFlags,
            List<String> labels,
            ChannelTheme config,
            int displayType,
            int level,
            String thumbName,
            String coverName,
            int kind,
            int bgColor,
            int imageCorner,
            int viewMode,
            List<String> tags) {
        this.tags = tags;
        this.kind = kind;
        this.bgColor = bgColor;
        this.imageCorner = imageCorner;
        this.viewMode = viewMode;
        this.level = level;
        this.thumbName = thumbName;
        this.coverName = coverName;
        this.displayType = displayType;
        this.config = config;
        this.id = id;
        this.companyId = companyId;
        this.siteCode = siteCode;
        this.iconCode = iconCode;
        this.type = type;
        this.title = title;
        this.count = count;
        this.childCount = childCount;
        this.order = order;
        this.description = description;
        this.channelCode = channelCode;
        // the rows a channel shows (channel_show_num), read under both names
        this.visibility = showCount;
        this.ranking = ranking;
        this.state = state;
        this.layout = layout;
        this.flags = flags;
        this.version = version;
        this.accessMode = accessMode;
        this.remark = remark;
        this.showCount = showCount;
        this.maxCount = maxCount;
        this.titleStyle = titleStyle;
        this.seriesList = seriesList;
        this.groupList = groupList;
        this.columns = columns;
        this.rows = rows;
        this.spacing = spacing;
        this.padding = padding;
        this.radius = radius;
        this.linkUrl = linkUrl;
        this.groups = groups;
        this.components = components;
        this.weight = weight;
        this.extraFlags = extraFlags;
        this.labels = labels;
    }

    public String getImageUrl() {
        // Joins baseUrl, /files/, siteCode, /image/channel/, channelCode and thumbName with no
        // encoding. For example, siteCode s1, channelCode c9 and thumbName a.png give
        // baseUrl/files/s1/image/channel/c9/a.png. A null part is concatenated as the text null.
        return BaseApplication.instance.appConfig.baseUrl + "/files/" + siteCode + "/image/channel/" + channelCode + "/" + thumbName;
    }

    public String getCoverUrl() {
        // Builds the same path as getImageUrl but ends in coverName, so the two URLs differ only
        // in the file name.
        return BaseApplication.instance.appConfig.baseUrl + "/files/" + siteCode + "/image/channel/" + channelCode + "/" + coverName;
    }


    public boolean isKindTwo() {
        return kind == 2;
    }

    @Override
    public int compareTo(Object o) {
        // Takes a raw Object, so passing anything but a CategoryChannel throws ClassCastException.
        CategoryChannel category = (CategoryChannel) o;
        // The negated difference sorts higher order first: this order 3 against 5 gives -(3-5) =
        // 2, so this channel comes after the one with order 5.
        return -(this.order - category.order);
    }

    public boolean isVisibleType() {
        // Exactly eight type codes pass: 1, 2, 3, 11, 12, 38, 39 and 41. Every other code,
        // including 0, returns false.
        return type == 1
                || type == 2
                || type == 3
                || type == 11
                || type == 12
                || type == 41
                || type == 38
                || type == 39;
    }

    public boolean isViewModeTwo() {
        return viewMode == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategoryChannel channel = (CategoryChannel) o;

        // Integer fields are checked first, then the nullable strings. Two null strings count as
        // equal; a null against a value does not.
        if (id != channel.id) return false;
        if (type != channel.type) return false;
        if (count != channel.count) return false;
        if (order != channel.order) return false;
        if (childCount != channel.childCount) return false;
        if (extraFlags != channel.extraFlags) return false;
        if (title != null ? !title.equals(channel.title) : channel.title != null) return false;
        if (channelCode != null ? !channelCode.equals(channel.channelCode) : channel.channelCode != null)
            return false;
        if (description != null ? !description.equals(channel.description) : channel.description != null)
            return false;
        // The series lists are compared with List.equals, element by element in order, so the same
        // series in a different order make the channels unequal.
        return (seriesList != null ? seriesList.equals(channel.seriesList) : channel.seriesList == null);
    }

    public boolean isDisplayTypeThree() {
        return displayType == 3;
    }

    public boolean isDisplayTypeOne() {
        return displayType == 1;
    }

    public boolean isDisplayTypeTwo() {
        return displayType == 2;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, multiplying by 31 at each step and using 0 for a null
        // string or list, so equal channels share a hash.
        int result = id;
        result = 31 * result + type;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + order;
        result = 31 * result + childCount;
        result = 31 * result + (channelCode != null ? channelCode.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + extraFlags;
        result = 31 * result + (seriesList != null ? seriesList.hashCode() : 0);
        return result;
    }

    public boolean isDisplayTypeFour() {
        return displayType == 4;
    }

    @Override
    public String toString() {
        // Prints only id, type, order, groups and components; series, titles and image names are
        // left out.
        return "Channel{" +
                "id=" + id +
                ", type=" + type +
                ", order=" + order +
                ", groupList=" + groups +
                ", componentList=" + components +
                '}';
    }

}
