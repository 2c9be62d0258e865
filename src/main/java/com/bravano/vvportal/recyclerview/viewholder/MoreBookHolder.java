/*
 * Binds one book cell. The cover view gets a fixed size in the constructor, and each bind writes
 * the name, loads the cover for the book's type and sets a tap that passes the book to the play
 * callback.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;

/** A book cell of the "more books", search result and series lists: cover and name; a tap plays or opens it. */
public class MoreBookHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    /**
     * Set through setCallback and read when tapped, so a callback set after bind still takes
     * effect; while it is null, taps do nothing.
     */
    private CoursePlayCallback callback;

    public MoreBookHolder(View itemView, int itemWidth, int itemHeight) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_more_book_cover);
        tvName = itemView.findViewById(R.id.tv_more_book_name);
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        ivCover.setLayoutParams(lp);
    }

    public void setCallback(CoursePlayCallback callback) {
        this.callback = callback;
    }

    public void bind(int position, BookItem book) {
        tvName.setText(book.name);
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCoursePlay(book);
            }
        });
    }
}
