/*
 * Shows the user's classes with their trainings in a pull-to-refresh list, fed by a
 * TrainingViewModel shared at activity scope. onCreate reads the title argument, and onCreateView
 * builds the views and the refresh handler. onActivityCreated starts a load and observes the
 * classroom LiveData. Each emission ends any running refresh and fills a lazily created
 * ClassroomNewAdapter.
 */
package com.bravano.vvportal.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.statistic.StatisticManager;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

import java.util.List;
import java.util.Objects;

/**
 * 课堂更多
 */

public class ClassroomNewFragment extends BaseFragment2 {
    private ClassroomNewAdapter adapter;

    @BindView(R.id.pft_training_more)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_training_more)
    RecyclerView rv;
    @BindView(R.id.srl_training_more)
    SmartRefreshLayout srl;
    private Unbinder unbinder;

    private TrainingViewModel viewModel;
    private String title;

    /**
     * Arguments are stored under the key "1" for the title and "2" for the Wi-Fi flag, and
     * onCreate reads them back.
     */
    public static ClassroomNewFragment newInstance(String title, boolean withWifi) {
        Bundle args = new Bundle();
        args.putString("1", title);
        args.putBoolean("2", withWifi);
        ClassroomNewFragment fragment = new ClassroomNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshData() {
        viewModel.loadClassrooms(true);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // The forced reload is handed to the application's executor rather than run in the refresh
        // callback, and the spinner stops when showData receives the result.
        BaseApplication.instance.executor.execute(this::refreshData);
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("1");
            bundle.getBoolean("2");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the ViewModel to the activity lets other fragments of the same activity share
        // the loaded classrooms.
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity())).get(TrainingViewModel.class);
        // The non-forced load starts before observing, and LiveData delivers its latest value once
        // the view lifecycle is started, so a result set early is not missed.
        viewModel.loadClassrooms(false);
        viewModel.getClassrooms().observe(getViewLifecycleOwner(), this::showData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_more, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        srl.setEnableLoadMore(false);
        srl.setEnableRefresh(true);
        srl.setOnRefreshListener(this::onRefresh);

        // title was set in onCreate, which runs before onCreateView.
        pft.setTitle(title);
        pft.setPTFReturnCallback(this::onReturnClick);
        // as the main screen's learn tab it has nothing to return to
        pft.setReturnShown(!"TAB_LEARN".equals(getTag()));

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        // Dropping the adapter makes showData create a fresh one for the next view's RecyclerView
        // instead of updating an adapter attached to the destroyed one.
        adapter = null;
        StatisticManager.getInstance().onViewDestroyed();
        super.onDestroyView();
    }

    private void showData(List<UserGradeWithTrainingsAndLessons> list) {
        srl.finishRefresh();
        if (adapter == null) {
            adapter = new ClassroomNewAdapter(R.layout.holder_classroom_new, list);
            rv.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
        }
    }
}
