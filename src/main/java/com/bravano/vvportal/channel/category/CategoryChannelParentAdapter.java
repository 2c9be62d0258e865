/*
 * Draws the vertical list of category groups. The selected group gets a white background, accent
 * text and a visible flag marker, and the others get a gray background, dark text and a hidden
 * flag. The selection comes only from item.selected, which the view model sets.
 */
package com.bravano.vvportal.channel.category;

import android.graphics.Color;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.model.CategoryGroup;

public class CategoryChannelParentAdapter extends BaseQuickAdapter<CategoryGroup, BaseViewHolder> {

    private int defaultBackgroundColor;
    private int selectedBackgroundColor;
    private int selectedTextColor;
    private int defaultTextColor;

    public CategoryChannelParentAdapter() {
        super(R.layout.layout_category_channel_parent);
        defaultBackgroundColor = Color.parseColor("#F4F5F6");
        selectedTextColor = Color.parseColor("#114B8D");
        defaultTextColor = Color.parseColor("#333333");
        selectedBackgroundColor = Color.WHITE;
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryGroup item) {
        helper.setText(R.id.tv_name_category_parent, item.name);
        // Each branch sets both background and text color, so a recycled holder carries nothing
        // over from the row it showed before.
        if (item.selected) {
            helper.setBackgroundColor(R.id.tv_name_category_parent, selectedBackgroundColor);
            helper.setTextColor(R.id.tv_name_category_parent, selectedTextColor);
        } else {
            helper.setBackgroundColor(R.id.tv_name_category_parent, defaultBackgroundColor);
            helper.setTextColor(R.id.tv_name_category_parent, defaultTextColor);
        }
        // The flag view marks the selected row only (BRVAH 3's setGone takes "gone").
        helper.setGone(R.id.flag_category_parent, !item.selected);
    }
}
