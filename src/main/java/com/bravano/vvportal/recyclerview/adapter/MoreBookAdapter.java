/*
 * Shows BookItem rows: type 10 becomes a BannerCourseItemHolder on item_course, and any other type
 * becomes a MoreBookHolder on holder_more_book. Each MoreBookHolder is built with the inherited
 * itemWidth and itemHeight and then given the CoursePlayCallback. The constructor keeps the
 * caller's list itself and getItems returns it, so the caller and the adapter share one list.
 * addItems appends with a range-insert notify, while setItems and clearItems redraw everything.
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

public class MoreBookAdapter extends BaseSizedAdapter {

    private final CoursePlayCallback listener;
    private LayoutInflater inflater;
    private ArrayList<BookItem> items;

    public MoreBookAdapter(Context context, ArrayList<BookItem> moreBookItems, CoursePlayCallback listener) {
        this.inflater = LayoutInflater.from(context);

        this.listener = listener;

        if (moreBookItems == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = moreBookItems;
        }
    }

    /**
     * Null or an empty list does nothing.
     */
    public void addItems(ArrayList<BookItem> items) {
        if (items != null && !items.isEmpty()) {
            // The start is taken before appending. For example, 5 existing rows plus 3 new ones
            // notify an insert of 3 at position 5, giving positions 5 to 7. Existing rows are not
            // rebound, so the total given to banner rows on their last bind is not refreshed.
            int positionStart = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<BookItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public void setItems(ArrayList<BookItem> newItems) {
        // Clearing first means null or an empty list leaves the adapter empty.
        items.clear();

        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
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

        // Only type 10 gets the banner layout; every other value gets the book layout.
        if (viewType != 10) {
            View view = inflater.inflate(R.layout.holder_more_book, parent, false);
            // itemWidth and itemHeight are inherited and read at the time the holder is created.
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
