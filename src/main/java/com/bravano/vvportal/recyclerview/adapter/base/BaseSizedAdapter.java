/*
 * Reads one fixed book cell size in pixels from the application's resources at construction, so
 * subclasses can size their holders with itemWidth and itemHeight.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;

public abstract class BaseSizedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final int itemWidth;
    protected final int itemHeight;

    public BaseSizedAdapter() {
        Resources resources = BaseApplication.instance.getResources();

        // getDimensionPixelSize returns a whole pixel count for the current screen density.
        itemWidth = resources.getDimensionPixelSize(R.dimen.series_detail_book_width);

        itemHeight = resources.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }
}
