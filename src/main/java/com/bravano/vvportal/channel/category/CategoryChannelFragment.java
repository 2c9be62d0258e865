/*
 * Hosts three lists: category groups (vertical), the chosen group's child tags (horizontal), and
 * books (vertical, with load-more). The fragment forwards clicks to CategoryChannelViewModel and
 * renders the three LiveData lists it publishes, while selection flags and paging live in the view
 * model. The channel travels from newInstance to the view model through a static field, so the
 * view model has to be built after newInstance. Book clicks are posted on the EventBus and are not
 * handled here.
 */
package com.bravano.vvportal.channel.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.event.BookItemClickEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.CategoryChannel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CategoryChannelFragment extends BaseFragment2 {

    public static final String TAG = CategoryChannelFragment.class.getSimpleName();

    private Unbinder unbinder;

    private CategoryChannelViewModel viewModel;

    private CategoryChannelParentAdapter parentAdapter;
    private CategoryChannelChildAdapter childAdapter;
    private CategoryChannelBookAdapter bookAdapter;

    @BindView(R.id.rv_category_channel_parent)
    RecyclerView rvParent;
    @BindView(R.id.rv_category_channel_child)
    RecyclerView rvChild;
    @BindView(R.id.rv_category_channel_item)
    RecyclerView rvBook;

    /**
     * The channel is not put in the Bundle; it goes into CategoryChannelViewModel.pendingChannel,
     * which the view model constructor reads and clears, so args stays empty.
     */
    public static CategoryChannelFragment newInstance(CategoryChannel channel) {
        CategoryChannelViewModel.pendingChannel = channel;
        Bundle args = new Bundle();
        CategoryChannelFragment categoryChannelFragment = new CategoryChannelFragment();
        categoryChannelFragment.setArguments(args);
        return categoryChannelFragment;
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first get for this fragment builds the view model, and that is the moment
        // pendingChannel is consumed; the observers are bound to the view lifecycle, so they stop
        // at onDestroyView.
        viewModel = new ViewModelProvider(this).get(CategoryChannelViewModel.class);
        viewModel.getParentList().observe(getViewLifecycleOwner(), parents -> setParentList(parents));
        viewModel.getChildList().observe(getViewLifecycleOwner(), children -> setChildList(children));
        viewModel.getBookList().observe(getViewLifecycleOwner(), books -> setBookList(books));
        // Passing false keeps stored positions if the view model already has page state; on first
        // use pageState is null, so it starts at group 0, child 0.
        viewModel.initData(false);
    }

    /**
     * Needs onActivityCreated to have run so viewModel is set; the view model then resets the
     * selection to the first group and child.
     */
    public void setChannel(CategoryChannel channel) {
        viewModel.setChannel(channel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_channel_list, container, false);
        // Fills rvParent, rvChild and rvBook through CategoryChannelFragment_ViewBinding; the
        // returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        initViews();
        // 阻截事件传递
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * A null list means either a fresh first page (loadBooks posts null before a page-0 request)
     * or a page that came back empty or failed; isLoadMore, which is true past page 0, tells the
     * two apart.
     */
    private void setBookList(List<BookItem> books) {
        if (books == null) {
            if (!viewModel.isLoadMore()) {
                bookAdapter.getData().clear();
                bookAdapter.notifyDataSetChanged();
            } else {
                // On a later page that brought nothing, the count of books already shown is stored
                // through the view model.
                viewModel.recordBookCount(bookAdapter.getData().size());
            }
            // The true argument keeps the end-of-list footer hidden while load-more stops.
            bookAdapter.getLoadMoreModule().loadMoreEnd(true);
        } else {
            // Later pages are appended and page 0 replaces the list.
            if (viewModel.isLoadMore()) {
                bookAdapter.addData(books);
            } else {
                bookAdapter.setNewData(books);
            }
            bookAdapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    private void setChildList(List<BookMeta> children) {
        childAdapter.setNewData(children);
    }

    private void setParentList(List<CategoryGroup> parents) {
        // A null or empty list leaves the groups already shown; initData posts null when the
        // channel has no groups.
        if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(parents)) {
            parentAdapter.setNewData(parents);
        }
    }

    private void initViews() {
        parentAdapter = new CategoryChannelParentAdapter();
        childAdapter = new CategoryChannelChildAdapter();
        bookAdapter = new CategoryChannelBookAdapter();

        rvParent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvChild.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvBook.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvParent.setHasFixedSize(true);
        rvChild.setHasFixedSize(true);

        // Reaching the bottom calls onLoadMore, which makes the view model advance one page.
        bookAdapter.getLoadMoreModule().setEnableLoadMore(true);
        bookAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);

        rvParent.setAdapter(parentAdapter);
        rvChild.setAdapter(childAdapter);
        rvBook.setAdapter(bookAdapter);

        parentAdapter.setOnItemClickListener((adapter, view, position) -> onParentItemClick(adapter, view, position));
        childAdapter.setOnItemClickListener((adapter, view, position) -> onChildItemClick(adapter, view, position));
        bookAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The position indexes bookAdapter's own data, so the cast matches its BookItem type.
            BookItem bookItem = (BookItem) adapter.getData().get(position);
            EventBus.getDefault().post(new BookItemClickEvent(bookItem));
        });
    }

    private void onChildItemClick(BaseQuickAdapter adapter, View view, int position) {
        viewModel.selectChild(position);
        // selectChild flips selected flags in place on the objects this adapter already holds and
        // posts no new child list, so a full redraw is needed to show the change.
        adapter.notifyDataSetChanged();
    }

    private void onParentItemClick(BaseQuickAdapter adapter, View view, int position) {
        viewModel.selectParent(position);
        // Redraws the groups whose flags selectParent changed in place; the new child tags arrive
        // separately through the child LiveData.
        adapter.notifyDataSetChanged();
    }

    private void onLoadMore() {
        viewModel.loadMore();
    }
}
