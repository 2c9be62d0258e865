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
 * A row of BannerChannelAdapter: the title and the series (or, in list mode, the channel group)
 * it names; the title is shown only when the adapter asks for titles. A tap on a series opens it
 * through the page callback.
 */
public class NormalBannerHolder extends RecyclerView.ViewHolder {

    private final TextView tvTitle;
    private final TextView tvName;
    private final boolean showTitle;
    private final CoursePageCallback pageCallback;

    public NormalBannerHolder(View itemView, boolean showTitle, CoursePageCallback pageCallback, ItemClickListener listener, int rowCount, boolean isList) {
        super(itemView);
        this.showTitle = showTitle;
        this.pageCallback = pageCallback;
        tvTitle = itemView.findViewById(R.id.tv_normal_banner_title);
        tvName = itemView.findViewById(R.id.tv_normal_banner_name);
    }

    public void bindData(int position, CategoryChannel channel, Series item, String title, ChannelGroup group) {
        tvTitle.setText(title);
        // The title is set even when hidden, so only showTitle decides whether it appears.
        tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // The series' name comes first, then the group's; with neither the name is cleared.
        tvName.setText(item != null ? item.name : group != null ? group.name : null);
        // Group rows take no tap. The null listener also clears the one left by a series this
        // holder showed before.
        itemView.setOnClickListener(item == null ? null : v -> {
            if (pageCallback != null) {
                pageCallback.onCourseItemClick(channel, item, false, 0);
            }
        });
    }
}
