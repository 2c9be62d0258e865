/*
 * Shows one news item's title and forwards a tap on the row to the BannerSelectCallback given at
 * construction.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.WebItem;

/** A news line of a channel: the news title; a tap selects the news. */
public class BannerNewsItemHolder extends RecyclerView.ViewHolder {

    private final TextView tvTitle;
    private final BannerSelectCallback callback;

    public BannerNewsItemHolder(View itemView, BannerSelectCallback callback) {
        super(itemView);
        this.callback = callback;
        tvTitle = itemView.findViewById(R.id.tv_news_title);
    }

    /**
     * Each bind replaces the row's click listener, so after recycling a tap reports the news of
     * the latest bind.
     */
    public void bindData(CategoryChannel channel, WebItem news, int position) {
        tvTitle.setText(news.title);
        itemView.setOnClickListener(v -> {
            // With a null callback, taps do nothing.
            if (callback != null) {
                callback.onNewsSelected(news);
            }
        });
    }
}
