/*
 * Shows WebItem news entries in text rows, each bound together with the CategoryChannel they were
 * loaded for. setNewsData is the only way data enters. Until it accepts a call, the list is empty
 * and info is null, so no row is bound. Selections in a row go to the BannerSelectCallback handed
 * to each holder.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;
import com.bravano.vvportal.screen.ItemClickListener;

import java.util.ArrayList;

public class BannerNewsAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {

    private final LayoutInflater inflater;
    private final BannerSelectCallback callback;

    private ArrayList<WebItem> newsList;
    private CategoryChannel info;


    public BannerNewsAdapter(Context context, ItemClickListener clickListener, BannerSelectCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        newsList = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(BannerNewsItemHolder holder, int position) {
        WebItem item = newsList.get(position);
        holder.bindData(info, item, position);
    }

    @Override
    public BannerNewsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_news_v2_text, parent, false);
        return new BannerNewsItemHolder(v, callback);
    }

    /**
     * Applies an update only when the channel has a non-empty seriesList and wil is non-null;
     * otherwise both info and the current rows are kept and no refresh happens. An empty wil is
     * accepted and clears the rows.
     */
    public void setNewsData(CategoryChannel ci, ArrayList<WebItem> wil) {
        if (ci != null && !ci.seriesList.isEmpty()) {
            if (wil != null) {
                this.info = ci;

                // The list is cleared and refilled in place, so the adapter holds its own list,
                // and later changes to wil's size do not alter the rows.
                newsList.clear();
                if (!wil.isEmpty()) {
                    newsList.addAll(wil);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }
}
