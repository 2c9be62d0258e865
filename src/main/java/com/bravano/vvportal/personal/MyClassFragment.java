/*
 * Shows a pull-to-refresh list of teaching classes and opens a class's page in a web screen when
 * it is tapped. onCreateView binds the views, configures them in initViews, then subscribes
 * showClasses to the view model's LiveData before the first requestData, so the loaded list
 * reaches the adapter through the observer and not through a return value. Each refresh gesture
 * runs requestData again, and showClasses ends the refresh animation whenever the view model
 * publishes. Without network the request is skipped, a toast is shown and the animation is stopped
 * directly.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.event.ChildReturnEvent;
import com.bravano.vvportal.personal.viewmodel.TeachClassViewModel;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.training.datasource.TeachClassBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MyClassFragment extends BaseFragment2 {

    @BindView(R.id.pft_my_class)
    PopupFragmentTitle pft;

    @BindView(R.id.rv_my_class)
    RecyclerView rv;

    @BindView(R.id.srl_my_class)
    SmartRefreshLayout srl;

    private MyClassAdapter adapter;

    private TeachClassViewModel viewModel;

    public static MyClassFragment newInstance() {
        Bundle args = new Bundle();
        MyClassFragment fragment = new MyClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_class, container, false);
        // Binding must come before initViews, which dereferences pft, rv and srl.
        ButterKnife.bind(this, view);

        initViews();

        // Consume touches so they do not reach views underneath
        view.setOnTouchListener((v, event) -> true);

        // Scoping the provider to the fragment keeps one view model across configuration changes,
        // and observing with the view lifecycle owner stops delivery once this view is destroyed.
        viewModel = new ViewModelProvider(this).get(TeachClassViewModel.class);
        viewModel.getTeachClasses().observe(getViewLifecycleOwner(), this::showClasses);

        // viewModel must already be assigned at this point, since requestData calls it.
        requestData();

        return view;
    }

    private void initViews() {
        srl.setEnableLoadMore(false);
        srl.setEnableRefresh(true);
        srl.setOnRefreshListener(this::onRefresh);

        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new ChildReturnEvent()));
        pft.setTitle(R.string.my_class);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(true);

        adapter = new MyClassAdapter(null);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void showClasses(List<TeachClassBean> classes) {
        // The indicator is stopped even when a null list is published; a null list keeps the rows
        // already shown.
        srl.finishRefresh();
        if (classes != null) {
            adapter.setNewData(classes);
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter parameter is not used; the row is read by position from the field adapter.
        TeachClassBean teachClassBean = this.adapter.getItem(position);
        PureWebActivity.start(getActivity(), teachClassBean.getUrl(), "FRAG_TEACH_DETAIL");
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        requestData();
    }

    private void requestData() {
        if (ApiRequests.isNetworkAvailable()) {
            viewModel.loadTeachClasses();
        } else {
            // finishRefresh is needed on this path because nothing is published, so showClasses
            // will not run to stop the indicator.
            Toast.makeText(getActivity(), R.string.network_err, Toast.LENGTH_SHORT).show();
            srl.finishRefresh();
        }
    }
}
