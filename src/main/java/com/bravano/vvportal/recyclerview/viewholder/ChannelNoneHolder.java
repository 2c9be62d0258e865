package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The empty row BannerChannelAdapter shows for a category display type it has no layout for. */
public class ChannelNoneHolder extends RecyclerView.ViewHolder {

    /**
     * Binds nothing; the row stays as its layout inflated it.
     */
    public ChannelNoneHolder(View itemView) {
        super(itemView);
    }
}
