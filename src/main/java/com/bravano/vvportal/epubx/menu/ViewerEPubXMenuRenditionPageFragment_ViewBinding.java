/*
 * Sets the fragment's rv field to the RecyclerView with id rv_menu_bookmark when constructed, and
 * sets it back to null on unbind. unbind also drops its target, so a second call throws
 * IllegalStateException.
 */
package com.bravano.vvportal.epubx.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class ViewerEPubXMenuRenditionPageFragment_ViewBinding implements Unbinder {
    private ViewerEPubXMenuRenditionPageFragment target;

    public ViewerEPubXMenuRenditionPageFragment_ViewBinding(ViewerEPubXMenuRenditionPageFragment target, View source) {
        this.target = target;
        // Throws if the view is absent or is not a RecyclerView, naming field 'rv' in the message.
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_menu_bookmark, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ViewerEPubXMenuRenditionPageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.rv = null;
        }
    }
}
