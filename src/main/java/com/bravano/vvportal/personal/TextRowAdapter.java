/*
 * A RecyclerView adapter with one text per row. `setRows` replaces the whole list and refreshes
 * every row. Each row is inflated from the shared row layout, and a tap reports the row's current
 * adapter position to the listener, if one is set.
 */
package com.bravano.vvportal.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of one text each, for the simple lists of the "Me" page's child pages. */
public class TextRowAdapter extends RecyclerView.Adapter<TextRowAdapter.Holder> {

    public interface RowClickListener {
        void onRowClick(int position);
    }

    private final List<CharSequence> rows = new ArrayList<>();
    private RowClickListener listener;

    /**
     * The rows are copied into this adapter's own list, so later changes to the caller's list do
     * not show until `setRows` is called again. `notifyDataSetChanged` then redraws every row.
     */
    public void setRows(List<? extends CharSequence> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    public void setListener(RowClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_personal_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(rows.get(position));
        // The listener is read at click time, so one set after binding still receives taps. The
        // position is the row's current adapter position, not the one it was bound with.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onRowClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_personal_row);
        }
    }
}
