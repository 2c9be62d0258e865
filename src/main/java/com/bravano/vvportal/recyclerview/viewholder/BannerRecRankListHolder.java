/*
 * Shows a channel's books in a horizontal list under a styled title bar. The constructor sets up
 * the list once: layout manager, animator, spacing and a BannerRecRankListAdapter, whose child
 * clicks post a BookClickEvent. bindChannel only restyles the row and gives the channel to the
 * same adapter.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.SizeUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.animator.RecyclerItemAnimator;
import com.bravano.vvportal.recycler.SpaceItemDecoration;
import com.bravano.vvportal.recyclerview.adapter.BannerRecRankListAdapter;

import org.greenrobot.eventbus.EventBus;

public class BannerRecRankListHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.ctb_banner_rec_rank_list)
    ChannelTitleBar ctb;
    @BindView(R.id.rv_banner_rec_rank_list)
    RecyclerView rv;
    private final View rootView;
    private final BannerRecRankListAdapter adapter;

    public BannerRecRankListHolder(View itemView) {
        super(itemView);
        // Binding must come before the setup below, which uses rv.
        ButterKnife.bind(this, itemView);
        rootView = itemView;

        rv.setHasFixedSize(true);
        // A horizontal layout that is not reversed, so items scroll sideways in order.
        rv.setLayoutManager(new LinearLayoutManager(BaseApplication.instance, RecyclerView.HORIZONTAL, false));
        rv.setItemAnimator(new RecyclerItemAnimator());
        // Converted to pixels once and passed to the decoration as the gap between items.
        int space = SizeUtils.dp2px(8);
        SpaceItemDecoration horizontalSpaceItemDecoration = new SpaceItemDecoration(BaseApplication.instance,
                0, -1, space);
        rv.addItemDecoration(horizontalSpaceItemDecoration);
        // One adapter per holder, reused across binds; only its data changes.
        adapter = new BannerRecRankListAdapter();
        adapter.setOnItemChildClickListener((quickAdapter, v, p) -> {
            // Expects the clicked child's tag to be a BookItem; any other tag would fail the cast.
            BookItem item = (BookItem) v.getTag();
            EventBus.getDefault().post(new BookClickEvent(item));
        });
        rv.setAdapter(adapter);
    }

    public void bindChannel(int position, final CategoryChannel channel) {
        rootView.setBackgroundColor(channel.bgColor);

        ctb.setStyle(true);

        BookPageHelper.setChannelTitle(channel.title, channel.id, channel.titleStyle, ctb, false);

        BookPageHelper.applyChannelLayout(rootView, channel);

        // The title bar is set with its more flag false, so this row does not show a more button.
        adapter.setData(channel);
    }
}
