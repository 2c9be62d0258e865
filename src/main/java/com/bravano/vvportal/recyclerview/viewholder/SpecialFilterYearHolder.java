/*
 * Binds one year row of the special filter list: the TextView is looked up once in the
 * constructor, and each bind shows the filter's rank and copies its selected flag.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.SpecialFilterItem;

/** A year row of SpecialFilterAdapter: the filter's year (its rank), marked when selected. */
public class SpecialFilterYearHolder extends RecyclerView.ViewHolder {

    private final TextView tvYear;

    public SpecialFilterYearHolder(View itemView) {
        super(itemView);
        tvYear = itemView.findViewById(R.id.tv_special_filter_year);
    }

    public void bind(SpecialFilterItem filter) {
        // The rank is converted to text first, because an int given to setText would be taken as a
        // string resource id.
        tvYear.setText(String.valueOf(filter.rank));
        tvYear.setSelected(filter.selected);
    }
}
