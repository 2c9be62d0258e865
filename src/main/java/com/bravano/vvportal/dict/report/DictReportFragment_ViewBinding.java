/*
 * Binds the fragment's containerWeb field to the container_dict_web view of the inflated layout
 * and sets it back to null on unbind; calling unbind a second time throws IllegalStateException.
 */
package com.bravano.vvportal.dict.report;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class DictReportFragment_ViewBinding implements Unbinder {
  private DictReportFragment target;

  public DictReportFragment_ViewBinding(DictReportFragment target, View source) {
    this.target = target;

    target.containerWeb = Utils.findRequiredViewAsType(source, R.id.container_dict_web, "field 'containerWeb'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    DictReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerWeb = null;
  }
}
