/*
 * Binds either ChannelGroup entries or Series entries, chosen by useMicroList at construction,
 * into rows of one layout. Each row also gets the tag string at the same position. getItemCount
 * takes its size from the active list, and onBindViewHolder fetches from that list and passes null
 * for the other kind of entry. Holders are created with the page callback, layoutMode and the same
 * flag, and receive the click listener at bind time.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.recyclerview.viewholder.MicroItemHolder;
import com.bravano.vvportal.screen.ItemClickListener;

import java.util.ArrayList;

public class MicroItemAdapter extends RecyclerView.Adapter<MicroItemHolder> {
    private final CoursePageCallback callback;
    private final ItemClickListener clickListener;

    /**
     * Only the list selected by useMicroList is ever assigned; the other stays null.
     */
    private ArrayList<Series> itemList;
    /**
     * Parallel to the active list by position. It is replaced by an empty list only when the
     * active list is null; otherwise it is taken as given, even if null or shorter.
     */
    private ArrayList<String> tags;
    private LayoutInflater inflater;

    private CategoryChannel info;

    private final boolean useMicroList;
    private ArrayList<ChannelGroup> microItems;
    private int layoutMode;

    /**
     * A null active list also discards the given tags, so both start empty together.
     */
    public MicroItemAdapter(Context context,
                            CategoryChannel info,
                            ArrayList<Series> items,
                            ArrayList<ChannelGroup> microItems,
                            boolean useMicroList,
                            ArrayList<String> tags,
                            CoursePageCallback callback,
                            ItemClickListener clickListener,
                            int layoutMode) {
        this.layoutMode = layoutMode;
        this.clickListener = clickListener;
        this.info = info;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.useMicroList = useMicroList;
        if (useMicroList) {
            if (microItems == null) {
                this.microItems = new ArrayList<>();
                this.tags = new ArrayList<>();
            } else {
                this.microItems = microItems;
                this.tags = tags;
            }
        } else {
            if (items == null) {
                this.itemList = new ArrayList<>();
                this.tags = new ArrayList<>();
            } else {
                this.itemList = items;
                this.tags = tags;
            }
        }
    }

    @Override
    public void onBindViewHolder(MicroItemHolder holder, int position) {
        ChannelGroup microItem = null;
        Series item = null;
        String tag = null;
        if (useMicroList) {
            // Positions past the end of the list return without binding, so the holder keeps
            // whatever it showed before.
            if (position >= microItems.size()) {
                return;
            }
            // A failed lookup is printed and binding still runs with what was fetched. For
            // example, with four groups but two tags, position 3 binds its group with a null tag;
            // a null tags list gives every row a null tag.
            try {
                microItem = microItems.get(position);
                tag = tags.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // item is always null on this path, and microItem carries the group.
            holder.bindData(position, info, item, tag, clickListener, microItem);
        } else {
            if (position >= itemList.size()) {
                return;
            }

            try {
                item = itemList.get(position);
                tag = tags.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // microItem is always null on this path, and item carries the series.
            holder.bindData(position, info, item, tag, clickListener, microItem);
        }
    }

    @Override
    public MicroItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; layoutMode and useMicroList are handed to the holder to
        // vary its presentation.
        View v = inflater.inflate(R.layout.holder_micro_item, parent, false);
        return new MicroItemHolder(v, callback, layoutMode, useMicroList);
    }

    @Override
    public int getItemCount() {
        // Only the active list counts; the length of the tag list never affects the row count.
        return useMicroList ? microItems.size() : itemList.size();
    }
}
