/*
 * A ConstraintLayout that inflates the card-style course detail layout and fills it from a
 * BookDetail: title bars, cover, prices, sale or study count, up to three custom field lines,
 * reading progress, bottom buttons and a tabbed ViewPager. bindData is the entry point and calls
 * updateLayout, updatePriceAndInfo and setupTabs in that order. Clicks, page changes and progress
 * loading go to a CourseDetailUIModelCallback set through setCallback. The click handlers skip a
 * null callback, but setupTabs and updateRecordProgress call it without a check, so it must be set
 * before bindData. bookDetailBtnModel values 0, 1 and 2 choose the buy button's text and color,
 * and 0 also changes the price and count display.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.TabLayoutHelper;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.util.BookTitleFormatter;
import com.blankj.utilcode.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.touchv.aGM4nb2.R;

public class CourseDetailUIModelCard extends ConstraintLayout implements CourseDetailUIModel {

    private View vipButton;
    private TextView custom3Text;
    private View favButton;

    private SuperTitleBar titleBar;
    private StickyHeaderLayout stickyHeader;
    private SuperTitleBar titleBgBar;

    private TextView leftButton;
    private TextView rightButton;

    private NetworkImageView coverImage;

    private TextView bookNameText;
    private TextView saleCountText;
    private TextView custom1Text;
    private TextView custom2Text;
    private TextView custom4Text;
    private TextView oriPriceText;
    private TextView curPriceText;

    private TextView recordProgressText;
    private RoundRectProgressBar recordProgressBar;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private View bottomView;
    private Guideline guideline;

    /**
     * Stays null until setCallback is called; only the four click handlers guard against null.
     */
    private CourseDetailUIModelCallback callback;

    public CourseDetailUIModelCard(Context context) {
        super(context);
        init(context);
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.stb_course_detail);

        stickyHeader = root.findViewById(R.id.ns_layout_course_detail);

        titleBgBar = root.findViewById(R.id.view_course_detail_title_bg);

        leftButton = root.findViewById(R.id.btn_course_detail_left);
        rightButton = root.findViewById(R.id.btn_course_detail_right);

        coverImage = root.findViewById(R.id.iv_course_detail_cover);
        bookNameText = root.findViewById(R.id.tv_course_detail_book_name);
        saleCountText = root.findViewById(R.id.tv_course_detail_custom_sale_count);

        recordProgressText = root.findViewById(R.id.tv_book_detail_record_pro);
        recordProgressBar = root.findViewById(R.id.rrpb_book_detail_record_pro);

        favButton = root.findViewById(R.id.btn_course_detail_fav);
        custom1Text = root.findViewById(R.id.tv_course_detail_custom_1);
        custom2Text = root.findViewById(R.id.tv_course_detail_custom_2);
        custom3Text = root.findViewById(R.id.tv_course_detail_custom_3);
        custom4Text = root.findViewById(R.id.tv_course_detail_custom_4);
        oriPriceText = root.findViewById(R.id.tv_course_detail_ori_price);
        curPriceText = root.findViewById(R.id.tv_course_detail_cur_price);

        tabLayout = root.findViewById(R.id.stl_course_detail);
        viewPager = root.findViewById(R.id.pager_course_detail);

        vipButton = root.findViewById(R.id.btn_course_detail_vip);
        bottomView = root.findViewById(R.id.bot_view_course_detail);
        guideline = root.findViewById(R.id.guide_course_detail_btn);

        // Each button forwards to a private handler, which passes the click to the callback if one
        // is set.
        vipButton.setOnClickListener(v -> onVipClick(v));
        favButton.setOnClickListener(v -> onFavClick(v));

        leftButton.setOnClickListener(v -> onLeftClick(v));
        rightButton.setOnClickListener(v -> onRightClick(v));
    }

    private void init(Context context) {
        // Inflating with this view as the parent attaches the template's children to this card, so
        // root is the card itself.
        View root = View.inflate(context, R.layout.layout_course_detail_type_card_template, this);
        initViews(root);
    }

    private void onVipClick(View view) {
        if (callback != null) callback.onVipClick();
    }

    private void onFavClick(View view) {
        if (callback != null) callback.onFavClick();
    }

    private void onLeftClick(View view) {
        if (callback != null) callback.onLeftBtnClick();
    }

    private void onRightClick(View view) {
        if (callback != null) callback.onRightBtnClick();
    }

    private void resetHeaderScroll() {
        stickyHeader.resetScroll();
    }

    /**
     * Chooses between the added and not-added text and color, both formatted with the
     * application's shelf name; the background is the same in both states.
     */
    private void updateBookshelfButton(BookDetail bookDetail, int bookDetailBtnModel) {
        if (bookDetail.isInBookshelf()) {
            BookTitleFormatter.setText(leftButton, StringUtils.getString(R.string.sts_11025, BaseApplication.instance.shelfName));
            leftButton.setTextColor(getResources().getColor(R.color.book_detail_has_add_bookshelf_text));
        } else {
            BookTitleFormatter.setText(leftButton, StringUtils.getString(R.string.s1001, BaseApplication.instance.shelfName));
            leftButton.setTextColor(getResources().getColor(R.color.book_detail_add_bookshelf_text));
        }
        leftButton.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_left);
    }

    private void updateBuyButton(BookDetail bookDetail, int bookDetailBtnModel) {

        // Both views are hidden first so each call starts from the same state; a model outside 0
        // to 2 leaves the right button's earlier text and background in place.
        vipButton.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

        switch (bookDetailBtnModel) {
            case 0:
                BookTitleFormatter.setTextRes(rightButton, R.string.study_now);
                rightButton.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_blue);
                break;
            case 1:
                BookTitleFormatter.setTextRes(rightButton, R.string.sts_12006);
                rightButton.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_blue);
                break;
            case 2:
                BookTitleFormatter.setTextRes(rightButton, R.string.sts_12058);
                rightButton.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_orange_course);
                break;
            default:
                break;
        }

        // The VIP button and bottom view show only for a VIP book when the current user is not
        // active.
        if (bookDetail.book.isVipBook() && !BaseApplication.instance.getCurrentUser().isActive()) {
            vipButton.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    private void updatePriceAndInfo(BookDetail bookDetail, int bookDetailBtnModel, BuyInfo buyInfo) {
        // Prices are hidden for free books, and also when the model is 0 and chargeType is 3.
        if (bookDetail.book.isFree() || (bookDetailBtnModel == 0 && bookDetail.book.chargeType == 3)) {
            oriPriceText.setVisibility(View.GONE);
            curPriceText.setVisibility(View.GONE);
        } else {
            oriPriceText.setVisibility(View.VISIBLE);
            curPriceText.setVisibility(View.VISIBLE);
            BookPageHelper.setPriceViews(bookDetail.book, oriPriceText, curPriceText, buyInfo);
        }

        BookTitleFormatter.setText(bookNameText, bookDetail.book.name);

        // Model 0 shows the study count; every other model shows the sale count.
        if (bookDetailBtnModel == 0) {
            BookTitleFormatter.setText(saleCountText, StringUtils.getString(R.string.sts_11001_2, bookDetail.studyCount));
        } else {
            BookTitleFormatter.setText(saleCountText, StringUtils.getString(R.string.sts_11001, bookDetail.saleCount));
        }

        BookTitleFormatter.setText(custom1Text, bookDetail.book.description);

        // The favourite button needs both a logged-in user and the collect right.
        if (bookDetail.userInfo.isLoggedIn() && bookDetail.userInfo.rights.canCollect()) {
            favButton.setVisibility(View.VISIBLE);
        } else {
            favButton.setVisibility(View.GONE);
        }

        //更新进度
        updateRecordProgress(bookDetail, false);
        // Runs after the text fields are filled; it edits bookDetail.customFields itself.
        setCustomFields(bookDetail);
    }

    private void setCustomFields(BookDetail bookDetail) {
        int listSize = 0;
        // Entries with an empty value are removed from the caller's list in place, so the loop
        // below only sees filled fields.
        if (CollectionUtils.isNotEmpty(bookDetail.customFields)) {
            Iterator<CustomField> iterator = bookDetail.customFields.iterator();
            while (iterator.hasNext()) {
                CustomField next = iterator.next();
                if (TextUtils.isEmpty(next.value)) {
                    iterator.remove();
                }
            }
            listSize = bookDetail.customFields.size();
        }
        //隐藏custom2 3 4
        custom2Text.setVisibility(View.GONE);
        custom3Text.setVisibility(View.GONE);
        custom4Text.setVisibility(View.GONE);
        // Fields fill custom2, custom3 and custom4 in list order, and the loop stops after
        // custom4. For example, A="x", B="", C="y", D="z", E="w" becomes A, C, D, E after the
        // removal above; A, C and D are shown and E is not.
        for (int customIndex = 0; customIndex < listSize; customIndex++) {
            CustomField customField = bookDetail.customFields.get(customIndex);
            String customInfo;
            if (TextUtils.isEmpty(customField.value)) {
                // The title and value are joined with a full-width colon.
                customInfo = customField.title + "：";
            } else {
                customInfo = customField.title + "：" + customField.value;
            }

            TextView customTextView = null;
            if (customIndex == 0) {
                customTextView = custom2Text;
            } else if (customIndex == 1) {
                customTextView = custom3Text;
            } else if (customIndex == 2) {
                customTextView = custom4Text;
            }
            if (customTextView != null) {
                BookTitleFormatter.setText(customTextView, customInfo);
                customTextView.setVisibility(View.VISIBLE);
                if (customTextView == custom4Text) {
                    break;
                }
            }
        }
    }

    @Override
    public void onOptionChanged(BookMatch match) {
    }

    @Override
    public void updateLayout(BookDetail bookDetail, int bookDetailBtnModel) {
        // Wide screens show the bookshelf button with the guideline at half width; narrow screens
        // set the guideline to zero.
        boolean inWide = ScreenHelper.isPad();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rightButton.getLayoutParams();
        if (inWide) {
            // The bookshelf button text is refreshed only on wide screens.
            updateBookshelfButton(bookDetail, bookDetailBtnModel);
            guideline.setGuidelinePercent(0.5f);
            // dp2px is given 5 or 10 as a margin; left as is.
            params.setMarginStart(SizeUtils.dp2px(5));
        } else {
            // The start margin is 10dp on narrow screens and 5dp on wide ones.
            params.setMarginStart(SizeUtils.dp2px(10));
            guideline.setGuidelinePercent(0f);
            // the buy button starts after Join VIP and the favourite button, which stand at the start
            params.startToEnd = R.id.btn_course_detail_fav;
        }

        updateBuyButton(bookDetail, bookDetailBtnModel);
        // Changes to params take effect only once they are set back on the button here.
        rightButton.setLayoutParams(params);
    }

    @Override
    public void bindData(BookDetail bookDetail, int bookDetailBtnModel, BuyInfo buyInfo) {
        // A book with a custom title bar styles the two bars differently; the true flag goes only
        // to the foreground bar.
        if (bookDetail.book.hasCustomTitleBar()) {
            titleBgBar.applyCustomStyle(false);
            titleBar.applyCustomStyle(true);
        } else {
            titleBgBar.applyDefaultStyle();
            titleBar.applyDefaultStyle();
        }

        // The title background always takes the application theme color, whatever style was
        // applied above.
        titleBgBar.setBackgroundColor(BaseApplication.instance.themeInfo.color);

        //封面
        String normalPath = ImageLoader2.getCoverUrl(bookDetail.book);
        ImageLoader2.loadCover(coverImage, normalPath, bookDetail.book.type);

        // Layout and buttons come before prices and tabs; the tabs read the callback, so it has to
        // be set by now.
        updateLayout(bookDetail, bookDetailBtnModel);

        //当前价格
        updatePriceAndInfo(bookDetail, bookDetailBtnModel, buyInfo);

        // true always rebuilds the adapter and tabs from this BookDetail.
        setupTabs(bookDetail, true);

        titleBgBar.setTitle(bookDetail.book.name);
    }

    @Override
    public void setupTabs(BookDetail bookDetail, boolean updateData) {
        // With false, the method does nothing.
        if (updateData) {
            List<String[]> tabList = new ArrayList<>();
            boolean showPage = false;
            // Valid tabs keep the order first, second, third, fourth; invalid ones are skipped.
            if (bookDetail.isValidTab(bookDetail.firstTab)) {
                tabList.add(bookDetail.firstTab);
            }
            if (bookDetail.isValidTab(bookDetail.secondTab)) {
                tabList.add(bookDetail.secondTab);
            }
            if (bookDetail.isValidTab(bookDetail.thirdTab)) {
                tabList.add(bookDetail.thirdTab);
            }
            if (bookDetail.isValidTab(bookDetail.fourthTab)) {
                tabList.add(bookDetail.fourthTab);
            }

            // With no valid tabs, the intro becomes the only content tab and showPage stays false;
            // if the intro is also empty, only the discussion tab can remain, or none at all.
            if (tabList.isEmpty()) {
                if (!TextUtils.isEmpty(bookDetail.intro)) {
                    tabList.add(new String[]{StringUtils.getString(R.string.s0069), bookDetail.intro});
                }
                showPage = false;
            } else {
                showPage = true;
            }

            //评论
            if (bookDetail.hasDiscuss()) {
                // The discussion tab is always last, and its content slot is null.
                tabList.add(new String[]{StringUtils.getString(R.string.discuss), null});
            }

            String title = StringUtils.getString(R.string.s0032);

            // A new adapter is built on every rebuild, using the callback's fragment manager and
            // pager callback.
            CourseDetailPagerAdapter adapter = new CourseDetailPagerAdapter(callback.getPagerFragmentManager(), tabList, title, showPage, bookDetail, callback.getPagerCallback());

            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Forwards the newly selected index to the callback.
                    callback.onPageSelected(position);
                }
            });

            // Tab widths are set from the final tab count before the tab layout is bound to the
            // pager.
            TabLayoutHelper.setTabWidth(tabList.size(), tabLayout);
            tabLayout.setViewPager(viewPager);
            // Jumps without animation to the page the callback reports, so a rebuild keeps the
            // current page.
            viewPager.setCurrentItem(callback.getCurrentPage(), false);
        }
    }

    @Override
    public void updateRecordProgress(BookDetail bookDetail, boolean fromDatabase) {
        // Returns quietly if the layout lacks either progress view.
        if (recordProgressText == null || recordProgressBar == null) return;
        if (bookDetail.book.recordProgress <= 0.0) {
            recordProgressText.setVisibility(GONE);
            recordProgressBar.setVisibility(GONE);

            // Only a call with fromDatabase false asks the callback to load progress, so a
            // database result of zero does not start another load.
            if (!fromDatabase) {
                callback.loadRecordProgress(bookDetail);
            }
        } else {
            recordProgressText.setVisibility(VISIBLE);
            recordProgressBar.setVisibility(VISIBLE);
            //设置进度
            ReadingRecordUtils.showProgress(bookDetail.book.recordProgress, recordProgressText);
            // The stored progress is multiplied by 100 for the bar, so 0.35 becomes 35.0.
            recordProgressBar.setProgress((float) (bookDetail.book.recordProgress * 100.00));
        }
    }

    @Override
    public void refreshHeader() {
        // Posting queues the reset on the view's message queue instead of running it in the
        // current call.
        stickyHeader.post(() -> resetHeaderScroll());
    }

    @Override
    public StickyHeaderLayout getStickyHeader() {
        return stickyHeader;
    }

    @Override
    public SuperTitleBar[] getTitleBars() {
        // Returns a new array on each call, with the foreground bar first and the background bar
        // second.
        return new SuperTitleBar[]{titleBar, titleBgBar};
    }

    @Override
    public View getTitleBgView() {
        return titleBgBar;
    }


    @Override
    public void setCallback(CourseDetailUIModelCallback callback) {
        this.callback = callback;
    }
}
