/*
 * Shows BookItem rows whose view type is each item's type field: type 10 becomes a
 * BannerCourseItemHolder on item_course, and every other type becomes a SmallImageHolder on
 * item_small_img. setItems, addItems and clearItems change the shared items list, set allReady,
 * and then redraw the whole list. allReady is one list-wide flag handed to every small-image row
 * on bind. The constructor keeps the caller's list itself, and getItems returns that same list, so
 * the caller and the adapter share one list.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.SmallImageHolder;
import com.bravano.vvportal.screen.BookItemListener;

import java.util.ArrayList;

public class CourseListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final boolean showLabel;
    private final boolean showFlag;
    private final BookItemListener listener;
    private final CoursePageCallback callback;

    private ArrayList<BookItem> items;
    private Activity activity;
    private int startPosition;
    private boolean allReady;

    public CourseListAdapter2(Activity activity, ArrayList<BookItem> books, BookItemListener itemListener, int startPosition, CoursePageCallback callback) {
        this.startPosition = startPosition;
        this.activity = activity;
        this.listener = itemListener;
        this.showFlag = false;
        this.showLabel = false;
        this.callback = callback;
        this.inflater = LayoutInflater.from(activity);
        // allReady starts true whatever books holds, and it is only recomputed by addItems or
        // setItems.
        this.allReady = true;
        if (books != null) {
            this.items = books;
        } else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Appends in place, and a null or empty list is ignored with no notify. allReady covers every
     * item, so one added item that fails isGroupOne turns the flag false for rows already shown; a
     * full notifyDataSetChanged is used so those rows are rebound too.
     */
    public void addItems(ArrayList<BookItem> books) {
        if (books != null && !books.isEmpty()) {
            items.addAll(books);
            updateAllReady();
            notifyDataSetChanged();
        }
    }

    /**
     * allReady is true only when every item's itemType passes ItemTypes.isGroupOne (a square cover); one item that
     * fails makes it false for all rows.
     */
    private void updateAllReady() {
        boolean ready = true;

        for (BookItem bookItem : items) {
            if (!ItemTypes.isGroupOne(bookItem.type)) {
                ready = false;
                break;
            }
        }

        allReady = ready;
    }

    public void clearItems() {
        items.clear();
        // An empty list counts as all ready, the same value updateAllReady gives for zero items.
        allReady = true;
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
        // The item's type doubles as the view type, so onCreateViewHolder picks the layout from
        // it.
        return items.get(position).type;
    }

    /**
     * Clears first, so null or an empty list leaves the adapter empty, and allReady then comes out
     * true.
     */
    public void setItems(ArrayList<BookItem> itemList) {
        items.clear();
        if (itemList != null && !itemList.isEmpty()) {
            items.clear();
            items.addAll(itemList);
        }

        updateAllReady();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookItem bookItem = items.get(position);

        // Every small-image row receives the same allReady value and null as the last argument.
        if (holder instanceof SmallImageHolder) {
            ((SmallImageHolder) holder).bind(position, bookItem, allReady, null);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bind(bookItem, position, items.size());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Only type 10 gets the banner layout; any other value, including unknown ones, falls to
        // the small-image layout.
        if (viewType != 10) {
            View view = inflater.inflate(R.layout.item_small_img, parent, false);
            // The count passed here is items.size() at the time the holder is created, not at bind
            // time.
            holder = new SmallImageHolder(view, activity, showLabel, showFlag, startPosition, listener, callback, items.size());
        } else {
            View view = inflater.inflate(R.layout.item_course, parent, false);
            holder = new BannerCourseItemHolder(view);
        }

        return holder;
    }
}
