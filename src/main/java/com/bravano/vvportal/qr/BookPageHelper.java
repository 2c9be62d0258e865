package com.bravano.vvportal.qr;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.SizeUtils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.broadcast.BroadcastHelper;

/** Shared helpers of the book, shelf and personal pages. */
public class BookPageHelper {

    /** The picture shown for a user without an avatar, and while an avatar loads. */
    public static int getDefaultAvatarRes() {
        return R.mipmap.ic_default_avatar;
    }

    /**
     * The shelf grid's cell metrics in px: {cell width, cell height, columns, screen width, gap
     * width, gap height}. Columns as the shelf lays them out: 3 on a phone, 4 on a pad, 6 on a
     * pad in landscape; covers are 3:4.
     */
    public static int[] getMetrics() {
        int columns = ScreenHelper.isPad() ? (ScreenHelper.isLandscape() ? 6 : 4) : 3;
        int screenWidth = ScreenHelper.getScreenWidth();
        int gap = SizeUtils.dp2px(12);
        int cellWidth = (screenWidth - gap * (columns + 1)) / columns;
        return new int[]{cellWidth, cellWidth * 4 / 3, columns, screenWidth, gap, gap};
    }

    /** A channel row's title bar: the title, with the more button only when the row holds more than it shows. */
    public static void setChannelTitle(String title, int channelId, int titleStyle, ChannelTitleBar bar, boolean more) {
        bar.setTitle(title);
        if (more) {
            bar.showMoreButton();
        } else {
            bar.hideMoreButton();
        }
    }

    /** A channel row's padding (the channel's, in dp) around its content. */
    public static void applyChannelLayout(View root, CategoryChannel channel) {
        int padding = SizeUtils.dp2px(channel.padding);
        root.setPadding(padding, padding, padding, padding);
    }

    /** A book card's type mark: shown when the item carries a flag (itemFlag not 0). */
    public static void setTypeFlag(ImageView flag, int itemFlag, int type) {
        if (flag != null) {
            flag.setVisibility(itemFlag != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The user's information changed: what they bought may differ, so the pages reload. */
    public static void notifyUserChanged(Activity activity) {
        BroadcastHelper.notifyPurchaseChanged();
    }

    /** The user logged out: the shelf and the pages show the guest's books again. */
    public static void notifyLogout(Activity activity) {
        BroadcastHelper.notifyPurchaseChanged();
        BroadcastHelper.sendDataChanged();
    }

    /**
     * What the book's detail offers the user: 0 the whole book (free or bought), 1 a trial of its
     * first pages, 2 nothing before buying.
     */
    public static int getPage(BookItem book, int chargeType, int chargeState) {
        if (com.bravano.vvportal.util.ConfigUtil.isAuthorized(chargeType, chargeState)) {
            return 0;
        }
        return book.supportsTrial() ? 1 : 2;
    }

    /** The pages the user may open for that offer: all of them, the trial pages, or none. */
    public static int getPageCount(int page, BookItem book) {
        return page == 0 ? book.pageCount : page == 1 ? book.minTrialPage : 0;
    }

    /** A grid of book cells with the shelf's column count (3 on a phone, 4 or 6 on a pad). */
    public static GridLayoutManager createGridLayoutManager(Context context) {
        return new GridLayoutManager(context, getMetrics()[2]);
    }

    /** The page a shared book opens: under the app's share address, by company and book. */
    public static String getBookUrl(BookItem book) {
        return BaseApplication.instance.appInfo.shareUrl + "/" + book.companyIdentifier + "/" + book.identifier;
    }

    /** The page a shared series opens: under the app's share address, by company and series. */
    public static String getSeriesUrl(Series series) {
        return BaseApplication.instance.appInfo.shareUrl + "/" + series.companyIdentifier + "/" + series.identifier;
    }
}
