/*
 * Shows the organization list held by BaseApplication and lets the user either open one or switch
 * the current organization. Outside select mode, a tap on an available item posts an
 * OrgSelectEvent. The action button toggles select mode, where taps only move the selection inside
 * the adapter. Leaving select mode with a changed selection writes it to BaseApplication and calls
 * onOrgChanged.
 */
package com.bravano.vvportal.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.event.OrgSelectEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 学校信息
 */
public class OrgInfoFragment extends BaseFragment2 {
    @BindView(R.id.rv_org_info)
    RecyclerView rv;
    @BindView(R.id.pft_org_info)
    PopupFragmentTitle pft;
    @BindView(R.id.btn_org_info_action)
    TextView tvAction;

    private OrgInfoAdapter adapter;
    private Unbinder unbinder;

    private boolean isSelectMode = false;
    /**
     * Set when the selection moves in select mode and consumed when select mode is left, so
     * leaving without a change does not trigger onOrgChanged.
     */
    private boolean selectionChanged = false;

    private void onItemClick(BaseQuickAdapter a, View v, int position) {
        OrgBean bean = (OrgBean) a.getItem(position);
        int lastSelectedPosition = adapter.getSelectedPosition();
        // getItemOrNull on -1 gives null when nothing is selected, so lastBean is checked before use.
        OrgBean lastBean = (OrgBean) a.getItemOrNull(lastSelectedPosition);

        // Only a tap on a different item moves the selection, and only when one was already
        // selected; while the selected position is still -1, taps in select mode change nothing.
        if (isSelectMode && lastSelectedPosition != -1 && lastSelectedPosition != position) {
            selectionChanged = true;
            // 点击其他学校
            if (lastBean != null) lastBean.setSelectState(0);
            if (bean != null) {
                bean.setSelectState(1);
                adapter.setSelectedPosition(position);
            }
            // All rows are rebound because two rows changed and binding refreshes the adapter's
            // selected position.
            a.notifyDataSetChanged();
        } else if (!isSelectMode) {
            // Outside select mode, taps on unavailable organizations are ignored.
            if (bean != null && bean.isAvailable()) {
                EventBus.getDefault().post(new OrgSelectEvent(bean));
            }
        }
    }

    public static OrgInfoFragment newInstance() {
        Bundle bundle = new Bundle();
        OrgInfoFragment fragment = new OrgInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_info, container, false);
        // An empty listener makes the root clickable, so taps on empty areas stop here instead of
        // reaching views behind the fragment.
        rootView.setOnClickListener(v -> {
        });
        unbinder = ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_org_info_action)
    public void onInfoActionClick() {
        // Example: in select mode with item 2 selected, tapping item 5 and then this button leaves
        // select mode, makes item 5 the current organization and calls onOrgChanged.
        isSelectMode = !isSelectMode;
        updateActionText();
        adapter.setSelectMode(isSelectMode);
        if (!isSelectMode && selectionChanged) {
            selectionChanged = false;
            int lastSelectedPosition = adapter.getSelectedPosition();
            if (lastSelectedPosition != -1) {
                OrgBean bean = adapter.getItem(lastSelectedPosition);
                if (bean != null) {
                    BaseApplication.instance.setCurrentOrg(bean);
                    // The current org is set before onOrgChanged is called.
                    BaseApplication.instance.onOrgChanged();
                }
            }
        }
    }

    private void showOrgList(List<OrgBean> list) {
        // A null list is ignored, and an empty list hides the action button since there is nothing
        // to switch between.
        if (list != null) {
            tvAction.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.setNewData(list);
        }
    }

    private void updateActionText() {
        tvAction.setText(isSelectMode ? R.string.sts_14030 : R.string.org_select);
    }

    private void initView() {
        pft.setPTFReturnCallback(this::onReturnClick);
        updateActionText();
        adapter = new OrgInfoAdapter(isSelectMode);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setEmptyView(R.layout.layout_empty_org_info);
        rv.setAdapter(adapter);

        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        BaseApplication.instance.getOrgList().observe(getViewLifecycleOwner(), this::showOrgList);
        adapter.setOnItemClickListener(this::onItemClick);
    }
}
