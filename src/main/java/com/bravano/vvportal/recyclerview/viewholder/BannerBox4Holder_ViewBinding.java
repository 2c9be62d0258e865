/*
 * ButterKnife binding for BannerBox4Holder. The constructor looks up the card, title bar and
 * container by id and stores them in the holder's fields. unbind clears those fields and drops the
 * holder, so a second unbind throws.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.ruffian.library.widget.RConstraintLayout;
import com.bravano.vvportal.customview.ChannelTitleBar;

public class BannerBox4Holder_ViewBinding implements Unbinder {
  private BannerBox4Holder target;

  public BannerBox4Holder_ViewBinding(BannerBox4Holder target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks this id or the view is not of the requested type.
    target.cardLayout = Utils.findRequiredViewAsType(source, R.id.card_layout_box_4, "field 'cardLayout'", RConstraintLayout.class);
    target.ctb = Utils.findRequiredViewAsType(source, R.id.ctb_banner_box_4, "field 'ctb'", ChannelTitleBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container_box_4, "field 'container'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    BannerBox4Holder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any later unbind call fail at the null check above.
    this.target = null;

    target.cardLayout = null;
    target.ctb = null;
    target.container = null;
  }
}
