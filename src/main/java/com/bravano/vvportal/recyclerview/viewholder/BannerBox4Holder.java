/*
 * Fills a channel card with rows of two banner images, one banner per series in the channel.
 * bindChannel styles the root view and title bar and sets the card's corner, shadow and elevation.
 * It then clears the container and inflates one row per pair of series, and bindBoxItem fills each
 * row. Each banner image carries its Series as a tag. onClick reads that tag and posts a
 * BannerItemClickEvent with the series, the position fixed at construction and the channel saved
 * by the latest bindChannel.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.SizeUtils;
import com.ruffian.library.widget.RConstraintLayout;
import com.ruffian.library.widget.RImageView;
import com.ruffian.library.widget.helper.RBaseHelper;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.event.BannerItemClickEvent;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;

import org.greenrobot.eventbus.EventBus;

public class BannerBox4Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.card_layout_box_4)
    RConstraintLayout cardLayout;
    @BindView(R.id.ctb_banner_box_4)
    ChannelTitleBar ctb;
    @BindView(R.id.container_box_4)
    ViewGroup container;
    private final View rootView;
    private CategoryChannel channel;
    /**
     * Set once in the constructor and sent with every click event; the position argument of
     * bindChannel does not change it.
     */
    private final int position;

    public BannerBox4Holder(View itemView, int position) {
        super(itemView);
        rootView = itemView;
        this.position = position;
        ButterKnife.bind(this, itemView);
    }

    // Each row shows two banners; the right one is hidden when the count is odd.
    private void bindBoxItem(CategoryChannel channel, int num, int row, View rowView) {
        // Row i covers series indexes 2i and 2i+1; for example, row 1 uses indexes 2 and 3.
        int posLeft = row * 2;
        int posRight = posLeft + 1;
        Series leftItem = channel.seriesList.get(posLeft);
        // bannerImages is read at the same index as seriesList, so it must have at least num
        // entries or get throws.
        String artLeft = channel.bannerImages.get(posLeft);
        String urlLeft = ImageLoader2.getBannerUrl(channel.companyId, channel.siteCode, leftItem.identifier, artLeft);

        // With num 5, the last row is 2: posLeft is 4 and posRight 5 is not less than 5, so all
        // three right-hand values become null.
        Series rightItem = posRight >= num ? null : channel.seriesList.get(posRight);
        String artRight = posRight >= num ? null : channel.bannerImages.get(posRight);
        String urlRight = posRight >= num ? null : ImageLoader2.getBannerUrl(channel.companyId, channel.siteCode, rightItem.identifier, artRight);

        RImageView ivLeft = rowView.findViewById(R.id.iv_banner_box_4_1);
        RImageView ivRight = rowView.findViewById(R.id.iv_banner_box_4_2);

        // The listener and the Series tag let onClick recover which banner was tapped without
        // keeping an index.
        ivLeft.setOnClickListener(this);
        ivLeft.setCorner(channel.imageCorner);
        ivLeft.setTag(leftItem);
        ImageLoader2.loadImage(ivLeft, ivLeft, urlLeft);
        if (rightItem != null) {
            ivRight.setOnClickListener(this);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setCorner(channel.imageCorner);
            ivRight.setTag(rightItem);
            ImageLoader2.loadImage(ivRight, ivRight, urlRight);
        } else {
            // INVISIBLE, unlike GONE, keeps the right slot's space in the row, and the listener
            // and tag left by an earlier bind are no longer reachable.
            ivRight.setVisibility(View.INVISIBLE);
        }
    }


    public void bindChannel(final int position, CategoryChannel channel) {
        this.channel = channel;
        rootView.setBackgroundColor(channel.bgColor);

        ctb.setStyle(true);

        BookPageHelper.setChannelTitle(channel.title, channel.id, channel.titleStyle, ctb, false);
        BookPageHelper.applyChannelLayout(rootView, channel);

        RBaseHelper<?> helper = cardLayout.getHelper();
        helper.setCornerRadius(BaseApplication.instance.appConfig.cardCorner);
        helper.setShadowRadius(BaseApplication.instance.appConfig.cardShadow);
        // setElevation exists only from API 21, so older devices get just the helper's corner and
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardLayout.setElevation(SizeUtils.dp2px(6));
        }
        // Holders are recycled, so rows from the previous channel must go before new ones are
        // added, or they would pile up.
        container.removeAllViews();

        int num = channel.seriesList.size();
        // Rounds num/2 up: 5 series give 2 + 1 = 3 rows, 4 give 2, and 0 give none, so bindBoxItem
        // is never called for an empty list.
        int row = num / 2 + (num % 2 == 0 ? 0 : 1);
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);
        for (int i = 0; i < row; i++) {
            // Inflating with the container but without attaching gives the row the container's
            // layout params; addView below attaches it.
            View rowView = inflater.inflate(R.layout.layout_banner_box_4_item, container, false);
            bindBoxItem(channel, num, i, rowView);
            container.addView(rowView);
        }
    }


    @Override
    public void onClick(View v) {
        // The tag is always the Series set in bindBoxItem, because only the banner images get this
        // listener.
        Series item = (Series) v.getTag();
        EventBus.getDefault().post(new BannerItemClickEvent(item, position, channel));
    }
}
