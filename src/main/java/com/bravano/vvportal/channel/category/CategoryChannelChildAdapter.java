/*
 * Renders the horizontal child tags of the selected category group, taking text color and gradient
 * background from each item's selected flag, which the view model sets, so the adapter keeps no
 * selection of its own.
 */
package com.bravano.vvportal.channel.category;

import android.graphics.Color;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.model.BookMeta;

public class CategoryChannelChildAdapter extends BaseQuickAdapter<BookMeta, BaseViewHolder> {

    private int defaultTextColor;
    private int selectedTextColor;

    public CategoryChannelChildAdapter() {
        super(R.layout.layout_category_channel_child);
        defaultTextColor = Color.parseColor("#999999");
        selectedTextColor = Color.WHITE;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookMeta item) {
        helper.setText(R.id.tv_category_child, item.name);
        // Both branches set color and background, so a recycled holder never shows the other
        // state.
        if (item.selected) {
            helper.setTextColor(R.id.tv_category_child, selectedTextColor);
            helper.setBackgroundResource(R.id.tv_category_child, R.drawable.gradient_category_channel_child);
        } else {
            helper.setTextColor(R.id.tv_category_child, defaultTextColor);
            helper.setBackgroundResource(R.id.tv_category_child, R.drawable.gradient_category_channel_child_def);
        }
    }
}
