package com.bravano.vvportal.fragment.bookdetail;

import android.os.Bundle;

import com.bravano.vvportal.recyclerview.adapter.BookSetGridAdapter;

public abstract class SimplePageFragment extends BasePageFragment {

    @Override
    protected void onDataReady() {
    }

    @Override
    protected BookSetGridAdapter createAdapter(int pageId) {
        // Rows get the shared positions map and their callbacks from the host, so initPositions
        // must run before this.
        return new BookSetGridAdapter(c2().getLifecycle(),
                pageId, c2(), positions, this, host.getCoursePageCallback(), host.getItemClickCallback(), host.getBannerSelectCallback(), host.getItemPairCallback(), host.getCourseSelectCallback());
    }

    @Override
    public void q3(Bundle savedInstanceState) {
        super.q3(savedInstanceState);
    }

}
