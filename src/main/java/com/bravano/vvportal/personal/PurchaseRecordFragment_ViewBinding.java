/*
 * Connects PurchaseRecordFragment's two view fields and its colour field to the inflated layout,
 * and clears the view fields on unbind. The colour is resolved once from the layout's context and,
 * being an int, is left in place by unbind.
 */
package com.bravano.vvportal.personal;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class PurchaseRecordFragment_ViewBinding implements Unbinder {
    private PurchaseRecordFragment target;

    public PurchaseRecordFragment_ViewBinding(PurchaseRecordFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_purchase_record, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_purchase_record, "field 'rv'", RecyclerView.class);
        target.vipColor = ContextCompat.getColor(source.getContext(), R.color.c_f6);
    }

    @Override
    public void unbind() {
        PurchaseRecordFragment target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.rv = null;
    }
}
