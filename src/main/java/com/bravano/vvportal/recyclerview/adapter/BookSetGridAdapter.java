/*
 * Holds the book channels for a grid page, on top of the shared channel adapter. setBooks replaces
 * all channels with the new list. It clears the item cache when the list is null or empty or when
 * clearCache is set, and then redraws every row.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.util.SparseIntArray;

import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.callback.RankCallback;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.recyclerview.adapter.base.AdapterLifecycle;

import java.util.List;

/**
 * Grid version of the channel adapter; the page type is passed to the base class.
 */
public class BookSetGridAdapter extends AdapterLifecycle {
    /**
     * The page type and the arguments before it go to the base, followed by fixed trailing values.
     * The item-click and course-selection listeners are set only after the base is built.
     */
    public BookSetGridAdapter(androidx.lifecycle.Lifecycle owner, int pageType, Activity activity,
                              SparseIntArray positionCache,
                              RankCallback rankListener,
                              CoursePageCallback coursePageListener, ItemClickCallback itemListener,
                              BannerSelectCallback listener,
                              ItemPairCallback pairCallback,
                              CourseSelectCallback courseSelectListener) {
        super(owner, activity, rankListener, coursePageListener, listener, pairCallback, positionCache, pageType, -1, "", "", false);
        setItemListeners(itemListener, courseSelectListener);
    }

    public void setBooks(List<CategoryChannel> list, boolean clearCache) {
        channels.clear();
        // A null or empty list always drops the cache, even when clearCache is false.
        if (list == null || list.isEmpty()) {
            itemCache.clear();
        }
        else {
            if (clearCache) {
                itemCache.clear();
            }
            channels.addAll(list);
        }
        notifyDataSetChanged();
    }
}
