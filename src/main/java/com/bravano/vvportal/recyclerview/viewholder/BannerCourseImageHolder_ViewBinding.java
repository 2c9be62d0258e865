/*
 * ButterKnife binding for BannerCourseImageHolder: it looks up the title bar and container by id
 * and assigns them to the holder. unbind clears both fields and refuses a second call.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.ChannelTitleBar;

public class BannerCourseImageHolder_ViewBinding implements Unbinder {
  private BannerCourseImageHolder target;

  public BannerCourseImageHolder_ViewBinding(BannerCourseImageHolder target, View source) {
    this.target = target;

    // Fails at bind time with an exception if the id is missing or the view has the wrong type.
    target.ctb = Utils.findRequiredViewAsType(source, R.id.ctb_banner_course_img, "field 'ctb'", ChannelTitleBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container_course_img, "field 'container'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    BannerCourseImageHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // After this the null check above makes any repeated unbind throw.
    this.target = null;

    target.ctb = null;
    target.container = null;
  }
}
