/*
 * Binds DictFontFragment's three size buttons and its title from the inflated layout, and routes
 * each button's click to the matching handler. The raw button views are kept in fields so unbind
 * can remove the listeners it set. Unbind then clears every fragment field and every kept view.
 */
package com.bravano.vvportal.dict.report;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.ruffian.library.widget.RTextView;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class DictFontFragment_ViewBinding implements Unbinder {
    private DictFontFragment target;

    private View smallView;
    private View midView;
    private View largeView;

    /**
     * target is declared final because the anonymous listeners below capture it.
     */
    public DictFontFragment_ViewBinding(final DictFontFragment target, View source) {
        this.target = target;

        View view;
        // Looked up as a plain View first and then cast, because the same view serves both the
        // tvSmall field and the click binding; a missing id or a wrong type throws.
        view = Utils.findRequiredView(source, R.id.btn_dict_font_small, "field 'tvSmall' and method 'onSmallClick'");
        target.tvSmall = Utils.castView(view, R.id.btn_dict_font_small, "field 'tvSmall'", RTextView.class);
        smallView = view;
        // Clicks go through ButterKnife's DebouncingOnClickListener, which drops rapid repeat
        // clicks before calling onSmallClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSmallClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dict_font_mid, "field 'tvMid' and method 'onMidClick'");
        target.tvMid = Utils.castView(view, R.id.btn_dict_font_mid, "field 'tvMid'", RTextView.class);
        midView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMidClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dict_font_large, "field 'tvLarge' and method 'onLargeClick'");
        target.tvLarge = Utils.castView(view, R.id.btn_dict_font_large, "field 'tvLarge'", RTextView.class);
        largeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLargeClick();
            }
        });
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_dict_font, "field 'pft'", PopupFragmentTitle.class);
    }

    @Override
    public void unbind() {
        DictFontFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSmall = null;
        target.tvMid = null;
        target.tvLarge = null;
        target.pft = null;

        // Each listener holds the fragment, so removing the listeners stops the views from keeping
        // it reachable after unbind.
        smallView.setOnClickListener(null);
        smallView = null;
        midView.setOnClickListener(null);
        midView = null;
        largeView.setOnClickListener(null);
        largeView = null;
    }
}
