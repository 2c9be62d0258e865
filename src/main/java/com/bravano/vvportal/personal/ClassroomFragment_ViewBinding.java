/*
 * Looks up the classroom page's title, list, error view and refresh layout into the fragment's
 * fields; unbind nulls the same four.
 */
package com.bravano.vvportal.personal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class ClassroomFragment_ViewBinding implements Unbinder {

  private ClassroomFragment target;

  public ClassroomFragment_ViewBinding(ClassroomFragment target, View source) {
    this.target = target;

    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_classroom, "field 'pft'", PopupFragmentTitle.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_classroom, "field 'rv'", RecyclerView.class);
    // tvErr is kept as a plain View, so no type check is made for it.
    target.tvErr = Utils.findRequiredView(source, R.id.tv_classroom_err, "field 'tvErr'");
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl_classroom, "field 'srl'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ClassroomFragment target = this.target;
    // A second unbind throws rather than clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No click listeners are bound here, so unbinding only needs to clear the fields.
    target.pft = null;
    target.rv = null;
    target.tvErr = null;
    target.srl = null;
  }
}
