/*
 * Lists book channels for BookSetActivity on top of the shared channel adapter. The user's role is
 * read once, at construction. In single mode or restricted mode, only the first channel of each
 * list is kept. setBooks replaces the channels and clears the item cache when the list is empty or
 * when the caller asks.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.util.SparseIntArray;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.callback.RankCallback;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.recyclerview.adapter.base.AdapterLifecycle;
import com.bravano.vvportal.recyclerview.viewholder.ChannelHolder;

import java.util.List;

public class BookSetAdapter extends AdapterLifecycle {

    private boolean singleMode;
    private boolean restricted;

    public BookSetAdapter(androidx.lifecycle.Lifecycle owner, BookSetActivity activity, SparseIntArray positionCache, RankCallback rankListener, CoursePageCallback courseListener, BannerSelectCallback bannerListener, ItemPairCallback pairCallback, ChannelHolder.Listener holderListener) {
        // Passes fixed values after the position cache to the base, unlike the grid adapter, which
        // takes its page type from the caller.
        super(owner, activity, rankListener, courseListener, bannerListener, pairCallback, positionCache, 5, -1, "", "", false);
        setHolderListener(holderListener);
        singleMode = RoleChecker.isRole5();
        restricted = RoleChecker.isRole1();
    }

    public void setBooks(List<CategoryChannel> list, boolean clearCache) {
        channels.clear();

        if (list == null || list.isEmpty()) {
            itemCache.clear();
        }
        else {
            if (clearCache) {
                itemCache.clear();
            }
            // For example, a list of three channels in either mode keeps only the first.
            if (singleMode || restricted) {
                channels.add(list.get(0));
            }
            else {
                channels.addAll(list);
            }
            // In these modes only row 0 is refreshed, and the method returns before the full
            // refresh below.
            if (singleMode || restricted) {
                notifyItemChanged(0);
                return;
            }
        }
        notifyDataSetChanged();
    }
}
