package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.recyclerview.viewholder.SpecialDetailItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for special detail list
 */
public class SpecialDetailAdapter extends RecyclerView.Adapter<SpecialDetailItemHolder> {
    /**
     * List of media items with a sort direction that the caller can read or set.
     */
    private final LayoutInflater inflater;
    private List<MediaItem> items;
    private BookItem catalog;

    /**
     * The direction the list was last sorted in. sortItems compares against it so it can skip a
     * sort that would change nothing.
     */
    public boolean descending;

    /**
     * Constructor
     * @param context Context
     */
    public SpecialDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Get item count
     * @return count
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Get items
     * @return Current items
     */
    public List<MediaItem> getItems() {
        // Returns the live backing list, so outside changes show up without any notify call.
        return items;
    }

    /**
     * Create holder
     * @param parent parent
     * @param viewType View type
     * @return Holder
     */
    @NonNull
    @Override
    public SpecialDetailItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate layout
        View v = inflater.inflate(R.layout.holder_special_detail_content_item, parent, false);

        // Create view holder
        return new SpecialDetailItemHolder(v);
    }

    /**
     * Bind item
     * @param holder Holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull SpecialDetailItemHolder holder, int position) {
        // Get item
        MediaItem item = items.get(position);

        // Every row gets the same catalog from the most recent setItems call.
        holder.bind(catalog, item);
    }

    /**
     * Set items
     * @param list List
     * @param catalog catalog
     * @param sort descending order
     */
    public void setItems(List<MediaItem> list, BookItem catalog, boolean sort) {
        // Set catalog
        this.catalog = catalog;

        // Clear old items
        items.clear();

        // Add new items
        if (list != null) {
            // A null list leaves the adapter empty.
            items.addAll(list);
        }

        // Sort items
        sortItems(sort, true);
    }

    /**
     * Clear selection
     */
    public void clearSelection() {
        // Only the first selected item is reset; the loop stops there.
        for (MediaItem item : items) {
            if (item.isSelected()) {
                item.selectState = 0;

                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Sort items
     * @param sort descending order
     */
    public void sort(boolean sort) {
        // A no-op when the list is already in the requested direction.
        sortItems(sort, false);
    }

    /**
     * Sort items
     * @param sort descending order
     * @param forced sort even if the order is unchanged
     */
    public void sortItems(boolean sort, boolean forced) {
        // forced re-sorts freshly loaded items even when the direction has not changed.
        if (forced || (descending != sort)) {
            // Change sort state
            descending = sort;

            // Sort list
            Collections.sort(items, (a, b) -> {
                if (sort) {
                    // Plain int subtraction. Values far apart can overflow and reverse the result,
                    // for example MIN_VALUE minus 1.
                    return -1 * (a.sortValue - b.sortValue);
                } else {
                    return a.sortValue - b.sortValue;
                }
            });

            // Notify changes
            notifyDataSetChanged();
        }
    }
}
