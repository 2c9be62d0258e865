/*
 * Shows the book's pages as a five-column grid of the numbers 1 to totalPages and marks the one
 * equal to currentPage. Tapping a page within maxPage posts a PageSelectEvent on the EventBus. The
 * settings are fetched once in onCreateView, before the grid is built, and the adapter reads
 * currentPage again each time a cell is bound.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ruffian.library.widget.RTextView;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.epubreader.event.PageSelectEvent;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ViewerEPubXMenuRenditionPageFragment extends BaseFragment2 {
    @BindView(R.id.rv_menu_bookmark)
    RecyclerView rv;

    private Unbinder unbinder;

    private ReaderSettings readerSettings;

    // ================== Adapter ====================

    static class PageNumberAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public PageNumberAdapter() {
            super(R.layout.layout_epubx_rendition_page);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            RTextView tv = helper.getView(R.id.tv_epubx_redition_page_item);
            tv.getHelper();
            // Only the cell whose number equals currentPage is selected. With currentPage at its
            // default of 0, no cell is selected, since the numbers start at 1.
            boolean selected = ReaderSettings.getInstance().currentPage == item;
            tv.setSelected(selected);
            tv.setText(item.toString());
        }
    }

    // ================== HANDLER ===================

    private void onPageNumberClicked(PageNumberAdapter adapter, BaseQuickAdapter bqa, View view, int position) {
        // The event carries the zero-based position, one less than the number shown. Example: with
        // totalPages 10 and maxPage 4, tapping 3 (position 2) posts 2, and tapping 6 posts
        // nothing.
        Integer page = adapter.getItem(position);
        if (readerSettings.maxPage >= page) {
            EventBus.getDefault().post(new PageSelectEvent(position));
        }
    }

    // ================== 入口 ===================

    public static ViewerEPubXMenuRenditionPageFragment newInstance() {
        Bundle args = new Bundle();
        ViewerEPubXMenuRenditionPageFragment fragment = new ViewerEPubXMenuRenditionPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ================== LIFECYCLE ===================

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, group, false);
        // 阻止穿透
        view.setOnTouchListener((v, event) -> true);
        unbinder = ButterKnife.bind(this, view);

        // Fetched before setupPageGrid, which needs totalPages from it.
        readerSettings = ReaderSettings.getInstance();
        setupPageGrid();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound RecyclerView reference before the base class tears down the view.
        unbinder.unbind();
        super.onDestroyView();
    }

    // ================== SETUP ===================

    private void setupPageGrid() {
        GridLayoutManager glm = new GridLayoutManager(getContext(), 5);
        rv.setLayoutManager(glm);

        PageNumberAdapter adapter = new PageNumberAdapter();
        rv.setAdapter(adapter);

        ArrayList<Integer> list = new ArrayList<>();
        // A totalPages of 0 or less leaves the grid empty.
        for (int i = 0; i < readerSettings.totalPages; i++) {
            list.add(i + 1);
        }
        adapter.setNewData(list);

        adapter.setOnItemClickListener((bqa, view, position) ->
                onPageNumberClicked(adapter, bqa, view, position));
    }
}
