/*
 * Feeds a banner strip of book items into a RecyclerView and shows at most the first eight.
 * setItems copies the caller's list, records whether the card layout is wanted, and computes a
 * flag that is true only when every item passes ItemTypes.isGroupOne. Each holder receives both
 * values on bind. The card choice also picks the view type, so the whole strip uses one layout.
 * setListener must run before holders are created, because only plain holders receive the
 * listener, and only when they are created.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderCardViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderViewHolder;
import com.bravano.vvportal.screen.BannerClickHandler;

import java.util.ArrayList;

public class BannerSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<BookItem> items;
    private final LayoutInflater inflater;
    private final BannerClickHandler clickHandler;
    private CourseSelectCallback listener;
    /**
     * True when every current item passes ItemTypes.isGroupOne; it starts true and goes back to
     * true when the list is cleared.
     */
    private boolean allItemsShown;
    private boolean useCardLayout;

    public BannerSliderAdapter(Context context, BannerClickHandler clickHandler) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.clickHandler = clickHandler;
        allItemsShown = true;
    }

    public void clearItems() {
        items.clear();
        allItemsShown = true;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<BookItem> items, boolean shouldUseCard) {
        this.items.clear();
        useCardLayout = shouldUseCard;

        // A null or empty list leaves the strip empty and returns before the flag is recomputed.
        if (items == null || items.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        this.items.addAll(items);
        allItemsShown = true;
        // One item outside group one is enough to make the flag false, so the loop stops at the
        // first such item.
        for (BookItem item: items) {
            if (!ItemTypes.isGroupOne(item.type)) {
                allItemsShown = false;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the new view type is used only after the list is next
     * refreshed, for example by setItems.
     */
    public void setCardMode(boolean enabled) {
        useCardLayout = enabled;
    }

    @Override
    public int getItemCount() {
        // Caps the strip at eight: with twelve items, positions 0 to 7 are shown and the rest are
        // kept but never bound.
        return Math.min(items.size(), 8);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same view type: 1 for the card layout and 2 for the plain one.
        if (useCardLayout) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setListener(CourseSelectCallback listener) {
        // A null argument is ignored, so an earlier listener stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerSliderViewHolder) {
            BannerSliderViewHolder v  = (BannerSliderViewHolder) holder;
            v.bind(items.get(position), allItemsShown, useCardLayout);
        }
        else if (holder instanceof BannerSliderCardViewHolder) {
            BannerSliderCardViewHolder v = (BannerSliderCardViewHolder) holder;
            v.bind(items.get(position), allItemsShown, useCardLayout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.holder_banner_slider_item_card, parent, false);
            return new BannerSliderCardViewHolder(v, clickHandler);
        }
        else {
            View v = inflater.inflate(R.layout.holder_banner_slider_item, parent, false);
            BannerSliderViewHolder holder = new BannerSliderViewHolder(v, clickHandler);
            // Card holders get only the click handler. Plain holders also take the listener as it
            // stands now, and a later setListener does not reach holders already made.
            holder.setListener(listener);
            return holder;
        }
    }
}
