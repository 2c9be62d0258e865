/*
 * Shows keywords as a grid and recent searches as a list, both filled from broadcasts rather than
 * direct calls. When its view is created it broadcasts requests for keywords and records, and
 * redraws whenever "search_return_keyword" or "search_return_record" arrives. When the network is
 * up, it also checks on the app executor whether the stored keywords are stale, asks the server if
 * so, and takes the reply on an action ending in this fragment's tag. The receiver lives from
 * onCreate to onDestroy, which also cancels this tag's requests. Tapping a keyword or record
 * passes its text to the OnKeywordListener.
 */
package com.bravano.vvportal.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.util.BookTitleFormatter;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.util.ClickUtils;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.Map;

public class SearchPrimaryFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Keywords per grid row. It is set to 4 in onCreate, before the receiver exists, so
     * showKeywords never divides by zero.
     */
    private int columnCount;
    /**
     * Simple class name plus the creation time from the arguments, for example
     * "SearchPrimaryFragment42" for time 42. It scopes request cancellation and the server keyword
     * actions to this fragment.
     */
    private String tag;
    private int companyId;

    private LinearLayout keywordContainer;
    private LinearLayout recordContainer;
    private HostActivity2 host;

    private View clearButton;
    private TouchHelperView touchHelper;

    /**
     * Set by the parent and not saved, so it must be set again after recreation and before any
     * keyword is tapped.
     */
    private OnKeywordListener keywordListener;
    private SearchPrimaryReceiver receiver;

    public static SearchPrimaryFragment newInstance(long tag, int companyId) {
        SearchPrimaryFragment cf = new SearchPrimaryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_TAG", tag);
        bundle.putInt("KEY_COMPANY_ID", companyId);
        cf.setArguments(bundle);
        return cf;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_search_primary, container, false);
        // Views are bound and the record list reset before the requests go out, since the replies
        // are drawn into those views.
        bindViews(v);
        initViews();
        bindClearButton();
        requestKeywords();
        requestRecords();
        loadKeywordsAsync();
        // Returning true consumes every touch on the root, so touches do not reach views beneath
        // this fragment.
        v.setOnTouchListener((view, motionEvent) -> true);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            long createTime = bundle.getLong("KEY_TAG");
            companyId = bundle.getInt("KEY_COMPANY_ID");
            tag = SearchPrimaryFragment.class.getSimpleName() + createTime;
        } else {
            tag = SearchPrimaryFragment.class.getSimpleName() + System.currentTimeMillis();
        }

        columnCount = 4;
        // Registered here and unregistered in onDestroy, so it stays registered even while the
        // fragment is hidden behind the result page.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        // Cancels any server request still running under this fragment's tag.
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
    protected void onContextAttached(@NonNull Context context) {
        host = (HostActivity2) getActivity();
    }

    private void requestKeywords() {
        Intent intent = new Intent("search_get_keyword");
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    /**
     * Public so the parent can refresh the recent-search list when it comes back from the result
     * page.
     */
    public void requestRecords() {
        Intent intent = new Intent("search_get_record");
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    public void setKeywordListener(OnKeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;

        // Every other clickable view is a keyword or record item, whose text was stored as the
        // view's tag.
        if (v.getId() == R.id.tv_search_clear) clearRecords();
        else {
            String key = (String) v.getTag();
            onKeywordClick(key);
        }
    }

    private void loadKeywordsAsync() {
        // The staleness check needs the database, so it runs on the application executor instead
        // of the UI thread.
        if (ApiRequests.isNetworkAvailable())
            BaseApplication.instance.executor.execute(this::loadKeywordsFromServer);
    }

    private void clearRecords() {
        recordContainer.removeAllViews();
        // Clears both the list on screen and the stored history.
        UserSession.clearSearchHistory();
    }

    private void bindViews(View v) {
        keywordContainer = v.findViewById(R.id.ll_search_primary_key_word);
        recordContainer = v.findViewById(R.id.ll_search_primary_last_search);
        clearButton = v.findViewById(R.id.tv_search_clear);
        touchHelper = v.findViewById(R.id.ctl_touch_view_search_primary);
    }

    private void setClearClickable(boolean clickable) {
        clearButton.setClickable(clickable);
    }

    private void bindClearButton() {
        clearButton.setOnClickListener(this);
        setClearClickable(true);
    }

    private void initViews() {
        // showKeywords(null) returns without change, while showRecords(null) empties the record
        // list. Swipes on the touch view are passed to the host activity.
        showKeywords(null);
        showRecords(null);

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
    }

    /**
     * Null or empty input leaves the current grid as it is. Rows are rounded up: 9 keywords at 4
     * per row gives 9 / 4 + 1 = 3 rows, and the last row has 1 keyword and 3 blank cells.
     */
    private synchronized void showKeywords(ArrayList<String> keywords) {
        LayoutInflater inflater = LayoutInflater.from(host);

        if (keywords == null || keywords.isEmpty()) return;

        keywordContainer.removeAllViews();
        LinearLayout l;
        int keywordSize = keywords.size();
        int lineCount = keywordSize % columnCount == 0 ? keywordSize / columnCount : keywordSize / columnCount + 1;
        for (int i = 0; i < lineCount; i++) {
            l = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);
            for (int j = 0; j < columnCount; j++) {
                // Keywords fill the grid row by row; indexes past the end yield an empty string.
                int index = i * columnCount + j;
                String keyWord = index < keywordSize ? keywords.get(index) : "";
                View child = inflater.inflate(R.layout.item_search_key_word, null);
                l.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView keywordView = child.findViewById(R.id.tv_search_keyword);
                // Blank cells stay in the row with weight 1 and only their text view is hidden, so
                // filled cells in a short last row keep the width of full rows. An empty string
                // inside the list is hidden the same way.
                if (TextUtils.isEmpty(keyWord)) {
                    keywordView.setVisibility(View.GONE);
                } else {
                    child.setOnClickListener(this);
                    child.setTag(keyWord);
                    BookTitleFormatter.setTextSafe(keywordView, keyWord);
                }
            }
            keywordContainer.addView(l, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Unlike showKeywords, it clears first, so an empty or null reply empties the list on screen.
     */
    private void showRecords(ArrayList<String> records) {
        LayoutInflater inflater = LayoutInflater.from(host);
        recordContainer.removeAllViews();

        if (records == null || records.isEmpty()) return;

        LinearLayout recordItem;
        TextView record;
        for (int i = 0; i < records.size(); i++) {
            String word = records.get(i);
            recordItem = (LinearLayout) inflater.inflate(R.layout.item_search_last_search, null);
            record = recordItem.findViewById(R.id.tv_search_record);
            recordItem.setOnClickListener(this);
            recordItem.setTag(word);
            BookTitleFormatter.setTextSafe(record, word);
            recordContainer.addView(recordItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Server keyword replies use actions ending in this fragment's tag. The local keyword and
     * record replies use plain actions, so every instance receives them.
     */
    private void registerReceiver() {
        receiver = new SearchPrimaryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("search_keyword_success" + tag);
        intentFilter.addAction("search_keyword_fail" + tag);
        intentFilter.addAction("search_return_keyword");
        intentFilter.addAction("search_return_record");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs on the executor. The database closes in finally, so it pairs with the open even when
     * the check or the request throws. The reply is parsed under this fragment's tag, the same
     * suffix the receiver listens on.
     */
    private void loadKeywordsFromServer() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            boolean doRequest = ApiRequests.isCacheStale(db, 6);
            if (doRequest) {
                ApiRequests.getKeyword(tag, companyId, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> map) {
                        ResponseParser.parseKeywordResponse(90, response, tag);
                    }

                    @Override
                    public void onError(Throwable err) {
                        // host is checked because the reply can arrive after the fragment has
                        // detached.
                        if (host != null) host.showNetworkError();
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void onKeywordClick(String key) {
        // Sends the keyword on only when the network is available; otherwise the host shows its
        // network error.
        if (ApiRequests.isNetworkAvailable()) keywordListener.onKeywordSelected(key);
        else host.showNetworkError();
    }

    class SearchPrimaryReceiver extends BroadcastReceiver {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("search_keyword_success" + tag)) {
                    // A missing list is passed on as null, which showKeywords ignores.
                    ArrayList<String> list = (ArrayList<String>) intent.getSerializableExtra("KEY_WORKER_DATA");
                    showKeywords(list);
                } else if (action.equals("search_keyword_fail" + tag)) {
                    // a failed keyword request leaves the current keywords shown
                } else if (action.equals("search_return_keyword")) {
                    ArrayList<String> keywords = (ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
                    showKeywords(keywords);
                } else if (action.equals("search_return_record")) {
                    ArrayList<String> records = (ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
                    showRecords(records);
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment to run a search for a tapped keyword or record.
     */
    public interface OnKeywordListener {
        void onKeywordSelected(String keyword);
    }
}
