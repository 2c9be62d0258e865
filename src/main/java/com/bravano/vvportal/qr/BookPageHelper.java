package com.bravano.vvportal.qr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.SizeUtils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.util.ConfigUtil;

/** Shared helpers of the book, shelf and personal pages. */
public class BookPageHelper {

    /** The picture shown for a user without an avatar, and while an avatar loads. */
    /**
     * How a course's lessons are locked: 0 none (a free or a bought course), 1 only the lessons up
     * to the course's unlockedIndex are open.
     */
    public static int getLockType(BookItem course, int chargeType, boolean purchased) {
        // Only an unpurchased course with a chargeType other than 0 gets 1.
        if (chargeType == 0 || purchased) {
            return 0;
        }
        return 1;
    }

    /**
     * A book's price on its detail page: the current price (the matched offer's, else the book's),
     * and the original price struck through when it is higher.
     */
    public static void setPriceViews(BookItem book, TextView oriPriceText, TextView curPriceText, BuyInfo buyInfo) {
        // The offer's price counts only when buyInfo is present and valid; otherwise the book's
        // price is shown.
        double price = buyInfo != null && buyInfo.isValid() ? buyInfo.price : book.price;
        curPriceText.setText(BaseApplication.instance.getString(R.string.rmb_with_price_2, price));
        // Equal prices hide the original, so no struck-through duplicate appears.
        if (book.originalPrice > price) {
            oriPriceText.setText(BaseApplication.instance.getString(R.string.rmb_with_price_2, book.originalPrice));
            // OR keeps the view's existing paint flags while adding the strike.
            oriPriceText.setPaintFlags(oriPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            oriPriceText.setVisibility(View.GONE);
        }
    }

    public static int getDefaultAvatarRes() {
        return R.mipmap.ic_default_avatar;
    }

    /**
     * The shelf grid's cell metrics in px: {cell width, cell height, columns, screen width, gap
     * width, gap height}. Columns as the shelf lays them out: 3 on a phone, 4 on a pad, 6 on a
     * pad in landscape; covers are 3:4.
     */
    public static int[] getMetrics() {
        // The pad landscape check runs only on a pad; a phone always gets 3 columns.
        int columns = ScreenHelper.isPad() ? (ScreenHelper.isLandscape() ? 6 : 4) : 3;
        int screenWidth = ScreenHelper.getScreenWidth();
        int gap = SizeUtils.dp2px(12);
        // Columns+1 gaps span both edges, and division floors; e.g. 1080 px, gap 36 px (12 dp at
        // density 3), 3 columns: (1080 - 144) / 3 = 312.
        int cellWidth = (screenWidth - gap * (columns + 1)) / columns;
        // Multiplying before dividing keeps the 3:4 ratio in integer math: 312 * 4 / 3 = 416. The
        // gap serves as both gap width and gap height.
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
        // channel.padding is in dp; the same px value goes on all four sides.
        int padding = SizeUtils.dp2px(channel.padding);
        root.setPadding(padding, padding, padding, padding);
    }

    /** A book card's type mark: shown when the item carries a flag (itemFlag not 0). */
    public static void setTypeFlag(ImageView flag, int itemFlag, int type) {
        // A card without the flag view is left alone.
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
        // Authorized (free or bought) gives the whole book, whatever the trial setting.
        if (ConfigUtil.isAuthorized(chargeType, chargeState)) {
            return 0;
        }
        return book.supportsTrial() ? 1 : 2;
    }

    /** The pages the user may open for that offer: all of them, the trial pages, or none. */
    public static int getPageCount(int page, BookItem book) {
        // Any page value other than 0 or 1 gives 0 pages.
        return page == 0 ? book.pageCount : page == 1 ? book.minTrialPage : 0;
    }

    /** A grid of book cells with the shelf's column count (3 on a phone, 4 or 6 on a pad). */
    public static GridLayoutManager createGridLayoutManager(Context context) {
        // Index 2 of getMetrics is the column count, so the grid matches the cell widths computed
        // there.
        return new GridLayoutManager(context, getMetrics()[2]);
    }

    /** The page a shared book opens: under the app's share address, by company and book. */
    public static String getBookUrl(BookItem book) {
        // "/" is added here, so shareUrl is expected without a trailing slash.
        return BaseApplication.instance.appInfo.shareUrl + "/" + book.companyIdentifier + "/" + book.identifier;
    }

    /** The page a shared series opens: under the app's share address, by company and series. */
    public static String getSeriesUrl(Series series) {
        return BaseApplication.instance.appInfo.shareUrl + "/" + series.companyIdentifier + "/" + series.identifier;
    }
    /**
     * What a tap on a shelf book does: 2 opens it (free, or bought: ConfigUtil.isAuthorized),
     * anything else opens its detail page, where it can be bought.
     */
    public static int getOpenStatus(BookItem book) {
        // Only 2 or 0 comes back from here.
        return ConfigUtil.isAuthorized(book.getChargeType(), book.chargeState) ? 2 : 0;
    }

    /**
     * A shelved series' {state, progress} after its book bookId took the download state given:
     * downloading (1) while one of its books downloads, done (4) when all are, else the series'
     * current state; progress is the share of its books done, in percent. null without books.
     */
    public static int[] computeSeriesState(Series series, int bookId, int state, int current) {
        // A null or empty book list returns null; this also keeps total above 0 for the division
        // below.
        if (series.books == null || series.books.isEmpty()) return null;
        int done = 0;
        boolean active = false;
        for (BookItem book : series.books) {
            // The book's state is changed in place before counting, so the new state is counted.
            if (book.id == bookId) book.state = state;
            if (book.state == 4) done++;
            // Only 4 counts as done and 1 as downloading; other states count toward neither.
            if (book.state == 1) active = true;
        }
        int total = series.books.size();
        // Downloading wins over done. Example: 3 books, 2 done, none downloading, current 2: {2,
        // 200 / 3 = 66}.
        return new int[]{active ? 1 : done == total ? 4 : current, done * 100 / total};
    }
}
