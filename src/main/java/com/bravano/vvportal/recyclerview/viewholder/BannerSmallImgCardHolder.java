/*
 * Shows up to showCount book cards from a channel's first series inside a card-styled container.
 * bindChannel saves the channel and that series, clears old cards and calls addCards unless the
 * series' subtype passes ItemTypes.isSubtype11. addCards's result sets whether the title shows a
 * more button. Tapping a card posts a BookClickEvent. Tapping "more" calls onMoreClick, which
 * posts a BannerOpenEvent built from the saved series and channel. Both fields are written on each
 * bind and read later at click time.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.ruffian.library.widget.RConstraintLayout;
import com.ruffian.library.widget.RImageView;
import com.ruffian.library.widget.helper.RBaseHelper;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.event.BannerOpenEvent;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.util.BookTitleFormatter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class BannerSmallImgCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.ctb_banner_small_img_card)
    ChannelTitleBar ctb;
    @BindView(R.id.item_container_banner_small_img_card)
    ViewGroup containerItem;
    @BindView(R.id.card_bg_banner_small_img_card)
    RConstraintLayout cardLayout;
    private final View rootView;
    private CategoryChannel channel;
    /**
     * The first series of the bound channel, or null when the channel has none; onMoreClick reads
     * it.
     */
    private Series block;

    public BannerSmallImgCardHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        rootView = itemView;

        // Set once; the lambda reads channel and block when clicked, so it follows the latest
        // bind.
        ctb.setChannelTitleMoreClickListener(() -> onMoreClick());
    }

    // Returns true when there are more books than the allowed count.
    private boolean addCards(int allow, ArrayList<BookItem> book, ViewGroup container) {
        boolean more = false;
        int num = book.size();
        // For example, allow 3 with 5 books gives real 3 and more true. An allow of zero or less
        // adds no cards, but still returns true when books exist.
        int real = Math.min(allow, num);
        if (num > real) {
            more = true;
        }

        LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);
        // Every cover is 94dp wide; its height is 94dp when isGroupOne matches the book's type and
        // 126dp otherwise.
        int widthSquare = SizeUtils.dp2px(94);
        int heightRec = SizeUtils.dp2px(126);

        for (int i = 0; i < real; i++) {
            BookItem bookItem = book.get(i);
            View view = inflater.inflate(R.layout.layout_item_banner_small_img_card, container, false);
            // The whole card carries the book and the listener, and onClick reads that tag.
            view.setTag(bookItem);
            view.setOnClickListener(this);

            RImageView ivCover = view.findViewById(R.id.iv_cover_small_img_card);
            TextView tvName = view.findViewById(R.id.tv_name_small_img_card);
            TextView tvIntro = view.findViewById(R.id.tv_intro_small_img_card);
            TextView tvAuthor = view.findViewById(R.id.tv_author_small_img_card);

            String cover = ImageLoader2.getCoverUrl(bookItem);
            boolean isSquare = ItemTypes.isGroupOne(bookItem.type);
            // The params come from inflating against the container, so changing them here takes
            // effect when the view is added.
            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
            layoutParams.width = widthSquare;
            if (isSquare) {
                layoutParams.height = widthSquare;
            } else {
                layoutParams.height = heightRec;
            }
            ivCover.setCorner(BaseApplication.instance.appConfig.coverCorner);
            ImageLoader2.loadImage(ivCover, ivCover, cover);
            tvName.setText(BookTitleFormatter.getTitle(bookItem));
            tvIntro.setText(bookItem.intro);
            tvAuthor.setText(bookItem.author);

            container.addView(view);
        }
        return more;
    }

    private void onMoreClick() {
        // Does nothing before the first bind, for a channel with no series, or when the series
        // fails the isSubtype11 check.
        if (block == null || channel == null || ItemTypes.isSubtype11(block.subType)) {
            return;
        }
        EventBus.getDefault().post(new BannerOpenEvent(block.id, block.identifier, block.type, block.name, 0, channel.id, channel));
    }

    public void bindChannel(int position, CategoryChannel channel) {
        this.channel = channel;
        // Number of series; only the first one is used.
        int extra = channel.seriesList.size();
        boolean more = false;
        // With no series there is no block and no cards.
        block = null;
        // Old cards go before the checks, so a bind that adds no cards leaves the container empty.
        containerItem.removeAllViews();
        if (extra != 0) {
            block = channel.seriesList.get(0);
            // A block that passes isSubtype11 gets no cards and more stays false.
            if (!ItemTypes.isSubtype11(block.subType)) {
                // Cards are added only when the books collection passes CollectionUtils.isNotEmpty.
                if (CollectionUtils.isNotEmpty(block.books)) {
                    more = addCards(channel.showCount, block.books, containerItem);
                }
            }
        }
        rootView.setBackgroundColor(channel.bgColor);
        ctb.setStyle(true);
        // The more button appears only when addCards reported more books than showCount.
        BookPageHelper.setChannelTitle(channel.title, channel.id, channel.titleStyle, ctb, more);
        BookPageHelper.applyChannelLayout(rootView, channel);

        RBaseHelper<?> helper = cardLayout.getHelper();
        helper.setCornerRadius(BaseApplication.instance.appConfig.cardCorner);
        helper.setShadowRadius(BaseApplication.instance.appConfig.cardShadow);
        // Elevation needs API 21; on older devices only the helper's corner and shadow apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardLayout.setElevation(SizeUtils.dp2px(6));
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Ignores clicks whose tag is not a BookItem instead of failing on a cast.
        if (tag instanceof BookItem) {
            EventBus.getDefault().post(new BookClickEvent((BookItem) tag));
        }
    }
}
