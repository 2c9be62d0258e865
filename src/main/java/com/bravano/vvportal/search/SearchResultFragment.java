/*
 * Runs a keyword search and shows the books found in a grid, with a line giving their count.
 * search() stores the keyword and starts the request on the application executor; the reply is
 * parsed under this fragment's tag and comes back as a broadcast for that tag, which fills the
 * adapter and the count. The receiver also repeats the current search when it gets a login or
 * logout broadcast. The keyword comes from the arguments, or from saved state after recreation.
 */
package com.bravano.vvportal.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.animator.RecyclerItemAnimator;
import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.recyclerview.adapter.SimpleBookAdapter;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.util.BookTitleFormatter;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultFragment extends BaseFragment2 {

    private HostActivity2 host;
    private RecyclerView resultList;
    private TextView countView;
    private TouchHelperView touchHelper;

    private SimpleBookAdapter adapter;
    private SearchResultReceiver receiver;

    /**
     * Last keyword passed to search(); it is saved under "word" and searched again when the view
     * is recreated or the login state changes.
     */
    private String keyword;
    /**
     * Simple class name plus the creation time; it scopes requests, their cancellation and the
     * success and failure actions to this fragment.
     */
    private String tag;
    private int companyId;

    /**
     * Read only when the adapter is built in onCreateView. Changing the field later does not reach
     * an adapter that is already built, so it must be set before the view is created.
     */
    private CoursePlayCallback resultListener;

    public static SearchResultFragment newInstance(String word, long tag, int companyId) {
        SearchResultFragment cf = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", word);
        bundle.putLong("KEY_TAG", tag);
        bundle.putInt("KEY_COMPANY_ID", companyId);
        cf.setArguments(bundle);
        return cf;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View v = inflater.inflate(R.layout.fragment_search_result, container, false);

        resultList = v.findViewById(R.id.rv_search_result);
        countView = v.findViewById(R.id.tv_search_result_count);
        touchHelper = v.findViewById(R.id.ctl_touch_view_search_result);

        touchHelper.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onSwipeUp() {
                host.handleSwipeUp();
            }

            @Override
            public void onSwipeDown() {
                host.handleSwipeDown();
            }
        });

        resultList.setHasFixedSize(true);

        GridLayoutManager layoutManager = BookPageHelper.createGridLayoutManager(host);

        resultList.setLayoutManager(layoutManager);
        adapter = new SimpleBookAdapter(host, null, resultListener);
        resultList.setItemAnimator(new RecyclerItemAnimator());
        resultList.setAdapter(adapter);

        // Here bundle is the saved state, so after recreation the saved keyword replaces the
        // argument one. Any non-empty keyword is searched at once, including the word passed to
        // newInstance.
        if (bundle != null) keyword = bundle.getString("word");
        if (!TextUtils.isEmpty(keyword)) search(keyword);

        v.setOnTouchListener((view, motionEvent) -> true);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("KEY_DATA");
            long createTime = bundle.getLong("KEY_TAG");
            companyId = bundle.getInt("KEY_COMPANY_ID");
            tag = SearchResultFragment.class.getSimpleName() + createTime;
        } else {
            tag = SearchResultFragment.class.getSimpleName() + System.currentTimeMillis();
        }

        registerReceiver();
    }

    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequests(tag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("word", keyword);
    }

    @Override
    protected void onContextAttached(@NonNull Context context) {
        host = (HostActivity2) getActivity();
    }

    /**
     * Empties the grid and the count so old results do not show while a new search loads.
     */
    public void clearResults() {
        adapter.clearItems();
        countView.setText("");
    }

    /**
     * 按关键词查询
     * @param words 用户点或输入的关键词
     */
    public void search(String words) {
        // Without a network the keyword is left unchanged. The lambda captures words, so a later
        // call cannot change what an earlier load searches for.
        if (ApiRequests.isNetworkAvailable()) {
            keyword = words;
            BaseApplication.instance.executor.execute(() -> loadResults(words));
        } else host.showNetworkError();
    }

    public void setResultListener(CoursePlayCallback resultListener) {
        this.resultListener = resultListener;
    }

    private void searchIfKeywordSet() {
        if (!TextUtils.isEmpty(keyword)) search(keyword);
    }

    class SearchResultReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only replies carrying this fragment's tag get here. A null list leaves the
                // previous results and count in place; otherwise the count is the size of the new
                // list.
                if (action.equals("search_search_success" + tag)) {
                    ArrayList list = (ArrayList) intent.getSerializableExtra("KEY_WORKER_DATA");
                    if (list != null) {
                        adapter.setItems(list);
                        Resources res = getResources();
                        BookTitleFormatter.setTextSafe(countView, String.format(res.getString(R.string.sts_19016), list.size()));
                    }
                } else if (action.equals("search_search_fail" + tag)) {
                    host.showNetworkError();
                } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                    searchIfKeywordSet();
                }
            }
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        receiver = new SearchResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("search_search_success" + tag);
        intentFilter.addAction("search_search_fail" + tag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs on the executor. The word goes into the search history only on success, before the
     * reply is parsed, so failed searches never appear in the start page's records. An exception
     * while issuing the request is reported as a network error.
     */
    private void loadResults(String word) {
        try {
            ApiRequests.searchByKeyWord(tag, word, companyId, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> map) {
                    UserSession.addSearchHistory(word);
                    ResponseParser.parseSearchResponse(91, response, tag);
                }

                @Override
                public void onError(Throwable err) {
                    host.showNetworkError();
                }
            });
        } catch (Exception e) {
            host.showNetworkError();
        }
    }
}
