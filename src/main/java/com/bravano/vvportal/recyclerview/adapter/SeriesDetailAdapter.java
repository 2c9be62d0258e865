package com.bravano.vvportal.recyclerview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.SeriesDetailData;
import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.recyclerview.adapter.base.BaseSizedAdapter;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.SeriesDetailHeaderHolder;

/**
 * Every refresh here calls notifyDataSetChanged, so all rows rebind on each data change.
 */
@SuppressLint("NotifyDataSetChanged")
public class SeriesDetailAdapter extends BaseSizedAdapter {
    /**
     * Handed to every book holder created in onCreateViewHolder; the header holder gets
     * headerListener.
     */
    private final CoursePlayCallback listener;
    private final SeriesDetailHeaderHolder.HeaderListener headerListener;
    private final LayoutInflater inflater;
    private SeriesDetailData detail;
    private BuyInfo extra;

    /**
     * Constructor
     * @param context Context
     * @param data data
     * @param listener listener for book holders
     * @param headerListener header listener
     */
    public SeriesDetailAdapter(Context context, SeriesDetailData data, CoursePlayCallback listener, SeriesDetailHeaderHolder.HeaderListener headerListener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.headerListener = headerListener;
        this.detail = data;
    }

    /**
     * Check if series item has more
     * @return True if so
     */
    private boolean hasHeader() {
        // The header row exists only when the series reports more items, and a missing series
        // means no header. Callers must check detail for null first.
        return detail.series != null && detail.series.hasMore();
    }

    /**
     * Set data
     * @param data Data
     * @param extra Extra information
     */
    public void setData(SeriesDetailData data, BuyInfo extra) {
        // Make sure not null
        if (data != null) {
            // Set new data
            this.detail = data;

            // Set information
            this.extra = extra;

            // Refresh
            notifyDataSetChanged();
        }
    }

    /**
     * Get item count
     * @return Count
     */
    @Override
    public int getItemCount() {
        // Guards a null detail and a detail whose series is null.
        if (detail == null || detail.series == null) {
            return 0;
        }

        int count = detail.series.books.size();

        if (count == 0) {
            // With no books, the list is either the header alone or empty.
            return hasHeader() ? 1 : 0;
        } else {
            // The header takes position 0, so 3 books with a header give 4 rows.
            return hasHeader() ? count + 1 : count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a book. Both values must match the branches in
        // onCreateViewHolder.
        return (position == 0) && hasHeader() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SeriesDetailHeaderHolder) {
            ((SeriesDetailHeaderHolder) holder).bind(detail, extra);
        } else if (holder instanceof MoreBookHolder) {
            // Remove the header's offset: with a header, adapter position 1 maps to book 0.
            int p = hasHeader() ? position - 1 : position;

            ((MoreBookHolder) holder).bind(p, detail.series.books.get(p));
        }
    }

    /**
     * Create view holder
     * @param parent Parent
     * @param viewType View type
     * @return Holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Check view type
        if (viewType == 0) {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_series_detail_header, parent, false);

            // Create holder
            holder = new SeriesDetailHeaderHolder(v);
            ((SeriesDetailHeaderHolder) holder).setListener(headerListener);
        } else {
            // Inflate layout
            v = inflater.inflate(R.layout.holder_more_book, parent, false);
            // Create holder
            holder = new MoreBookHolder(v, itemWidth, itemHeight);

            // Set listener
            ((MoreBookHolder) holder).setCallback(listener);
        }

        return holder;
    }
}
