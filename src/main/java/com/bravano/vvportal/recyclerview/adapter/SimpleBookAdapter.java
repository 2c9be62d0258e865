/*
 * Shows BookItem rows: type 10 becomes a BannerCourseItemHolder on item_course, and any other type
 * becomes a MoreBookHolder on holder_more_book. Each MoreBookHolder gets the inherited itemWidth
 * and itemHeight and the CoursePlayCallback. The list given to the constructor is kept itself, and
 * each change clears and refills it in place before a full redraw. No method appends to the
 * existing rows.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.recyclerview.adapter.base.BaseSizedAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;

import java.util.ArrayList;

public class SimpleBookAdapter extends BaseSizedAdapter {

    private final CoursePlayCallback listener;
    private final LayoutInflater inflater;

    private ArrayList<BookItem> items;

    public SimpleBookAdapter(Context context, ArrayList<BookItem> moreBookItems, CoursePlayCallback listener) {
        this.inflater = LayoutInflater.from(context);

        this.listener = listener;

        if (moreBookItems != null) {
            this.items = moreBookItems;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Null leaves the adapter empty. The elements are copied into the kept list, so the adapter
     * does not hold newItems itself.
     */
    public void setItems(ArrayList<BookItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is the view type, and only 10 selects the banner layout.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookItem bookItem = items.get(position);

        if (holder instanceof MoreBookHolder) {
            ((MoreBookHolder) holder).bind(position, bookItem);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bind(bookItem, position, items.size());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType != 10) {
            View view = this.inflater.inflate(R.layout.holder_more_book, parent, false);
            MoreBookHolder moreBookHolder = new MoreBookHolder(view, itemWidth, itemHeight);
            holder = moreBookHolder;
            moreBookHolder.setCallback(listener);
        } else {
            View view = this.inflater.inflate(R.layout.item_course, parent, false);
            holder = new BannerCourseItemHolder(view);
        }

        return holder;
    }
}
