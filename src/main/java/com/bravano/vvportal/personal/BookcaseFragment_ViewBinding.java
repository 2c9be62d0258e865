/*
 * Looks up the bookcase page's title and list views and routes clicks on the clear button to
 * onClearClick; unbind nulls each of them.
 */
package com.bravano.vvportal.personal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class BookcaseFragment_ViewBinding implements Unbinder {

  private BookcaseFragment target;

  private View clearView;

  public BookcaseFragment_ViewBinding(final BookcaseFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so layout
    // changes surface as soon as the fragment binds.
    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_bookcase, "field 'pft'", PopupFragmentTitle.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_bookcase, "field 'rv'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_clear_bookcase, "method 'onClearClick'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    BookcaseFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pft = null;
    target.rv = null;

    // Drops the listener so the button no longer refers to the fragment.
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
