/*
 * Binds one province row: it shows the name and sets a tap that reports that name when the list is
 * selectable and a listener exists.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

/** One province name of ProvinceAdapter's list; a tap hands the name on when the list is selectable. */
public class ProvinceHolder extends RecyclerView.ViewHolder {

    public interface ProvinceListener {
        void onProvinceSelected(String province);
    }

    private final TextView tvName;
    private final ProvinceListener listener;

    public ProvinceHolder(View itemView, ProvinceListener listener) {
        super(itemView);
        this.listener = listener;
        tvName = itemView.findViewById(R.id.tv_province_name);
    }

    public void bind(String province, boolean selectable) {
        tvName.setText(province);
        // When the row is not selectable, the null handler also removes one set by an earlier bind
        // of this recycled view, so taps do nothing.
        itemView.setOnClickListener(selectable && listener != null ? v -> listener.onProvinceSelected(province) : null);
    }
}
