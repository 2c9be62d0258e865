/*
 * Binds one small-image book cell. The constructor finds the shared layout's views once and stores
 * whether the author line shows. Each bind writes the name and author, loads the cover for the
 * book's type and sets a tap that passes the book to the page callback.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.screen.BookItemListener;

/**
 * A small-image book cell of CourseListAdapter2 (the item_small_img layout CourseItemHolder also
 * uses): cover and name, the author line when the list shows it. A tap opens the book through the
 * page callback.
 */
public class SmallImageHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvLabel;
    /**
     * Fixed per holder, unlike CourseItemHolder, which decides on each bind; every book this
     * holder shows follows the same choice.
     */
    private final boolean showLabel;
    private final CoursePageCallback callback;

    public SmallImageHolder(View itemView, Activity activity, boolean showLabel, boolean showFlag, int startPosition,
                            BookItemListener listener, CoursePageCallback callback, int count) {
        super(itemView);
        this.showLabel = showLabel;
        this.callback = callback;
        ivCover = itemView.findViewById(R.id.iv_course_item_cover);
        tvName = itemView.findViewById(R.id.tv_course_item_name);
        tvLabel = itemView.findViewById(R.id.tv_course_item_label);
    }

    public void bind(int position, BookItem book, boolean allReady, Object extra) {
        tvName.setText(book.name);
        tvLabel.setText(book.author);
        tvLabel.setVisibility(showLabel ? View.VISIBLE : View.GONE);
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        itemView.setOnClickListener(v -> {
            if (callback != null) {
                // A null callback makes the tap a no-op.
                callback.onCourseClick(book);
            }
        });
    }
}
