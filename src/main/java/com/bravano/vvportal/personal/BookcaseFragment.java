/*
 * Shows the user's shelf records in a list backed by NoteMarkViewModel. onCreateView binds the
 * views, builds the adapter, then observes the view model's records and asks it to load them. A
 * tap on a row opens a book through a BookClickEvent, or a series through the host activity. A
 * child-view click deletes a record from both the view model and the adapter. A
 * CollectionChangeEvent reloads the records, and the clear button empties both the store and the
 * list. EventBus registration and the view bindings last from onCreateView to onDestroyView.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.event.ChildReturnEvent;
import com.bravano.vvportal.event.CollectionChangeEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.personal.viewmodel.NoteMarkViewModel;
import com.bravano.vvportal.qr.ItemTypes;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookcaseFragment extends BaseFragment2 {

    @BindView(R.id.pft_bookcase)
    PopupFragmentTitle pft;

    @BindView(R.id.rv_bookcase)
    RecyclerView rv;

    private Unbinder unbinder;

    private BookcaseAdapter bookAdapter;

    private NoteMarkViewModel viewModel;

    /**
     * Deletes the record in the view model before removing the row, because getItem must read the
     * row while it is still at that position.
     */
    private void removeItem(BaseQuickAdapter ada, View view, int position) {
        viewModel.deleteRecord(bookAdapter.getItem(position));
        bookAdapter.remove(position);
    }

    private void openItem(BaseQuickAdapter ada, View view, int position) {
        ShelfItem item = bookAdapter.getItem(position);
        // ItemTypes decides whether content holds a BookItem; any other item is cast to Series, so
        // a mismatched content type throws ClassCastException.
        if (ItemTypes.isShelfFlagOne(item)) {
            BookItem book = (BookItem) item.content;
            EventBus.getDefault().post(new BookClickEvent(book));
        } else {
            Series series = (Series) item.content;
            FragmentActivity activity = getActivity();
            if (activity instanceof HostActivity2) {
                // Under a HostActivity2 this page stays open; under the main host it is closed
                // before the series detail opens. Other hosts do nothing.
                ((HostActivity2) activity).openSeries(series.id, series.getIdentifier());
            } else if (activity instanceof HostActivity) {
                // closed as its back arrow closes it, so the Me page's button opens it again
                EventBus.getDefault().post(new ChildReturnEvent());
                ((HostActivity) activity).openSeriesDetail(series.id, series.getIdentifier(), series.companyId, series.companyIdentifier, series.name);
            }
        }
    }

    public static BookcaseFragment newInstance() {
        Bundle args = new Bundle();
        BookcaseFragment fragment = new BookcaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showBooks(List<ShelfItem> shelfItems) {
        // Replaces every row; each change to the view model's records reaches here through the
        // LiveData observer.
        bookAdapter.setNewData(shelfItems);
    }

    private void initViews() {
        pft.setTitle(R.string.my_book_case2);
        // The return button posts ChildReturnEvent rather than closing this fragment itself.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new ChildReturnEvent()));

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        bookAdapter = new BookcaseAdapter();
        rv.setAdapter(bookAdapter);

        // Child-view clicks delete an item, while whole-row clicks open it.
        bookAdapter.setOnItemChildClickListener(this::removeItem);
        bookAdapter.setOnItemClickListener(this::openItem);
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollChange(CollectionChangeEvent event) {
        // Only asks for a reload; the records observer then redraws the list.
        viewModel.loadRecords();
    }

    @OnClick(R.id.btn_clear_bookcase)
    void onClearClick() {
        viewModel.clearAllRecords();
        // Null empties the adapter at once instead of waiting for the records observer.
        bookAdapter.setNewData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_bookcase, container, false);

        unbinder = ButterKnife.bind(this, layout);

        // consume touches so they do not reach the views underneath
        layout.setOnTouchListener((v, event) -> true);

        initViews();

        // ViewModelProvider(this) scopes the view model to the fragment, and the observer uses the
        // view lifecycle, so observation stops when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(NoteMarkViewModel.class);
        viewModel.getRecords().observe(getViewLifecycleOwner(), this::showBooks);
        viewModel.loadRecords();

        // Registering last ensures onCollChange never runs before viewModel is set.
        EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with registration in onCreateView, because EventBus throws if a
        // recreated view registers the same subscriber twice.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
