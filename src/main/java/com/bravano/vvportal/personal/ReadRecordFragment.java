/*
 * Shows the current user's reading records as a list and lets the user open, delete or clear them.
 * onCreateView binds the views and builds the adapter, then creates ReadRecordViewModel, observes
 * its records and asks it to load; each posted list replaces the adapter's data. A child tap on a
 * row deletes that record in the view model and in the adapter, an item tap posts a BookClickEvent
 * on the default EventBus, and the clear button empties the list after queueing the view model's
 * syncRecords.
 */
package com.bravano.vvportal.personal;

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
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.event.ChildReturnEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.personal.viewmodel.ReadRecordViewModel;
import com.bravano.vvportal.qr.RoleChecker;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ReadRecordFragment extends BaseFragment2 {
    private Unbinder unbinder;
    private boolean isNightMode;
    private ReadRecordViewModel viewModel;
    @BindView(R.id.pft_read_record)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_read_record)
    RecyclerView rv;
    @BindView(R.id.btn_clear_read_record)
    TextView tvClear;

    private ReadRecordAdapter adapter;

    /**
     * Runs for a tap on a child view of a row. The view model is told first because
     * adapter.getItem(position) must still return this row's BookItem; after remove(position) the
     * same index points at the next row or is out of range.
     */
    private void deleteRecord(BaseQuickAdapter adp, View view, int position) {
        viewModel.deleteRecord(adapter.getItem(position));
        adapter.remove(position);
    }


    private void openRecord(BaseQuickAdapter adp, View view, int position) {
        BookClickEvent bookClickEvent = new BookClickEvent(adapter.getItem(position));
        EventBus.getDefault().post(bookClickEvent);
    }

    public static ReadRecordFragment newInstance() {
        Bundle args = new Bundle();
        ReadRecordFragment fragment = new ReadRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showRecords(List<BookItem> records) {
        adapter.setNewData(records);
    }

    private void initViews() {
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white, set only when
        // RoleChecker.isRoleMinValue() is true.
        isNightMode = RoleChecker.isRoleMinValue();
        if (isNightMode) {
            tvClear.setTextColor(-1);
        }
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new ChildReturnEvent()));
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReadRecordAdapter();
        adapter.setOnItemChildClickListener(this::deleteRecord);
        adapter.setOnItemClickListener(this::openRecord);
        rv.setAdapter(adapter);
    }


    @Override
    protected void onContextAttached(Context context) {

    }

    @OnClick(R.id.btn_clear_read_record)
    void onClearRecordClick() {
        // With no rows nothing is queued; otherwise the rows are dropped at once, without waiting
        // for the queued work to finish.
        if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(adapter.getData())) {
            viewModel.syncRecords();
            adapter.setNewData(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_record, container, false);
        unbinder = ButterKnife.bind(this, view);
        // consume touches so they do not reach the views underneath
        view.setOnTouchListener((v, event) -> true);
        initViews();
        // Created after initViews; the click listeners read viewModel only when a tap arrives, by
        // which time it is set.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(ReadRecordViewModel.class);
        // Observing with getViewLifecycleOwner() ties updates to the view's lifecycle, so a recreated view does not
        // get duplicate observers.
        viewModel.getRecords().observe(getViewLifecycleOwner(), this::showRecords);
        viewModel.loadRecords();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound fields and detaches the clear button's listener; each onCreateView makes
        // a new Unbinder, so this runs once per view.
        unbinder.unbind();
        super.onDestroyView();
    }
}
