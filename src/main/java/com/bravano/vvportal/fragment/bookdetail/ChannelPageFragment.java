package com.bravano.vvportal.fragment.bookdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

/**
 * The store's channel page as a tab of the main screen (HostActivity): the stored channels show
 * at once and the page asks the server again when its data is stale.
 */
public class ChannelPageFragment extends SimplePageFragment {

    /** The store's page: the first page of the app info (its parser keeps no page list). */
    private static final int PAGE_ID = 1;

    public static ChannelPageFragment newInstance() {
        return new ChannelPageFragment();
    }

    /**
     * Every creation of the view sets the page up and loads it anew, so a re-created tab shows the
     * stored channels again and checks again whether they are stale.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_page, container, false);
        bindViews(view, R.id.srl_channel_page, R.id.rv_channel_page, R.id.stb_channel_page);
        // a tab of the main screen: no back; the host offers search and share, and its menu only when it has one
        ((SuperTitleBar) view.findViewById(R.id.stb_channel_page)).showButtons(false, true, false, true,
                getActivity() instanceof HostActivity && ((HostActivity) getActivity()).isMenuEnabled());
        setPageParams(PAGE_ID, PAGE_ID, -1, -1, -1);
        initPositions();
        initAdapter();
        initListeners(view);
        requestRecData(true, false, false);
        reloadData(true);
        return view;
    }

    /**
     * Nothing to do here: the page id is fixed, not looked up in the app info.
     */
    @Override
    protected void onAppInfoReady() {
    }
}
