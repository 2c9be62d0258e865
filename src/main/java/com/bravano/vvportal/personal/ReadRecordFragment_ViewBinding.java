/*
 * Fills ReadRecordFragment's three view fields from an inflated layout and routes the clear
 * button's click to onClearRecordClick; unbind undoes both.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class ReadRecordFragment_ViewBinding implements Unbinder {
    private ReadRecordFragment target;

    private View viewClearRecord;

    public ReadRecordFragment_ViewBinding(final ReadRecordFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_read_record, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_read_record, "field 'rv'", RecyclerView.class);
        View view;
        // One lookup serves both the tvClear field and the click handler; the view is also kept in
        // viewClearRecord so unbind can detach its listener after the fragment's fields are
        // nulled.
        view = Utils.findRequiredView(source, R.id.btn_clear_read_record, "field 'tvClear' and method 'onClearRecordClick'");
        target.tvClear = Utils.castView(view, R.id.btn_clear_read_record, "field 'tvClear'", TextView.class);
        viewClearRecord = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so fast repeated taps do not each run onClearRecordClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearRecordClick();
            }
        });
    }

    @Override
    public void unbind() {
        ReadRecordFragment target = this.target;
        // target is nulled by the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.rv = null;
        target.tvClear = null;

        viewClearRecord.setOnClickListener(null);
        viewClearRecord = null;
    }
}
