/*
 * Binds the header of a series' detail: the name and intro come from the series inside the detail
 * data. Only the "more" button, not the whole row, carries the tap that hands the detail and
 * purchase info to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.SeriesDetailData;

/** The header of a series' book list: the series name and intro; a tap on "more" hands the series on. */
public class SeriesDetailHeaderHolder extends RecyclerView.ViewHolder {

    public interface HeaderListener {
        void onHeaderMoreClick(SeriesDetailData detail, BuyInfo buyInfo);
    }

    private final TextView tvName;
    private final TextView tvIntro;
    private final View btnMore;
    private HeaderListener listener;

    public SeriesDetailHeaderHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_series_detail_name);
        tvIntro = itemView.findViewById(R.id.tv_series_detail_intro);
        btnMore = itemView.findViewById(R.id.btn_series_detail_more);
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    public void bind(SeriesDetailData detail, BuyInfo buyInfo) {
        // Needs detail.series to be non-null, since it is read without a check.
        tvName.setText(detail.series.name);
        tvIntro.setText(detail.series.intro);
        btnMore.setOnClickListener(v -> {
            // The listener is read when tapped, so one set after bind still receives the click.
            if (listener != null) {
                listener.onHeaderMoreClick(detail, buyInfo);
            }
        });
    }
}
