/*
 * Lists BookItem courses with one layout chosen at construction: the big-small list layout when
 * isBigSmall is set, else the big image layout when isBigImg is set, else the small image layout.
 * Each holder is created with the layout flags, column count, click listener, page callback and
 * item count. It is then bound with its book, the showLabel flag and the page channel.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.CourseItemHolder;
import com.bravano.vvportal.screen.ItemClickListener;

import java.util.ArrayList;

public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Forwarded to each holder at creation; the adapter does not use it itself.
     */
    private int columns;
    private Activity activity;

    private final ItemClickListener clickListener;
    private final CoursePageCallback pageCallback;
    private CategoryChannel pageInfo;

    private final boolean isBigSmall;
    private final boolean isBigImg;

    private final LayoutInflater inflater;
    private ArrayList<BookItem> items;

    /**
     * Public and read at every bind, so a change affects rows bound afterwards; it is a Boolean
     * and may be null.
     */
    public Boolean showLabel;

    public CourseListAdapter(Activity activity,
                             ArrayList<BookItem> items,
                             boolean isBigSmall,
                             boolean isBigImg,
                             int columnsNumber,
                             Boolean showLabel,
                             ItemClickListener clickListener,
                             CoursePageCallback pageCallback,
                             CategoryChannel pageInfo) {
        this.columns = columnsNumber;
        this.activity = activity;
        this.isBigSmall = isBigSmall;
        this.clickListener = clickListener;
        this.isBigImg = isBigImg;
        this.pageCallback = pageCallback;
        this.inflater = LayoutInflater.from(activity);
        this.pageInfo = pageInfo;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder can use items
        // directly.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.showLabel = showLabel;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookItem item = items.get(position);
        // The CourseItemHolder branch receives the showLabel flag and page channel along with the
        // book and its position.
        if (holder instanceof CourseItemHolder) {
            CourseItemHolder mHolder = (CourseItemHolder) holder;
            mHolder.bindData(position, item, showLabel, pageInfo);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bind(item, position, items.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // isBigSmall is checked first, so when both flags are set the big-small layout is used.
        if (isBigSmall) {
            v = inflater.inflate(R.layout.item_big_small_list, parent, false);
        } else if (isBigImg) {
            v = inflater.inflate(R.layout.item_big_img, parent, false);
        } else {
            v = inflater.inflate(R.layout.item_small_img, parent, false);
        }
        // items.size() is read when the holder is created, so each holder receives the count as it
        // was at that moment.
        return new CourseItemHolder(v, activity, isBigImg, isBigSmall, columns, clickListener, pageCallback, items.size());
    }
}
