/*
 * Binds containerWeb and pb to their layout views and sends clicks on btn_dict_return to
 * onReturnClick through a debouncing listener, which drops clicks that arrive in quick succession.
 */
package com.bravano.vvportal.dict.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class DictTimesFragment_ViewBinding implements Unbinder {
    private DictTimesFragment target;

    /**
     * The button is kept so that unbind can remove its listener, after which the view no longer
     * refers to the fragment.
     */
    private View returnButton;

    public DictTimesFragment_ViewBinding(DictTimesFragment target, View source) {
        this.target = target;

        target.containerWeb = Utils.findRequiredViewAsType(source, R.id.container_web_view, "field 'containerWeb'", ViewGroup.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb_dict_times, "field 'pb'", ProgressBar.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btn_dict_return, "method 'onReturnClick'");
        this.returnButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        DictTimesFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerWeb = null;
        target.pb = null;

        returnButton.setOnClickListener(null);
        returnButton = null;
    }
}
