/*
 * Shows filter entries in two layouts, a year row and a month row, chosen per entry. setFilters
 * copies the given list and redraws everything; each entry's viewType field then drives
 * getItemViewType and onCreateViewHolder, and onBindViewHolder binds that entry into whichever
 * holder was made.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.SpecialFilterItem;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterMonthHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterYearHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Owned by the adapter: setFilters replaces its contents rather than keeping the caller's
     * list, so later changes to that list do not reach the adapter.
     */
    private List<SpecialFilterItem> filters;

    /**
     * Constructor
     * @param context Context
     */
    public SpecialFilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        filters = new ArrayList<>();
    }

    /**
     * Set filters
     * @param items Items
     */
    public void setFilters(List<SpecialFilterItem> items) {
        filters.clear();

        // A null list just leaves the adapter empty.
        if (items != null) {
            filters.addAll(items);
        }

        // A full refresh is needed since both the count and the view types may change.
        notifyDataSetChanged();
    }

    /**
     * Get item count
     * @return Length
     */
    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Get view type
     * @param position position
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        // The entry decides its own layout; this value comes back as viewType in
        // onCreateViewHolder.
        return filters.get(position).viewType;
    }

    /**
     * Bind holder
     * @param holder Holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Get item
        SpecialFilterItem filter = filters.get(position);

        if (holder instanceof SpecialFilterYearHolder) {
            ((SpecialFilterYearHolder) holder).bind(filter);
        } else if (holder instanceof SpecialFilterMonthHolder) {
            ((SpecialFilterMonthHolder) holder).bind(filter);
        }
    }

    /**
     * Create holder
     * @param parent Parent
     * @param viewType View type
     * @return Holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Only 1 gives a year row; any other value, not just 2, falls through to the month layout.
        if (viewType == 1) {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_special_detail_filter_year, parent, false);

            // Create holder
            holder = new SpecialFilterYearHolder(v);
        } else {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_special_detail_filter_month, parent, false);

            // Create holder
            holder = new SpecialFilterMonthHolder(v);
        }

        return holder;
    }
}
