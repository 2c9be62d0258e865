/*
 * Lists copied-text entries from the shared ReaderSettings singleton and sends a tapped row's
 * page, offset and text position to a listener supplied by the hosting ReaderActivity.
 * onCreateView reads the singleton, finds the RecyclerView and builds the adapter in one pass, so
 * onContextAttached must already have stored the context and activity. The adapter drops entries
 * whose page is past maxPage and sorts the rest by createTime. Each holder labels its row with how
 * long ago the entry was created, in minutes or hours, or as a formatted date beyond a day.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class BookmarkMenuFragment extends BaseFragment2 {

    /**
     * Set in onContextAttached and cleared in onDetach. initBookmarkView reads both, so it has to
     * run while the fragment is attached.
     */
    private Context context;
    private ReaderActivity activity;

    private RecyclerView bookMarkRV;
    private ReaderSettings viewerState;

    public BookmarkMenuFragment() {}

    /**
     * 初始化views
     */
    private void initView(View rootView) {
        // The id has to exist in the layout inflated in onCreateView, because initBookmarkView
        // calls methods on this field right after.
        bookMarkRV = rootView.findViewById(R.id.rv_menu_bookmark);
    }

    /**
     * 更新书签列表
     */
    private void afterLoadingBookmark(BookmarkAdapter adapter) {
        // Runs from a Runnable posted to the RecyclerView, so the adapter is attached on a later
        // turn of the main-thread queue rather than inside onCreateView.
        bookMarkRV.setAdapter(adapter);
    }

    public static BookmarkMenuFragment newInstance() {
        BookmarkMenuFragment fragment = new BookmarkMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载书签，并以书签类型设置接收器
     */
    private void initBookmarkView() {

        bookMarkRV.setHasFixedSize(true);//确定RecyclerView的大小是固定的
        bookMarkRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bookMarkRV.setLayoutManager(new LinearLayoutManager(context));
        // A fresh list, so the adapter's removals and sorting change this copy and leave
        // viewerState.copyTexts itself as it was, though the items are the same objects.
        ArrayList<CopyTextItem> entries = new ArrayList<>();

        for(int i = 0; i < viewerState.copyTexts.size(); i++){
            CopyTextItem item = viewerState.copyTexts.get(i);
            // Rows whose text equals this marker are left out. item.text must be non-null or
            // equals throws.
            if (!item.text.equals("epubx_book_mark")) {//书签以外
                entries.add(item);
            }
        }

        // getBookmarkClickListener is called on the stored activity, which is null once onDetach
        // has run.
        BookmarkAdapter adapter = new BookmarkAdapter(
                context,
                activity.getBookmarkClickListener(),
                entries
        );
        bookMarkRV.post(() -> afterLoadingBookmark(adapter));
    }

    @Override
    public void onDetach() {
        context = null;
        activity = null;
        super.onDetach();
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the host activity is not a ReaderActivity.
        this.activity = (ReaderActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);

        getArguments();
        // Read on each view creation, so the list reflects copyTexts as it stands when the view is
        // built.
        viewerState = ReaderSettings.getInstance();

        initView(rootView);

        initBookmarkView();

        return rootView;
    }

    class BookmarkAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private BookmarkClickListener listener;
        private ArrayList<CopyTextItem> items;

        BookmarkAdapter(Context context, BookmarkClickListener listener, ArrayList<CopyTextItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.listener = listener;

            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                //去掉大于最大页数的书签
                for (int i = items.size()-1; i > -1; i--){
                    CopyTextItem item = items.get(i);
                    // Pages equal to maxPage are kept: with maxPage 120, page 121 is removed and
                    // page 120 stays.
                    if (item.page > viewerState.maxPage){
                        items.remove(item);
                    }
                }

                // 按照时间升序排序
                Collections.sort(items, (o1, o2) -> o1.createTime - o2.createTime);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.viewer_item_epubx_menu_bookmark, parent, false);
            BookmarkViewHolder vh = new BookmarkViewHolder(view);
            // Every holder gets the same listener that was passed to the adapter.
            vh.setListener(listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter is raw, so the holder arrives as the base type. onCreateViewHolder here
            // creates only BookmarkViewHolder.
            if (holder instanceof BookmarkViewHolder) {
                CopyTextItem item = items.get(position);
                ((BookmarkViewHolder) holder).bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Keeps the page, offset and text position of the last bound item so onClick can send them
     * without looking the item up again.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {//需要listener的处理，所以让holder自身继承
        private TextView textTime;
        private TextView textText;
        private int page;
        private float offset;
        private int selectTextPos;

        private BookmarkClickListener listener;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void initViews(View itemView) {
            textTime = itemView.findViewById(R.id.tv_viewer_bookmark_time);
            TextView textPage = itemView.findViewById(R.id.tv_viewer_bookmark_page);
            textText = itemView.findViewById(R.id.tv_viewer_bookmark_text);
        }

        public void bind(CopyTextItem item) {

            // A null item returns early and leaves the previous bind's text and click values in
            // place.
            if (null == item) return;
            page = item.page;
            offset = item.offset;
            selectTextPos = item.textPos;

            Resources resources = BaseApplication.instance.getResources();

            long createTime = item.createTime;//秒

            long currentTime = System.currentTimeMillis();//毫秒

            String strTime;

            // Both sides are in seconds. Example: now is 1,000,000,000 ms, which is 1,000,000 s.
            // With createTime 999,100 the delta is 900, so the under-an-hour branch shows 15
            // minutes. A createTime in the future gives a negative delta and takes the first
            // branch.
            long delta = (currentTime / 1000L) - createTime;

            if (delta < 60L) {//1分钟以内
                strTime = resources.getString(R.string.s0029);
                textTime.setText(strTime);
            } else if (delta < 3600L) {//1小时以内
                // Integer division truncates, so 119 seconds shows as 1 minute.
                int minutes = (int) (delta / 60L);
                strTime = String.format(resources.getString(R.string.s0005), minutes);
                textTime.setText(strTime);
            } else if (delta < 86400L) {
                // Below 86,400 seconds; 86,399 seconds shows as 23 hours.
                int hours = (int) (delta / 3600L);
                strTime = String.format(resources.getString(R.string.s0007), hours);
                textTime.setText(strTime);
            } else {//24小时以外
                // getString here is the outer fragment's, so it needs the fragment attached,
                // unlike the branches above that use the application's resources. createTime is
                // multiplied by 1000 because Date takes milliseconds.
                SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.sts_19032), Locale.getDefault());
                Date d = new Date(createTime * 1000L);
                textTime.setText(formatter.format(d));
            }

            textText.setText(item.text);

        }

        public void setListener(BookmarkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a tap does nothing.
            if (listener != null) {
                listener.onBookmarkClick(page, offset, selectTextPos);
            }
        }
    }

    public interface BookmarkClickListener {
        void onBookmarkClick(int page, float offset, int pos);
    }
}
