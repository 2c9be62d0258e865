package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;

import org.greenrobot.eventbus.EventBus;

/**
 * A wide course row (item type 10) among book cells: cover, name and intro; the divider under it
 * is hidden on the last row. A tap posts a BookClickEvent, as the banner holders do.
 */
public class BannerCourseItemHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;
    private final View divider;

    public BannerCourseItemHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_course_cover);
        tvName = itemView.findViewById(R.id.tv_course_name);
        tvIntro = itemView.findViewById(R.id.tv_course_intro);
        divider = itemView.findViewById(R.id.divider_course);
    }

    public void bind(BookItem book, int position, int count) {
        tvName.setText(book.name);
        tvIntro.setText(book.intro);
        // INVISIBLE keeps the divider's space, so the last row stays as tall as the others. With
        // count 5, only position 4 hides it.
        divider.setVisibility(position == count - 1 ? View.INVISIBLE : View.VISIBLE);
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        // Each bind replaces the listener, so a recycled holder posts its current book rather than
        // the earlier one.
        itemView.setOnClickListener(v -> EventBus.getDefault().post(new BookClickEvent(book)));
    }
}
