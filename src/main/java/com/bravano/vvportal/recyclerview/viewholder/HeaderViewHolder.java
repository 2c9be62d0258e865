package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.recyclerview.adapter.base.BasePendingAdapter;

import java.util.ArrayList;

/**
 * The shelf's header row: the shelf cover picture and the names of the books the shelf pool
 * holds; a tap on a name hands that book on.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public interface HeaderListener {
        void onBookClick(BookItem book);
    }

    private final ImageView ivCover;
    private final ViewGroup container;
    private HeaderListener listener;

    public HeaderViewHolder(View itemView, BasePendingAdapter adapter) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_shelf_header_cover);
        container = itemView.findViewById(R.id.container_shelf_header_books);
    }

    /**
     * Taps read the listener when they happen, so it can be set before or after bind; until then a
     * tap does nothing.
     */
    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    /**
     * books must not be null. The name rows are rebuilt from scratch on each bind, and an empty
     * list leaves the container empty.
     */
    public void bind(ArrayList<BookItem> books) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (BookItem book : books) {
            // the row layout is the name's TextView alone
            TextView row = (TextView) inflater.inflate(R.layout.holder_category_child, container, false);
            row.setText(book.name);
            // Each lambda captures its own book, so a tap on any name hands on exactly that book.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBookClick(book);
                }
            });
            container.addView(row);
        }
    }

    /** Shows the cover (null blanks it); hideCoverView hides the cover view itself. */
    public void setCover(Bitmap bmp, boolean hideCoverView) {
        ivCover.setImageBitmap(bmp);
        ivCover.setVisibility(hideCoverView ? View.GONE : View.VISIBLE);
    }
}
