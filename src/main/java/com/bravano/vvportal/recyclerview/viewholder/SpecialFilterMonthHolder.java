/*
 * Binds one month row of the special filter list: the holder finds its TextView once when it is
 * made, and bind sets the row's text and selected state from a SpecialFilterItem.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.SpecialFilterItem;

/** A month row of SpecialFilterAdapter: the filter's month (its position), marked when selected. */
public class SpecialFilterMonthHolder extends RecyclerView.ViewHolder {

    private final TextView tvMonth;

    public SpecialFilterMonthHolder(View itemView) {
        super(itemView);
        tvMonth = itemView.findViewById(R.id.tv_special_filter_month);
    }

    public void bind(SpecialFilterItem filter) {
        // String.valueOf keeps setText from reading the int position as a string resource id.
        tvMonth.setText(String.valueOf(filter.position));
        tvMonth.setSelected(filter.selected);
    }
}
