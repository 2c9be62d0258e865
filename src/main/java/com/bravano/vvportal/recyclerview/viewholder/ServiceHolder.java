/*
 * Binds one service row: the title and description come from the item, and a tap on the row passes
 * that item to the listener given at construction.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.ServiceItem;

/** One service of ServiceListAdapter: its title and description; a tap hands it on. */
public class ServiceHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onServiceClick(ServiceItem item);
    }

    private final TextView tvTitle;
    private final TextView tvDescription;
    private final Listener listener;

    public ServiceHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        tvTitle = itemView.findViewById(R.id.tv_service_title);
        tvDescription = itemView.findViewById(R.id.tv_service_description);
    }

    public void bind(ServiceItem item) {
        tvTitle.setText(item.title);
        tvDescription.setText(item.description);
        // Each bind replaces the handler, so a recycled row reports the item it shows now; with a
        // null listener, the tap is ignored.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onServiceClick(item);
            }
        });
    }
}
