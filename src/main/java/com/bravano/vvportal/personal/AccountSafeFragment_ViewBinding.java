/*
 * Looks up the account page's title view and routes debounced clicks on the cancel button to the
 * fragment's onUserCancelClick. Unbind clears the title field, the button's listener and the
 * stored fragment, and it can run only once.
 */
package com.bravano.vvportal.personal;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class AccountSafeFragment_ViewBinding implements Unbinder {

  private AccountSafeFragment target;

  private View userCancelView;

  /**
   * Fails early through Utils if a view id is missing from the source layout.
   */
  public AccountSafeFragment_ViewBinding(final AccountSafeFragment target, View source) {
    this.target = target;

    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_account_and_safe, "field 'pft'", PopupFragmentTitle.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_account_safe_user_cancel, "method 'onUserCancelClick'");
    userCancelView = view;
    // Debouncing suppresses rapid repeat clicks, so a double tap does not post the cancel event
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSafeFragment target = this.target;
    // A second unbind fails loudly instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pft = null;

    // Removing the listener drops the button's reference to the fragment captured by the anonymous
    // class.
    userCancelView.setOnClickListener(null);
    userCancelView = null;
  }
}
