/*
 * Binds one of three item lists into a RecyclerView, with the list chosen once by the constructor
 * flags. With isNewsMode, the CategoryGroup list is shown through an image holder, a list holder
 * or an empty placeholder, picked by the app-wide category display type. Otherwise isList selects
 * a ChannelGroup list, and its absence selects a Series list; in both cases each entry is paired
 * with the title at the same position and drawn by NormalBannerHolder. getItemCount and
 * getItemViewType read only the active list, and onCreateViewHolder and onBindViewHolder must
 * agree on the holder class used in each mode.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.recyclerview.viewholder.CategoryImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalBannerHolder;
import com.bravano.vvportal.screen.ItemClickListener;

import java.util.ArrayList;

public class BannerChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed only to CategoryImgHolder, which is created in news mode.
     */
    private final ItemPairCallback linkCallback;
    /**
     * Handed only to CategoryListHolder, which is created in news mode.
     */
    private final ItemClickCallback clickCallback;
    /**
     * Given to both CategoryImgHolder and NormalBannerHolder.
     */
    private final ItemClickListener listener;
    /**
     * Handed only to NormalBannerHolder, which is created outside news mode.
     */
    private final CoursePageCallback pageCallback;
    private final LayoutInflater inflater;

    /**
     * Forwarded unchanged to every NormalBannerHolder; the adapter does not read it otherwise.
     */
    private int rowCount;
    private final boolean showTitle;
    private final boolean isList;
    private final boolean isNewsMode;
    /**
     * Only one of categoryItems, channelItems and newsItems is assigned, in the constructor; the
     * other two stay null for the adapter's whole lifetime.
     */
    private ArrayList<Series> categoryItems;
    private ArrayList<ChannelGroup> channelItems;
    private ArrayList<CategoryGroup> newsItems;
    /**
     * Set only outside news mode and read at the same index as the bound series or channel group,
     * so it needs at least as many entries as that list.
     */
    private ArrayList<String> titles;
    private CategoryChannel info;

    public BannerChannelAdapter(Context context,
                                CategoryChannel info,
                                ArrayList<Series> items,
                                ArrayList<String> titles,
                                ArrayList<CategoryGroup> cgList,
                                ArrayList<ChannelGroup> channelItems,
                                boolean isList,
                                CoursePageCallback pageCallback,
                                ItemPairCallback linkCallback,
                                ItemClickCallback clickCallback,
                                boolean showTitle,
                                boolean isNewsMode,
                                ItemClickListener listener, int rowCount) {
        this.rowCount = rowCount;
        this.info = info;
        this.listener = listener;
        this.pageCallback = pageCallback;
        this.linkCallback = linkCallback;
        this.clickCallback = clickCallback;
        this.showTitle = showTitle;
        this.isNewsMode = isNewsMode;
        this.inflater = LayoutInflater.from(context);
        this.isList = isList;

        // For the active mode, a null list is replaced by an empty one, so getItemCount returns 0
        // and binding finds no rows.
        if (isNewsMode) {
            if (cgList == null) {
                this.newsItems = new ArrayList<>();
            } else {
                this.newsItems = cgList;
            }
        } else {
            if (isList) {
                if (channelItems == null) {
                    this.channelItems = new ArrayList<>();
                } else {
                    this.channelItems = channelItems;
                }
            } else {
                if (items == null) {
                    this.categoryItems = new ArrayList<>();
                } else {
                    this.categoryItems = items;
                }
            }
            // Titles are kept only outside news mode; news rows bind without them.
            if (titles == null) {
                this.titles = new ArrayList<>();
            } else {
                this.titles = titles;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (isNewsMode) {
            return newsItems != null ? newsItems.size() : 0;
        } else {
            if (isList) {
                return channelItems != null ? channelItems.size() : 0;
            } else {
                return categoryItems != null ? categoryItems.size() : 0;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isNewsMode) {
            if (newsItems != null && !newsItems.isEmpty()) {
                // Every row gets the same type, because the value comes from the global app config
                // and not from the item; for example, a configured 2 makes every row an image
                // card.
                return BaseApplication.instance.appConfig.categoryDisplayType;
            }
        }
        // Non-news mode and an empty news list both fall through to -1; outside news mode,
        // onCreateViewHolder ignores the type.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created in onCreateViewHolder; a ChannelNoneHolder
        // matches no branch and gets no data.
        if (holder instanceof NormalBannerHolder) {
            Series item = null;
            ChannelGroup cg = null;
            String title = "";
            // According to isList, only one of item and cg is filled; the other is passed to the
            // holder as null.
            if (isList) {
                if (channelItems == null || titles == null) {
                    return;
                }
                cg = channelItems.get(position);
                title = titles.get(position);
            } else {
                if (categoryItems == null || titles == null) {
                    return;
                }
                item = categoryItems.get(position);
                title = titles.get(position);
            }
            NormalBannerHolder newHolder = (NormalBannerHolder) holder;
            newHolder.bindData(position, info, item, title, cg);
        } else if (holder instanceof CategoryImgHolder) {
            if (newsItems != null) {
                CategoryGroup cg = newsItems.get(position);
                CategoryImgHolder newHolder = (CategoryImgHolder) holder;
                newHolder.bindData(position, cg, info);
            }
        } else if (holder instanceof CategoryListHolder) {
            // 列表
            if (newsItems != null) {
                CategoryGroup cg = newsItems.get(position);
                CategoryListHolder newHolder = (CategoryListHolder) holder;
                newHolder.bindData(cg, info);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isNewsMode) {
            // The values 2 and 1 are display types that getItemViewType can return; any other
            // value, including -1, yields the placeholder holder.
            if (viewType == 2) {
                View v = inflater.inflate(R.layout.holder_category_img, parent, false);
                return new CategoryImgHolder(v, listener, linkCallback);
            } else if (viewType == 1) {
                View v = inflater.inflate(R.layout.holder_category_list, parent, false);
                return new CategoryListHolder(v, inflater, clickCallback);
            } else {
                View v = inflater.inflate(R.layout.holder_channel_none, parent, false);
                return new ChannelNoneHolder(v);
            }
        } else {
            // Outside news mode every row uses one layout, and isList tells the holder whether it
            // gets a channel group or a series.
            View v = inflater.inflate(R.layout.item_normal_banner, parent, false);
            return new NormalBannerHolder(v, showTitle, pageCallback, listener, rowCount, isList);
        }
    }
}
