/*
 * Binds one child category to a row: its name, the selected state of the name's text view, and a
 * tap that reports the position and the child to the listener given at construction.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookMeta;

/** One child category of CategoryChildAdapter: its name, marked when selected; a tap hands it on. */
public class CategoryChildHolder extends RecyclerView.ViewHolder {

    public interface CategoryChildListener {
        void onCategoryChildClick(int position, BookMeta child);
    }

    private final TextView tvName;
    private final CategoryChildListener listener;

    public CategoryChildHolder(View itemView, CategoryChildListener listener) {
        super(itemView);
        this.listener = listener;
        tvName = itemView.findViewById(R.id.tv_category_child_name);
    }

    public void bind(int position, BookMeta child) {
        tvName.setText(child.name);
        // setSelected runs on every bind, true or false, so a recycled row drops the mark of the
        // category it showed before.
        tvName.setSelected(child.selected);
        itemView.setOnClickListener(v -> {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onCategoryChildClick(position, child);
            }
        });
    }
}
