/*
 * ButterKnife binding for BannerSmallImgCardHolder. The constructor finds the title bar, card
 * container and card background by id and stores them in the holder's fields. unbind clears all
 * three and releases the holder, and calling it twice throws.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.ruffian.library.widget.RConstraintLayout;
import com.bravano.vvportal.customview.ChannelTitleBar;

public class BannerSmallImgCardHolder_ViewBinding implements Unbinder {
  private BannerSmallImgCardHolder target;

  public BannerSmallImgCardHolder_ViewBinding(BannerSmallImgCardHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the requested type.
    target.ctb = Utils.findRequiredViewAsType(source, R.id.ctb_banner_small_img_card, "field 'ctb'", ChannelTitleBar.class);
    target.containerItem = Utils.findRequiredViewAsType(source, R.id.item_container_banner_small_img_card, "field 'containerItem'", ViewGroup.class);
    target.cardLayout = Utils.findRequiredViewAsType(source, R.id.card_bg_banner_small_img_card, "field 'cardLayout'", RConstraintLayout.class);
  }

  @Override
  public void unbind() {
    BannerSmallImgCardHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // With target cleared, a repeated unbind reaches the check above and throws.
    this.target = null;

    target.ctb = null;
    target.containerItem = null;
    target.cardLayout = null;
  }
}
