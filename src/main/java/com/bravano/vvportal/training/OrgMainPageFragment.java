/*
 * Shows an organization's main page as a list of channels rendered by BookSetGridAdapter in org
 * mode. onCreate reads the page arguments. onActivityCreated observes the activity-scoped
 * TrainingViewModel for grade trainings and the fragment-scoped PageViewModel for channels, and
 * starts both loads. Each non-null channel list builds a new adapter that combines the channels
 * with the grade trainings received so far. The callbacks from setCallbacks are handed to every
 * adapter, which is resumed, paused and released with the fragment's start, stop and view
 * destruction.
 */
package com.bravano.vvportal.training;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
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

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.callback.RankCallback;
import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.FragmentHost;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.recyclerview.adapter.BookSetGridAdapter;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;

import java.util.List;
import java.util.Objects;

public class OrgMainPageFragment extends BaseFragment2 implements RankCallback {
    @BindView(R.id.pft_org_main)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_org_main)
    RecyclerView rv;

    private Unbinder unbinder;
    private int userId;
    private int pageId;
    private int sourceType;
    private String pageTitle;
    private int pageType;
    /**
     * Shared with PageViewModel and filled by onSizeChanged, so per-position sizes outlive the
     * fragment's view.
     */
    private SparseIntArray positionMap;
    private PageViewModel pageViewModel;
    private BookSetGridAdapter adapter;

    private RetryCallback pageCallback;
    private CoursePageCallback lessonCallback;
    private CourseSelectCallback recordCallback;
    private ItemClickCallback courseCallback;
    private TrainingViewModel trainingViewModel;
    private BannerSelectCallback trainingCallback;

    /**
     * Null until the first non-null grade-training emission, and showRecords passes whatever value
     * it holds at that moment.
     */
    private List<UserGradeTrainingWithLessons> gradeTrainings;
    private ItemPairCallback itemCallback;


    private void refreshPage() {
        // Bound as the title's return action; pageCallback comes from setCallbacks, which must
        // have been called first.
        pageCallback.onRetry();
    }

    /**
     * The keys are "1" for the page id, "2" the title, "3" the source type, "4" the user id and
     * "5" the page type; the source type is always the fixed value set below.
     */
    public static OrgMainPageFragment newInstance(int pageType, int pageId, String pageTitle, int userId) {
        Bundle args = new Bundle();
        args.putInt("1", pageId);
        args.putInt("5", pageType);
        args.putString("2", pageTitle);
        args.putInt("4", userId);
        args.putInt("3", 1475918356);
        OrgMainPageFragment fragment = new OrgMainPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    /**
     * The callbacks must be set before onCreateView, because initAdapter passes them into the
     * adapter there.
     */
    public void setCallbacks(RetryCallback retryCallback, CoursePageCallback lessonCallback, ItemClickCallback courseCallback, CourseSelectCallback recordCallback, FragmentHost.HostCallback hostCallback, BannerSelectCallback trainingCallback, ItemPairCallback itemCallback) {
        this.itemCallback = itemCallback;
        this.trainingCallback = trainingCallback;
        this.pageCallback = retryCallback;
        this.lessonCallback = lessonCallback;
        this.courseCallback = courseCallback;
        this.recordCallback = recordCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            userId = bundle.getInt("4");
            pageId = bundle.getInt("1");
            sourceType = bundle.getInt("3");
            pageTitle = bundle.getString("2");
            pageType = bundle.getInt("5");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        trainingViewModel = new ViewModelProvider(Objects.requireNonNull(getActivity())).get(TrainingViewModel.class);
        // Grade trainings are observed and loaded before the page, and showRecords uses whichever
        // list has arrived when the channels emit, or null if none has.
        trainingViewModel.getGradeTrainings().observe(getViewLifecycleOwner(), this::setGradeTrainings);
        trainingViewModel.loadGradeTrainings(false, userId);
        pageViewModel.getChannels().observe(getViewLifecycleOwner(), this::showRecords);
        pageViewModel.loadPage(userId, pageType, sourceType, pageId, pageTitle);
        // Read after loadPage. initAdapter in onCreateView ran earlier, so the first adapter got a
        // null map, and the map reaches an adapter only when showRecords rebuilds it.
        positionMap = pageViewModel.getPositionMap();
    }

    private void showRecords(List<CategoryChannel> list) {
        if (list != null) {
            // A new adapter is created for each emission rather than updating the existing one, so
            // org mode, trainings and books are all set on the fresh instance.
            initAdapter();
            adapter.setOrgMode(true);
            adapter.setUserGradeTrainings(gradeTrainings);
            adapter.setBooks(list, true);
        }
    }

    private void setGradeTrainings(List<UserGradeTrainingWithLessons> list) {
        if (list != null) {
            gradeTrainings = list;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_main_page, container, false);
        rootView.setOnClickListener(v -> {
        });
        unbinder = ButterKnife.bind(this, rootView);
        initAdapter();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Released before unbind, while the bound views are still set.
        if (adapter != null) adapter.release();
        unbinder.unbind();
        super.onDestroyView();
    }

    private void initAdapter() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BookSetGridAdapter(getActivity().getLifecycle(), pageType, getActivity(), positionMap, this, lessonCallback, courseCallback, trainingCallback, itemCallback, recordCallback);
        rv.setAdapter(adapter);
        // The title's return action is set to refreshPage, so it triggers pageCallback.onRetry.
        pft.setPTFReturnCallback(this::refreshPage);
    }

    @Override
    public void onItemStateChanged(int index, boolean newState) {

    }

    @Override
    public void onSizeChanged(int size, int position) {
        if (positionMap != null) {
            // Records the reported size under its position in the map shared with PageViewModel;
            // the call is ignored until onActivityCreated has set the map.
            positionMap.put(position, size);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter follows the fragment's lifecycle: it is resumed on start and paused on stop.
        if (adapter != null) adapter.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.pause();
    }
}
