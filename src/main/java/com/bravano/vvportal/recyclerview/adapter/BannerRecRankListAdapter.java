/*
 * Renders each Series of a ranking channel as one card. A card has a background image looked up by
 * its position and up to three book slots, each with a cover, title and author. setData must run
 * before any binding, because convert reads the stored channel for the corner radius, site
 * identifiers and background names. Each slot's button carries its BookItem as a view tag and is
 * registered as a child-click view, so a child-click handler on the adapter can tell which book
 * was tapped.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.view.ViewGroup;

import cn.touchv.app.R;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ruffian.library.widget.RImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.util.BookTitleFormatter;

public class BannerRecRankListAdapter extends BaseQuickAdapter<Series, BaseViewHolder> {

    /**
     * Set by setData; supplies the card corner radius, companyId, siteCode and one background
     * image name per series position.
     */
    private CategoryChannel rankInfo;

    public BannerRecRankListAdapter() {
        super(R.layout.layout_banner_rec_rank_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Series item) {
        int pos = helper.getAdapterPosition();
        // A value of -1 means the holder has no adapter position, so binding is skipped.
        if (pos == -1) {
            return;
        }

        RImageView bg = helper.getView(R.id.iv_bg_rank_list);
        bg.setCorner(rankInfo.imageCorner);
        // The background name is read by adapter position, so bgImageNames needs an entry for
        // every series. A missing entry or a failed load is logged, and the card keeps no new
        // background.
        try {
            ImageLoader2.loadImage(bg,
                    bg,
                    ImageLoader2.getSeriesBgUrl(rankInfo.companyId,
                            rankInfo.siteCode,
                            item.id,
                            rankInfo.bgImageNames.get(pos)));
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        int size = item.books.size();
        // At most three slots exist in the layout, so extra books are not shown. For 5 books the
        // count is 3, and 0 books hide all three.
        int coverCount = Math.min(3, size);

        // setVisible(false) makes a group invisible but keeps its space, while setGone(true)
        // removes the button from layout. Unused slots therefore keep their place, but their
        // buttons cannot be tapped.
        if (coverCount == 1) {
            helper.setVisible(R.id.group_rank_list_1, true);
            helper.setVisible(R.id.group_rank_list_2, false);
            helper.setVisible(R.id.group_rank_list_3, false);

            helper.setGone(R.id.btn_rank_list_1, false);
            helper.setGone(R.id.btn_rank_list_2, true);
            helper.setGone(R.id.btn_rank_list_3, true);
        } else if (coverCount == 2) {
            helper.setVisible(R.id.group_rank_list_1, true);
            helper.setVisible(R.id.group_rank_list_2, true);
            helper.setVisible(R.id.group_rank_list_3, false);

            helper.setGone(R.id.btn_rank_list_1, false);
            helper.setGone(R.id.btn_rank_list_2, false);
            helper.setGone(R.id.btn_rank_list_3, true);
        } else if (coverCount == 3) {
            helper.setVisible(R.id.group_rank_list_1, true);
            helper.setVisible(R.id.group_rank_list_2, true);
            helper.setVisible(R.id.group_rank_list_3, true);

            helper.setGone(R.id.btn_rank_list_1, false);
            helper.setGone(R.id.btn_rank_list_2, false);
            helper.setGone(R.id.btn_rank_list_3, false);
        } else {
            // Reached only when there are zero books, since coverCount never exceeds 3; every slot
            // and button is hidden.
            helper.setVisible(R.id.group_rank_list_1, false);
            helper.setVisible(R.id.group_rank_list_2, false);
            helper.setVisible(R.id.group_rank_list_3, false);

            helper.setGone(R.id.btn_rank_list_1, true);
            helper.setGone(R.id.btn_rank_list_2, true);
            helper.setGone(R.id.btn_rank_list_3, true);
        }

        // Cover width is always 54dp. Height is 54dp for entries that ItemTypes.isGroupTwoEntry
        // accepts and 72dp otherwise; for example, three books where only the second is such an
        // entry give 54x72, 54x54 and 54x72.
        final int MOD_COV_ITEM_W = SizeUtils.dp2px(54);
        final int MOD_COV_ITEM_H = SizeUtils.dp2px(72);

        for (int i = 0; i < coverCount; i++) {
            BookItem bi = item.books.get(i);
            String cover = ImageLoader2.getCoverUrl(bi);
            RImageView iv;

            String name = BookTitleFormatter.getTitle(bi);
            // Both start at the width; imgH is overwritten below for every slot.
            int imgW, imgH = imgW = MOD_COV_ITEM_W;
            // Slot index i maps to the layout's first, second and third slot; the final branch
            // covers i == 2, because i stays below coverCount.
            if (i == 0) {
                iv = helper.getView(R.id.iv_cover_rank_list_1);
                helper.getView(R.id.btn_rank_list_1).setTag(bi);
                helper.setText(R.id.tv_rank_list_1_name, name);
                helper.setText(R.id.tv_rank_list_1_author, bi.author);
            } else if (i == 1) {
                iv = helper.getView(R.id.iv_cover_rank_list_2);
                helper.getView(R.id.btn_rank_list_2).setTag(bi);
                helper.setText(R.id.tv_rank_list_2_name, name);
                helper.setText(R.id.tv_rank_list_2_author, bi.author);
            } else {
                iv = helper.getView(R.id.iv_cover_rank_list_3);
                helper.getView(R.id.btn_rank_list_3).setTag(bi);
                helper.setText(R.id.tv_rank_list_3_name, name);
                helper.setText(R.id.tv_rank_list_3_author, bi.author);
            }
            if (ItemTypes.isGroupTwoEntry(bi)) {
                imgH = MOD_COV_ITEM_W;
            } else {
                imgH = MOD_COV_ITEM_H;
            }

            // The cover view's existing layout params are changed in place before its image is
            // loaded.
            ViewGroup.LayoutParams ivP = iv.getLayoutParams();
            ivP.width = imgW;
            ivP.height = imgH;
            // Cover corners come from the global app config, unlike the card corner, which comes
            // from the channel.
            iv.setCorner(BaseApplication.instance.appConfig.coverCorner);
            ImageLoader2.loadImage(iv, iv, cover);
        }
    }

    /**
     * rankInfo is assigned before setNewData, so binds triggered by the refresh read this
     * channel's settings.
     */
    public void setData(CategoryChannel channel) {
        rankInfo = channel;
        setNewData(channel.seriesList);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Registers the three slot buttons before super creates the holder, so the base adapter
        // wires child-click handling for them on each new holder.
        addChildClickViewIds(R.id.btn_rank_list_1, R.id.btn_rank_list_2, R.id.btn_rank_list_3);
        return super.onCreateViewHolder(parent, viewType);
    }
}
