/*
 * Binds the book rows of a category channel list that pages with load-more. For each row, convert
 * fills intro, author and the formatted title, applies the app-wide cover corner radius, then
 * sizes the cover by the item's kind before loading its image. The pixel sizes are converted from
 * dp once in the constructor and reused for every row.
 */
package com.bravano.vvportal.channel.category;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ruffian.library.widget.RImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.util.BookTitleFormatter;

public class CategoryChannelBookAdapter extends BaseQuickAdapter<BookItem, BaseViewHolder> implements LoadMoreModule {

    private int coverWideWidth;
    private int coverWideHeight;
    private int coverWidth;
    private int coverHeight;

    public CategoryChannelBookAdapter() {
        super(R.layout.layout_category_channel_book);
        // The wide box is 143×80 dp and the normal box 70×93 dp, both stored in pixels.
        coverWideWidth = SizeUtils.dp2px(143f);
        coverWideHeight = SizeUtils.dp2px(80f);
        coverWidth = SizeUtils.dp2px(70f);
        coverHeight = SizeUtils.dp2px(93f);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookItem item) {
        RImageView ivCover = helper.getView(R.id.iv_cover_cate_channel);
        TextView tvName = helper.getView(R.id.tv_cate_channel_name);

        helper.setText(R.id.tv_cate_channel_intro, item.intro);
        helper.setText(R.id.tv_cate_channel_author, item.author);

        BookTitleFormatter.setTitle(tvName, item);

        ivCover.setCorner(BaseApplication.instance.appConfig.coverCorner);

        // The wide check wins over the square one: a square item uses coverWidth for both sides
        // (70×70 dp), and any other non-wide item gets 70×93 dp.
        boolean wideCover = ItemTypes.isEntryTypeTen(item);
        boolean squareCover = ItemTypes.isGroupOne(item.type);

        ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
        // Every branch sets both width and height, so a recycled holder never keeps the size of
        // the row it showed before.
        if (!wideCover) {
            layoutParams.width = coverWidth;
            layoutParams.height = squareCover ? coverWidth : coverHeight;
        } else {
            layoutParams.width = coverWideWidth;
            layoutParams.height = coverWideHeight;
        }
        ivCover.setLayoutParams(layoutParams);
        ImageLoader2.loadCover(ivCover, ivCover, ImageLoader2.getCoverUrl(item), item.type);
    }
}
