/*
 * Binds the three annotated views of ClassroomNewFragment by id and clears them again on unbind.
 * findRequiredViewAsType makes a missing view or a wrong type fail at bind time.
 */
package com.bravano.vvportal.training;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class ClassroomNewFragment_ViewBinding implements Unbinder {
    private ClassroomNewFragment target;

    public ClassroomNewFragment_ViewBinding(ClassroomNewFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_training_more, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_training_more, "field 'rv'", RecyclerView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_training_more, "field 'srl'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ClassroomNewFragment target = this.target;
        // A second unbind throws, since the target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields releases the fragment's references to its destroyed views.
        target.pft = null;
        target.rv = null;
        target.srl = null;
    }
}
