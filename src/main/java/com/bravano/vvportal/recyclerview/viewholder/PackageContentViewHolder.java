/*
 * Binds one book of a package's content. The constructor sizes the cover view from the float
 * height and width, and each bind writes the name, loads the cover for the book's type and sets a
 * tap that passes the book to the page callback.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;

/**
 * A book of a package's content list, its cover sized by the adapter (height first, as
 * PackageContentAdapter passes it) and its name. A tap opens the book through the page callback.
 */
public class PackageContentViewHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    private final Series displayConfig;
    private final CoursePageCallback listener;

    public PackageContentViewHolder(View itemView, Activity activity, float itemHeight, float itemWidth, Series displayConfig, CoursePageCallback listener) {
        super(itemView);
        this.displayConfig = displayConfig;
        this.listener = listener;
        ivCover = itemView.findViewById(R.id.iv_package_content_cover);
        tvName = itemView.findViewById(R.id.tv_package_content_name);
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        // The casts truncate toward zero, so 120.9f becomes 120 pixels.
        lp.width = (int) itemWidth;
        lp.height = (int) itemHeight;
        ivCover.setLayoutParams(lp);
    }

    public void bind(int position, BookItem book) {
        tvName.setText(book.name);
        // The loader gets the URL that ImageLoader2 derives from the whole book, together with the
        // book's type.
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        itemView.setOnClickListener(v -> {
            // A null listener makes the tap a no-op rather than a crash.
            if (listener != null) {
                listener.onCourseClick(book);
            }
        });
    }
}
