/*
 * ButterKnife binding for BannerRecRankListHolder: it assigns the title bar and RecyclerView from
 * the item view by id. unbind nulls them and clears the holder, and a second call throws.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.ChannelTitleBar;

public class BannerRecRankListHolder_ViewBinding implements Unbinder {
  private BannerRecRankListHolder target;

  public BannerRecRankListHolder_ViewBinding(BannerRecRankListHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or holds a view of another type.
    target.ctb = Utils.findRequiredViewAsType(source, R.id.ctb_banner_rec_rank_list, "field 'ctb'", ChannelTitleBar.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_banner_rec_rank_list, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BannerRecRankListHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target here is what makes a second unbind fail the check above.
    this.target = null;

    target.ctb = null;
    target.rv = null;
  }
}
