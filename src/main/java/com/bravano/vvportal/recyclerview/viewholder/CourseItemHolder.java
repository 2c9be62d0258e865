/*
 * Fills one recycled book cell. The constructor finds the cover, name and label views once, and
 * each bindData call rewrites them for the given book and replaces the row's click handler. The
 * author line's visibility is decided on every bind, so a recycled cell that showed it hides it
 * again when the next bind asks for none.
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
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.screen.ItemClickListener;

/**
 * A book cell of CourseListAdapter in its three layouts (big-small list, big image, small image):
 * cover, name and, when the list shows labels, the author line. A tap opens the book through the
 * page callback.
 */
public class CourseItemHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    /**
     * Shows the book's author.
     */
    private final TextView tvLabel;
    private final CoursePageCallback pageCallback;

    public CourseItemHolder(View itemView, Activity activity, boolean isBigImg, boolean isBigSmall, int columns,
                            ItemClickListener clickListener, CoursePageCallback pageCallback, int count) {
        super(itemView);
        this.pageCallback = pageCallback;
        ivCover = itemView.findViewById(R.id.iv_course_item_cover);
        tvName = itemView.findViewById(R.id.tv_course_item_name);
        tvLabel = itemView.findViewById(R.id.tv_course_item_label);
    }

    public void bindData(int position, BookItem book, Boolean showLabel, CategoryChannel channel) {
        tvName.setText(book.name);
        tvLabel.setText(book.author);
        // showLabel is a boxed Boolean, so Boolean.TRUE.equals treats null the same as false
        // (GONE) instead of throwing while unboxing.
        tvLabel.setVisibility(Boolean.TRUE.equals(showLabel) ? View.VISIBLE : View.GONE);
        // ImageLoader2 derives the cover URL from the whole book, and the book's type goes to the
        // loader with it.
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        itemView.setOnClickListener(v -> {
            if (pageCallback != null) {
                pageCallback.onCourseClick(book);
            }
        });
    }
}
