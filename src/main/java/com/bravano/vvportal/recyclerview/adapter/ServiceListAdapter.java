/*
 * Shows service rows under a switch row, picking one of two item lists by mode, or a single
 * placeholder row when both lists are empty. setData fills the fields that the count, view type
 * and bind methods all read. View type 0 is the placeholder, 2 is the switch at position 0, and 1
 * is a service row.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceSwitchHolder;

import java.util.ArrayList;

/**
 * Bind data for service tab.
 */
public class ServiceListAdapter extends RecyclerView.Adapter {
    private final NoPurchaseHolder.NoPurchaseListener noPurchaseListener;

    /**
     * Own copies of the two lists passed to setData; the constructor creates them empty so the
     * count methods never see null.
     */
    private ArrayList<ServiceItem> primaryItems;
    private ArrayList<ServiceItem> secondaryItems;
    private LayoutInflater inflater;
    private ServiceSwitchHolder.Listener switchListener;
    private ServiceHolder.Listener serviceListener;

    /**
     * False only after a setData in which both lists were empty; it starts true, so a placeholder
     * shown before any data arrives is bound with true.
     */
    private boolean hasData;
    /**
     * -1 selects primaryItems for the service rows; any other value selects secondaryItems.
     */
    private int mode;

    /**
     * Constructor
     * @param context Context
     * @param noPurchaseListener Listener for no purchase holder
     * @param switchListener Listener for service switch
     * @param serviceListener Listener for service item
     */
    public ServiceListAdapter(Context context, NoPurchaseHolder.NoPurchaseListener noPurchaseListener, ServiceSwitchHolder.Listener switchListener, ServiceHolder.Listener serviceListener) {
        inflater = LayoutInflater.from(context);
        this.noPurchaseListener = noPurchaseListener;
        this.switchListener = switchListener;
        this.serviceListener = serviceListener;

        secondaryItems = new ArrayList<>();
        primaryItems = new ArrayList<>();

        // Set default mode
        mode = -1;

        // Set default data state
        hasData = true;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<ArrayList<ServiceItem>> filteredItems, int mode) {
        hasData = false;
        this.mode = mode;
        primaryItems.clear();
        secondaryItems.clear();

        // The argument must hold at least two lists, the first for primary and the second for
        // secondary items; fewer throws IndexOutOfBoundsException.
        ArrayList<ServiceItem> first = filteredItems.get(0);
        ArrayList<ServiceItem> second = filteredItems.get(1);

        if (!first.isEmpty()) {
            primaryItems.addAll(first);
            hasData = true;
        }

        if (!second.isEmpty()) {
            secondaryItems.addAll(second);
            hasData = true;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (primaryItems.isEmpty() && secondaryItems.isEmpty()) {
            return 1;
        }

        // If the selected list is empty while the other is not, the count is 1 and only the switch
        // row appears.
        ArrayList<ServiceItem> items = (mode == -1) ? primaryItems : secondaryItems;

        // The extra row is the switch at position 0; for example, mode -1 with three primary items
        // gives four rows.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (primaryItems.isEmpty() && secondaryItems.isEmpty()) {
            return 0;
        }

        return (position == 0) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ServiceHolder) {
            ArrayList<ServiceItem> items = (mode == -1) ? primaryItems : secondaryItems;
            // Minus one skips the switch row, so position 1 binds item 0.
            ServiceItem item = items.get(position - 1);

            // Bind item
            ((ServiceHolder) holder).bind(item);
        } else if (holder instanceof ServiceSwitchHolder) {
            ((ServiceSwitchHolder) holder).bind(mode);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bind(2, hasData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Check view type
        if (viewType == 0) {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_no_purchase, parent, false);

            // Create view holder
            holder = new NoPurchaseHolder(v, noPurchaseListener);
        } else if (viewType == 2) {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_service_switch_btn, parent, false);

            // Create view holder
            holder = new ServiceSwitchHolder(v, mode, switchListener);
        } else {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_service, parent, false);

            // Create view holder
            holder = new ServiceHolder(v, serviceListener);
        }

        return holder;
    }
}
