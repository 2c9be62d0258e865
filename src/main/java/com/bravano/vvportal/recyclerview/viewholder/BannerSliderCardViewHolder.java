/*
 * Fills a slider card with a book's name, intro and cover. On a tap it publishes a BookClickEvent
 * on the default EventBus, so subscribers there handle the click and the holder needs no listener
 * of its own.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.screen.BannerClickHandler;

import org.greenrobot.eventbus.EventBus;

/** A card page of the banner slider: cover, name and intro; a tap posts a BookClickEvent, as the banner holders do. */
public class BannerSliderCardViewHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;

    public BannerSliderCardViewHolder(View itemView, BannerClickHandler clickHandler) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_banner_slider_card_cover);
        tvName = itemView.findViewById(R.id.tv_banner_slider_card_name);
        tvIntro = itemView.findViewById(R.id.tv_banner_slider_card_intro);
    }

    public void bind(BookItem book, boolean allItemsShown, boolean useCardLayout) {
        tvName.setText(book.name);
        tvIntro.setText(book.intro);
        // The cover address comes from ImageLoader2.getCoverUrl, and book.type is passed along
        // with it to the loader.
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        // The lambda captures this bind's book, and a rebind replaces the listener, so a recycled
        // card posts the event for the book it shows now.
        itemView.setOnClickListener(v -> EventBus.getDefault().post(new BookClickEvent(book)));
    }
}
