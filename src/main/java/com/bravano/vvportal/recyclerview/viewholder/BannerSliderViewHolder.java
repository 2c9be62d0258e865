/*
 * Shows a book's cover picture on a slider page and reports a tap to the CourseSelectCallback set
 * through setListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.screen.BannerClickHandler;

/** A plain page of the banner slider: the book's banner picture; a tap selects the book. */
public class BannerSliderViewHolder extends RecyclerView.ViewHolder {

    private final ImageView ivBanner;
    /**
     * Set after construction and null until then; while it is null, taps are ignored.
     */
    private CourseSelectCallback listener;

    public BannerSliderViewHolder(View itemView, BannerClickHandler clickHandler) {
        super(itemView);
        ivBanner = itemView.findViewById(R.id.iv_banner_slider);
    }

    public void setListener(CourseSelectCallback listener) {
        this.listener = listener;
    }

    public void bind(BookItem book, boolean allItemsShown, boolean useCardLayout) {
        ImageLoader2.loadCover(ivBanner, ImageLoader2.getCoverUrl(book), book.type);
        // The listener is read when the tap happens, not at bind time, so a setListener call after
        // bind still takes effect.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCourseSelected(book);
            }
        });
    }
}
