/*
 * Binds one micro-library cell: the tag, then a name taken from the series, or from the channel
 * group when no series is given. Only a series cell gets a click handler.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.microlib.model.ChannelGroup;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.screen.ItemClickListener;

/**
 * A cell of MicroItemAdapter: a series (or, in the micro-list mode, a channel group) under its
 * tag; a tap on a series opens it through the page callback.
 */
public class MicroItemHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final TextView tvTag;
    private final CoursePageCallback callback;

    public MicroItemHolder(View itemView, CoursePageCallback callback, int layoutMode, boolean useMicroList) {
        super(itemView);
        this.callback = callback;
        tvName = itemView.findViewById(R.id.tv_micro_item_name);
        tvTag = itemView.findViewById(R.id.tv_micro_item_tag);
    }

    public void bindData(int position, CategoryChannel channel, Series item, String tag, ItemClickListener clickListener, ChannelGroup group) {
        tvTag.setText(tag);
        // With both series and group null, the name becomes null, which leaves the text view
        // empty.
        tvName.setText(item != null ? item.name : group != null ? group.name : null);
        // A group-only cell gets a null handler, which also clears one left by a recycled series
        // cell; a series opens with false and 0 as the last two arguments.
        itemView.setOnClickListener(item == null ? null : v -> {
            if (callback != null) {
                callback.onCourseItemClick(channel, item, false, 0);
            }
        });
    }
}
