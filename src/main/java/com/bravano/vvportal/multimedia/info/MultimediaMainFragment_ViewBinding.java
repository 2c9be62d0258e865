/*
 * Sets the fragment's containerWeb from the layout, throwing if that id is missing or not a
 * ViewGroup, and nulls it again on unbind; a second unbind throws because target is already
 * cleared.
 */
package com.bravano.vvportal.multimedia.info;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class MultimediaMainFragment_ViewBinding implements Unbinder {
  private MultimediaMainFragment target;

  public MultimediaMainFragment_ViewBinding(MultimediaMainFragment target, View source) {
    this.target = target;

    target.containerWeb = Utils.findRequiredViewAsType(source, R.id.container_web_multimedia_intro, "field 'containerWeb'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MultimediaMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerWeb = null;
  }
}
