package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

/** One medium of a special's content list: its title, marked when it is the selected one. */
public class SpecialDetailItemHolder extends RecyclerView.ViewHolder {

    private final TextView tvTitle;

    public SpecialDetailItemHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_special_detail_item_title);
    }

    /**
     * The mark is read from the item on every bind, so a recycled row never keeps another item's
     * selection.
     */
    public void bind(BookItem catalog, MediaItem item) {
        tvTitle.setText(item.title);
        tvTitle.setSelected(item.isSelected());
    }
}
