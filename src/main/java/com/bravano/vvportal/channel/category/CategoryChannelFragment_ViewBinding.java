/*
 * Wires the fragment's three RecyclerView fields to views in the inflated layout and clears them
 * again on unbind. Each lookup uses findRequiredViewAsType, which throws if the id is missing or
 * the view has another type.
 */
package com.bravano.vvportal.channel.category;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class CategoryChannelFragment_ViewBinding implements Unbinder {
    private CategoryChannelFragment target;

    @UiThread
    public CategoryChannelFragment_ViewBinding(CategoryChannelFragment target, View source) {
        this.target = target;

        target.rvParent = Utils.findRequiredViewAsType(source, R.id.rv_category_channel_parent, "field 'rvParent'", RecyclerView.class);
        target.rvChild = Utils.findRequiredViewAsType(source, R.id.rv_category_channel_child, "field 'rvChild'", RecyclerView.class);
        target.rvBook = Utils.findRequiredViewAsType(source, R.id.rv_category_channel_item, "field 'rvBook'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CategoryChannelFragment target = this.target;
        // target is nulled right after this check, so a second unbind always throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvParent = null;
        target.rvChild = null;
        target.rvBook = null;
    }
}
