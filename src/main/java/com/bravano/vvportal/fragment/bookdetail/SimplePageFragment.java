/*
 * Minimal concrete base for pages: nothing extra happens when data is ready, and the adapter is
 * wired to the host's callbacks.
 */
package com.bravano.vvportal.fragment.bookdetail;

import android.os.Bundle;

import com.bravano.vvportal.recyclerview.adapter.BookSetGridAdapter;

public abstract class SimplePageFragment extends BasePageFragment {

    @Override
    protected void onDataReady() {
    }

    @Override
    protected BookSetGridAdapter createAdapter(int pageId) {
        // positions and host must be set before initAdapter calls this; the fragment passes itself
        // as the RankCallback, so onSizeChanged records item sizes.
        return new BookSetGridAdapter(getActivity().getLifecycle(),
                pageId, getActivity(), positions, this, host.getCoursePageCallback(), host.getItemClickCallback(), host.getBannerSelectCallback(), host.getItemPairCallback(), host.getCourseSelectCallback());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
