/*
 * Shows the user's classrooms and their course books in a pull-to-refresh list. loadClassrooms
 * fetches grades on the io scheduler, parses them and may save them, then posts a
 * ClassroomDataEvent. onClassroomDataEvent runs on the main thread and shows either the list or
 * the error view. Reading-progress events trigger reloadData, which recomputes each course's
 * finish rate off the main thread and then refreshes the adapter. The CompositeDisposable, the
 * EventBus registration and the view bindings are created in onCreateView and released in
 * onDestroyView.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.event.ClassroomDataEvent;
import com.bravano.vvportal.event.CloseClassroomEvent;
import com.bravano.vvportal.event.MarsRecordSuccessEvent;
import com.bravano.vvportal.exam.events.EmptyHolderC;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.blankj.utilcode.util.CollectionUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ClassroomFragment extends BaseFragment2 {

    @BindView(R.id.pft_classroom)
    PopupFragmentTitle pft;

    @BindView(R.id.rv_classroom)
    RecyclerView rv;

    @BindView(R.id.tv_classroom_err)
    View tvErr;

    @BindView(R.id.srl_classroom)
    SmartRefreshLayout srl;

    private Unbinder unbinder;
    /**
     * Set in onContextAttached by casting the activity, so a host that is not a HostActivity
     * throws ClassCastException there.
     */
    private HostActivity classroomActivity;
    /**
     * Holds the network and progress subscriptions so they can all be disposed together with the
     * view.
     */
    private CompositeDisposable disposables;

    private ClassroomAdapter classAdapter;

    /**
     * A new adapter and layout manager are built on every call, so each refresh replaces the list
     * rather than updating it.
     */
    private void showClassrooms(List<ClassroomBook2> classBooks) {
        srl.finishRefresh();
        tvErr.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        classAdapter = new ClassroomAdapter(classBooks);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(classroomActivity));
        rv.setAdapter(classAdapter);
    }

    private void showError() {
        srl.finishRefresh();
        tvErr.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
    }

    private void loadClassrooms(final boolean cache) {
        // When offline, no request is made: the host shows its network error and the refresh
        // spinner is stopped so it does not spin forever.
        if (ApiRequests.isNetworkAvailable()) {
            try {
                // The request runs on the io scheduler. Parsed results are posted as an event
                // rather than shown here, because the callback is not on the main thread.
                Disposable d = ApiRequests.getUserGradeAndCourse().subscribeOn(Schedulers.io()).subscribe(pair -> {
                    try {
                        // A null result from the parser posts nothing, so the list and the spinner
                        // stay as they are; a JSONException is only logged, with the same effect.
                        Pair<List<ClassroomBook2>, Boolean> p = ResponseParser.parseAndSaveGrades(pair);
                        if (p != null) {
                            List<ClassroomBook2> classroomBook2List = p.first;
                            boolean nvData = p.second;
                            // Classrooms are saved only on refresh or when the parser flags the
                            // data, and then only if the list is not empty and the save
                            // state equals 1.
                            if (cache || nvData) {
                                if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(classroomBook2List) && ReadingRecordUtils.getSaveState(classroomBook2List) == 1) {
                                    ReadingRecordUtils.saveClassrooms(classroomBook2List);
                                }
                            }
                            // The event is posted even for a null or empty list, which
                            // onClassroomDataEvent then shows as the error view.
                            EventBus.getDefault().post(new ClassroomDataEvent(classroomBook2List));
                        }
                    } catch (JSONException e) {
                        AppLogger.logError(e);
                    }
                }, this::onLoadError);
                disposables.add(d);
            } catch (Exception e) {
                AppLogger.logError(e);
                showError();
            }
        } else {
            classroomActivity.showNetworkError();
            srl.finishRefresh();
        }
    }

    private void onLoadError(Throwable throwable) {
        AppLogger.logError(throwable);
        // The error arrives on the io thread; the views change on the main thread.
        classroomActivity.runOnUiThread(this::showError);
    }


    /**
     * Writes each course's finishRate from ReadingRecordUtils, using the classroom's groupId and
     * the course id. With no adapter or with empty lists it just completes. Called from
     * reloadData, it reads adapter data on the io thread.
     */
    private void fillCourseProgress(CompletableEmitter e) {
        if (classAdapter != null) {
            List<ClassroomBook2> classroomBook2List = classAdapter.getData();
            if (CollectionUtils.isNotEmpty(classroomBook2List)) {
                for (ClassroomBook2 classroomBook2 : classroomBook2List) {
                    if (CollectionUtils.isNotEmpty(classroomBook2.books)) {
                        for (ClassroomBook courseBook : classroomBook2.books) {
                            courseBook.finishRate = ReadingRecordUtils.getFinishRate(classroomBook2.groupId, courseBook.id);
                        }
                    }
                }
            }
        }
        // Completion is what triggers refreshAdapter on the main thread.
        e.onComplete();
    }

    private void refreshAdapter() {
        // The adapter stays null until the first classroom list is shown.
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // A pull-down refresh passes true, which allows the parsed list to be saved; the first
        // load passes false.
        loadClassrooms(true);
    }

    public static ClassroomFragment newInstance() {
        Bundle args = new Bundle();
        ClassroomFragment fragment = new ClassroomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Progress is filled off the main thread, then the adapter refreshes on the main thread.
     */
    private void reloadData() {
        disposables.add(Completable.create(this::fillCourseProgress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAdapter, AppLogger::logError)
        );
    }

    private void initViews() {
        // The back arrow posts CloseClassroomEvent instead of closing the fragment directly.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new CloseClassroomEvent()));

        // Only pull-down refresh is wired up here; load-more stays off for this list.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(this::onRefresh);
    }

    @Override
    protected void onContextAttached(Context context) {
        classroomActivity = (HostActivity) getActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomDataEvent(ClassroomDataEvent event) {

        // Null or empty data shows the error view; for example, a list of zero classrooms hides
        // the RecyclerView.
        if (event.classrooms == null || event.classrooms.isEmpty()) {
            showError();
        } else {
            showClassrooms(event.classrooms);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(EmptyHolderC event) {
        reloadData();
    }

    /**
     * POSTING runs on the poster's thread, which is acceptable because reloadData itself moves the
     * work to io and back to main.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMarsRecordSuccess(MarsRecordSuccessEvent event) {
        reloadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_classroom, container, false);

        unbinder = ButterKnife.bind(this, layout);
        // Created for each view, because a disposed CompositeDisposable immediately disposes
        // anything added to it later; onDestroyView disposes it.
        disposables = new CompositeDisposable();

        // consume touches so they do not reach the views underneath
        layout.setOnTouchListener((v, event) -> true);

        initViews();

        // Registered before loadClassrooms so the ClassroomDataEvent it posts has a subscriber.
        EventBus.getDefault().register(this);

        // The first load passes false, so results are saved only when the parser flags them.
        loadClassrooms(false);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Disposables are disposed here, so requests that are still running stop with the view.
        disposables.dispose();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
