package com.bravano.vvportal.personal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.c.b_2;
import butterknife.c.c_2;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

/**
 * Binds BookcaseFragment's title, list and clear button, and undoes them in unbind.
 */
public class BookcaseFragment_ViewBinding implements Unbinder {

  private BookcaseFragment target;

  private View clearView;

  public BookcaseFragment_ViewBinding(final BookcaseFragment target, View source) {
    this.target = target;

    target.pft = c_2.d(source, R.id.pft_bookcase, "field 'pft'", PopupFragmentTitle.class);
    target.rv = c_2.d(source, R.id.rv_bookcase, "field 'rv'", RecyclerView.class);
    View view;
    view = c_2.c(source, R.id.btn_clear_bookcase, "method 'onClearClick'");
    clearView = view;
    // The clear button's click is forwarded to onClearClick on the fragment.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    BookcaseFragment target = this.target;
    // Unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pft = null;
    target.rv = null;

    // Clear the listener so the button no longer keeps the fragment alive.
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
