/*
 * A course detail screen, built as a ConstraintLayout that inflates its own template and renders a
 * BookDetail. The host first sets a callback with setCallback, then calls bindData, which runs
 * setTitleBar, loads the cover, runs updateLayout, bindCourseInfo and setupTabs, and finally
 * installs the swipe callback. The callback must be set before bindData, because setupTabs and the
 * page listener call it without a null check. Taps, swipes and tab changes do no work here; they
 * are forwarded to that callback. The app bar's scroll offset drives a cross-fade between a light
 * and a dark set of title controls.
 */
package com.bravano.vvportal.course.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.qr.TabLayoutHelper;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.util.BookTitleFormatter;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailUIModelMuke extends ConstraintLayout implements CourseDetailUIModel {

    //presenter
    private CourseDetailUIModelCallback presenter;

    /**
     * Evaluated once, when the view is constructed, from the role check and the app config. Later
     * config changes are not seen, and the value decides which layout branch updateLayout and
     * updateLeftButton take.
     */
    public boolean teacherEnabled = RoleChecker.isRole3Or5() && BaseApplication.instance.appConfig.isTeachClassEnabled();
    /**
     * True only when updateLayout shows the inline left icon, which happens only when
     * teacherEnabled is false. onLeftButtonClick reads it to choose the callback.
     */
    private boolean leftIconVisible = false;

    //view
    private TouchHelperView touchLayer;
    private ImageView backgroundImage;
    private TextView curPriceText;
    private TextView oriPriceText;
    private TextView readCountText;
    private TextView courseNameText;
    private TextView authorText;
    private ViewGroup customFieldsContainer;
    private TextView classroomText;
    private View recordView;
    private SlidingScaleTabLayout tabLayout;
    private ViewPager pager;
    private View titleBar;
    private TextView titleText;

    private View returnLightButton;
    private View returnDarkButton;

    private View shareLightButton;
    private View shareDarkButton;

    private Group shareGroup;

    private AppBarLayout appBar;
    private View pagerLayout;

    private View vipButton;
    private View leftButton;
    private TextView leftText;
    private View leftIcon;
    private TextView rightButton;

    private Guideline guideline;

    private View teacherButton;
    private View teacherCloseButton;

    public CourseDetailUIModelMuke(Context context) {
        super(context);
        init(context);
    }

    private void bindViews(View view) {
        touchLayer = view.findViewById(R.id.touch_layer_course_muke_detail);

        backgroundImage = view.findViewById(R.id.iv_muke_detail_bg);
        curPriceText = view.findViewById(R.id.tv_muke_detail_cur_price);
        oriPriceText = view.findViewById(R.id.tv_muke_detail_ori_price);
        readCountText = view.findViewById(R.id.tv_muke_detail_read_count);
        courseNameText = view.findViewById(R.id.tv_muke_detail_name);
        authorText = view.findViewById(R.id.tv_muke_detail_author);
        customFieldsContainer = view.findViewById(R.id.container_muke_detail_custom_fields);
        classroomText = view.findViewById(R.id.tv_muke_detail_classroom);
        recordView = view.findViewById(R.id.tv_muke_detail_record);
        tabLayout = view.findViewById(R.id.stl_training_detail);
        pager = view.findViewById(R.id.pager_muke_detail);
        titleBar = view.findViewById(R.id.title_bar_muke_detail);
        titleText = view.findViewById(R.id.tv_title_muke_detail);
        
        returnLightButton = view.findViewById(R.id.btn_return_light_muke_detail);
        returnDarkButton = view.findViewById(R.id.btn_return_dark_muke_detail);

        shareLightButton = view.findViewById(R.id.btn_share_light_muke_detail);
        shareDarkButton = view.findViewById(R.id.btn_share_dark_muke_detail);

        shareGroup = view.findViewById(R.id.cg_muke_detail_share);

        appBar = view.findViewById(R.id.appbar_muke_detail);
        pagerLayout = view.findViewById(R.id.bl_muke_detail_pager);

        vipButton = view.findViewById(R.id.btn_muke_detail_vip);
        leftButton = view.findViewById(R.id.btn_muke_detail_left);
        leftText = view.findViewById(R.id.tv_muke_detail_left);
        leftIcon = view.findViewById(R.id.iv_muke_detail_left);
        rightButton = view.findViewById(R.id.btn_muke_detail_right);

        guideline = view.findViewById(R.id.guide_muke_detail_btn);

        teacherButton = view.findViewById(R.id.btn_muke_detail_teacher);
        teacherCloseButton = view.findViewById(R.id.btn_muke_detail_teacher_close);
    }

    private void init(Context context) {
        // Passing this as the root attaches the template to this layout, so the returned view is
        // this instance and bindViews searches its children.
        View view = inflate(context, R.layout.layout_course_detail_type_muke_template, this);
        bindViews(view);
    }

    // region ======================= appBar滑动相关

    private int appBarHeight = -1;
    /**
     * -1 means not measured yet. Both values are filled on the first offset callback and never
     * recomputed, so a later height change of the app bar keeps the old range.
     */
    private int scrollRange = -1;

    int transparentColor = ColorUtils.getColor(R.color.transparent);
    int whiteColor = ColorUtils.getColor(R.color.white);

    /**
     * 94dp converted to pixels with the screen metrics, for example 282px at density 3. It is the
     * part of the app bar height left out of the fade range.
     */
    private final int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, ScreenHelper.getDisplayMetrics2());

    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Kept in a field so a single listener instance is registered with the app bar.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = this::onAppBarOffsetChanged;

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero or negative while the app bar collapses, so only its magnitude is
        // used.
        int absOffset = Math.abs(verticalOffset);
        // The height is read lazily here, because at bind time the app bar may not be measured
        // yet.
        if (appBarHeight == -1) {
            appBarHeight = appBar.getMeasuredHeight();

            scrollRange = appBarHeight - offsetPx;
        }

        if (scrollRange != -1) {
            // Fade progress from 0 to 1. For example, a height of 600px minus 282px gives a range
            // of 318px; an offset of -159 gives 0.5, and an offset of -400 gives about 1.26, which
            // is clamped to 1.
            float alpha = absOffset * 1F / scrollRange;

            if (alpha > 1F) {
                alpha = 1F;
            }

            // Blends the title bar background from transparent at progress 0 to white at progress
            // 1.
            int alphaColor = (int) argbEvaluator.evaluate(alpha, transparentColor, whiteColor);

            titleBar.setBackgroundColor(alphaColor);

            pagerLayout.setAlpha(alpha);

            //title设置透明度
            setTitleLightAlpha(1F - alpha);
            // The light and dark controls get complementary alphas that always sum to 1, so one
            // set fades out as the other fades in.
            setTitleDarkAlpha(alpha);
        }
    }

    // endregion

    private void onVipClick(View view) {
        if (presenter != null) {
            presenter.onVipClick();
        }
    }

    private void onLeftButtonClick(View view) {
        if (presenter != null) {
            // The same left button means "contact teacher" when the teacher icon is shown and "add
            // to bookshelf" otherwise. This flag is set in updateLayout and must be set before
            // the first click.
            if (leftIconVisible) {
                presenter.onContactTeacherClick();
            } else {
                presenter.onLeftBtnClick();
            }
        }
    }

    private void onRightButtonClick(View view) {
        if (presenter != null) {
            presenter.onRightBtnClick();
        }
    }

    private void onTeacherClick(View view) {
        if (presenter != null) {
            presenter.onContactTeacherClick();
        }
    }

    /**
     * Only hides the card locally; the callback is not notified.
     */
    private void hideTeacherCard(View view) {
        teacherButton.setVisibility(GONE);
    }

    // region ======================= title邦定事件（返回，按钮，标签等）

    //return button
    private void onReturnClickView(View view) {
        notifyReturn();
    }

    private void onReturnDarkClick(View view) {
        notifyReturn();
    }

    //share button
    private void onShareLightClick(View view) {
        notifyShare();
    }

    private void onShareDarkClick(View view) {
        notifyShare();
    }

    // endregion

    // region ======================= 教学班

    private void onRecordClick(View view) {
        onClassroomClick();
    }

    private void onClassroomClick() {
        // Sends the label text exactly as shown, that is the my_classroom_name string formatted in
        // onOptionChanged, not the bare match name.
        String className = classroomText.getText().toString();
        presenter.onRecordClick(className);
    }

    @Override
    public void onOptionChanged(BookMatch info) {
        // A null option and an empty name are treated alike: both hide the classroom label and the
        // record view.
        String name = info == null ? null : info.name;

        if (!TextUtils.isEmpty(name)) {
            String text = StringUtils.getString(R.string.my_classroom_name, name);

            classroomText.setText(text);
            recordView.setVisibility(VISIBLE);
            classroomText.setVisibility(VISIBLE);
        } else {
            recordView.setVisibility(GONE);
            classroomText.setVisibility(GONE);
        }
    }

    // endregion

    private void notifyReturn() {
        if (presenter != null) presenter.onReturnClick();
    }

    private void notifyShare() {
        if (presenter != null) presenter.onShareClick();
    }

    @Override
    public void setCallback(CourseDetailUIModelCallback callback) {
        this.presenter = callback;
    }

    @Override
    public SuperTitleBar[] getTitleBars() {
        // This layout supplies no SuperTitleBar, sticky header or title background view; all three
        // getters return null, so callers must handle null.
        return null;
    }

    @Override
    public StickyHeaderLayout getStickyHeader() {
        return null;
    }

    @Override
    public View getTitleBgView() {
        return null;
    }

    private void updateLeftButton(BookDetail book, int courseState) {
        // With teacherEnabled, the text depends on bookshelf state and uses the shelf name from
        // BaseApplication. Without it, the text is always contact_teacher, whatever the icon
        // state.
        if (teacherEnabled) {
            if (book.isInBookshelf()) {
                BookTitleFormatter.setText(leftText, StringUtils.getString(R.string.sts_11025, BaseApplication.instance.bookshelfName));
                leftText.setTextColor(getResources().getColor(R.color.book_detail_has_add_bookshelf_text));
            } else {
                BookTitleFormatter.setText(leftText, StringUtils.getString(R.string.s1001, BaseApplication.instance.bookshelfName));
                leftText.setTextColor(getResources().getColor(R.color.course_blue));
            }
        } else {
            BookTitleFormatter.setText(leftText, StringUtils.getString(R.string.contact_teacher));
            leftText.setTextColor(getResources().getColor(R.color.course_blue));
        }
    }

    private void updateRightButton(BookDetail book, int courseState) {
        // Hidden first so that a rebind on a book that no longer qualifies clears the VIP button
        // left over from an earlier call.
        vipButton.setVisibility(GONE);

        // Only states 0, 1 and 2 are handled. Any other value leaves the text and background from
        // the previous call, or the template defaults on the first call.
        switch (courseState) {
            case 0: {
                BookTitleFormatter.setTextRes(rightButton, R.string.study_now);
                rightButton.setBackgroundResource(R.drawable.bg_muke_detail_btn_blue);
                break;
            }
            case 1: {
                BookTitleFormatter.setTextRes(rightButton, R.string.sts_12006);
                rightButton.setBackgroundResource(R.drawable.bg_muke_detail_btn_blue);
                break;
            }
            case 2: {
                BookTitleFormatter.setTextRes(rightButton, R.string.sts_12058);
                rightButton.setBackgroundResource(R.drawable.bg_muke_detail_btn_orange);
                break;
            }
        }

        // Shown for VIP books only while the current user is not active, after the switch, so it
        // can appear alongside any state.
        if (book.book.isVipBook() && !BaseApplication.instance.getCurrentUser().isActive()) {
            vipButton.setVisibility(VISIBLE);
        }
    }

    private void bindButtonListeners() {
        // Called on every updateLayout. setOnClickListener replaces the earlier listener, so
        // repeated binds do not stack handlers.
        leftButton.setOnClickListener(this::onLeftButtonClick);
        rightButton.setOnClickListener(this::onRightButtonClick);
        teacherButton.setOnClickListener(this::onTeacherClick);
        teacherCloseButton.setOnClickListener(this::hideTeacherCard);
        vipButton.setOnClickListener(this::onVipClick);
    }

    @Override
    public void updateLayout(BookDetail book, int courseState) {
        // The teacher entry is offered only when the book's teacherFlag is 1 and courseState is 0.
        boolean showLeftIcon = book.teacherFlag == 1 && courseState == 0;

        // With teacherEnabled, the teacher option appears as the separate teacherButton card and
        // the left icon stays hidden. Otherwise it appears inline as leftIcon, and the guideline
        // moves between 0.5 and 0 depending on whether the icon is shown.
        if (teacherEnabled) {
            leftIconVisible = false;
            leftIcon.setVisibility(GONE);
            guideline.setGuidelinePercent(0.5F);
            if (showLeftIcon) {
                teacherButton.setVisibility(VISIBLE);
            } else {
                teacherButton.setVisibility(GONE);
            }
        } else {
            // The card is hidden in this branch whatever showLeftIcon is; only the inline icon can
            // appear.
            teacherButton.setVisibility(GONE);
            if (showLeftIcon) {
                leftIconVisible = true;
                leftIcon.setVisibility(VISIBLE);
                guideline.setGuidelinePercent(0.5F);
            } else {
                leftIconVisible = false;
                leftIcon.setVisibility(GONE);
                guideline.setGuidelinePercent(0F);
            }
        }

        //左侧按钮（添加至书架，联系老师）
        updateLeftButton(book, courseState);

        //右侧按钮
        updateRightButton(book, courseState);

        bindButtonListeners();
    }

    @Override
    public void refreshHeader() {
    }

    private void setCustomFields(BookDetail book) {
        List<CustomField> customFields = book.customFields;
        // Clearing first lets repeated bindData calls replace the fields instead of appending to
        // them.
        customFieldsContainer.removeAllViews();

        if (CollectionUtils.isNotEmpty(customFields)) {
            int textColor = ColorUtils.string2Int("#666666");
            int margin = SizeUtils.dp2px(5);
            for (CustomField customField : customFields) {
                // Entries with an empty or null value are skipped, so none of the fields may show
                // and the container stays empty.
                if (!TextUtils.isEmpty(customField.value)) {
                    TextView text = new TextView(getContext());
                    text.setTextSize(15F);
                    text.setTextColor(textColor);
                    text.setMaxLines(2);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    textParams.setMargins(0, margin, 0, 0);
                    // Rendered as title, a full-width colon, then value, for example
                    // "Level：Beginner"; each line wraps to at most two lines and then ends with an
                    // ellipsis.
                    text.setText(customField.title + "：" + customField.value);
                    customFieldsContainer.addView(text, textParams);
                }
            }
        }
    }

    private void setTitleBar(BookDetail book) {
        // Toggling the Group changes all views it references, so both share buttons follow the
        // book's shareable flag together.
        if (book.book.isShareable()) {
            shareGroup.setVisibility(VISIBLE);
        } else {
            shareGroup.setVisibility(GONE);
        }

        //设置title透明度
        setTitleLightAlpha(1F);
        // Sets the same state that onAppBarOffsetChanged produces at progress 0: light controls
        // opaque, dark controls and the pager block transparent.
        pagerLayout.setAlpha(0F);
        setTitleDarkAlpha(0F);

        //title显示
        titleText.setText(book.book.name);

        //title绑定事件
        returnLightButton.setOnClickListener(this::onReturnClickView);
        returnDarkButton.setOnClickListener(this::onReturnDarkClick);

        shareLightButton.setOnClickListener(this::onShareLightClick);
        shareDarkButton.setOnClickListener(this::onShareDarkClick);

        recordView.setOnClickListener(this::onRecordClick);

        // This is called from bindData, so each bind registers offsetListener on the app bar
        // again.
        appBar.addOnOffsetChangedListener(offsetListener);
    }

    /**
     * Title text fades together with the dark controls, so it is invisible while the app bar is
     * expanded.
     */
    private void setTitleDarkAlpha(float alpha) {
        shareDarkButton.setAlpha(alpha);
        returnDarkButton.setAlpha(alpha);
        titleText.setAlpha(alpha);
    }

    /**
     * Only the two buttons are affected; the title text belongs to the dark set.
     */
    private void setTitleLightAlpha(float alpha) {
        shareLightButton.setAlpha(alpha);
        returnLightButton.setAlpha(alpha);
    }

    /**
     * Prices are hidden for free books, and also when courseState is 0 and chargeType is 3. In all
     * other cases BookPageHelper fills both price views from the book and buyInfo.
     */
    private void bindCourseInfo(BookDetail book, int courseState, BuyInfo buyInfo) {
        //无需展示价格时隐藏
        if ((book.book.isFree() || (courseState == 0 && book.book.chargeType == 3))) {
            oriPriceText.setVisibility(GONE);
            curPriceText.setVisibility(GONE);
        } else {
            //显示原价和折后价
            oriPriceText.setVisibility(VISIBLE);
            curPriceText.setVisibility(VISIBLE);
            BookPageHelper.setPriceViews(book.book, oriPriceText, curPriceText, buyInfo);
        }

        //书名
        BookTitleFormatter.setText(courseNameText, book.book.name);
        //作者
        String authorBodyText = StringUtils.getString(R.string.course_muke_author, book.book.author);
        BookTitleFormatter.setText(authorText, authorBodyText);

        //阅读数量
        String readNumText;
        // State 0 shows book.studyCount with sts_11001_2; every other state shows book.readCount
        // with sts_11001.
        if (courseState == 0) {
            //已购
            readNumText = StringUtils.getString(R.string.sts_11001_2, book.studyCount);
        } else {
            //未购
            readNumText = StringUtils.getString(R.string.sts_11001, book.readCount);
        }
        BookTitleFormatter.setText(readCountText, readNumText);
        // Runs last, after the fixed text views are filled.
        setCustomFields(book);
    }

    @Override
    public void setupTabs(BookDetail book, boolean fromNet) {
        // Only network data rebuilds the tabs. A call with fromNet false changes nothing, and
        // bindData always passes true.
        if (fromNet) {
            List<String[]> tabList = new ArrayList<>();
            // The four configured tabs keep their order, and each is added only if isValidTab
            // accepts it.
            boolean hasClick = book.isValidTab(book.firstTab);
            if (hasClick) {
                tabList.add(book.firstTab);
            }
            if (book.isValidTab(book.secondTab)) {
                tabList.add(book.secondTab);
            }
            if (book.isValidTab(book.thirdTab)) {
                tabList.add(book.thirdTab);
            }
            if (book.isValidTab(book.fourthTab)) {
                tabList.add(book.fourthTab);
            }

            // Passed to the adapter: true when at least one configured tab was valid, false when
            // the list fell back to the description tab or stayed empty. For example, valid first
            // and third tabs plus discussion give three tabs with true; no valid tab, an empty
            // description and no discussion give an empty list with false.
            boolean gotSectionYH = true;
            if (tabList.isEmpty()) {
                if (!TextUtils.isEmpty(book.description)) {
                    tabList.add(new String[]{StringUtils.getString(R.string.s0069), book.description});
                }
                gotSectionYH = false;
            }

            if (book.hasDiscuss()) {
                // The discussion tab is always appended last, with null content.
                tabList.add(new String[]{StringUtils.getString(R.string.discuss), null});
            }

            String tabTitle = StringUtils.getString(R.string.s0032);
            // The adapter gets the fragment manager and the pager callback from the presenter, so
            // a null presenter fails here.
            CourseDetailPagerAdapter adapter = new CourseDetailPagerAdapter(presenter.getPagerFragmentManager(), tabList, tabTitle, gotSectionYH, book, presenter.getPagerCallback());

            pager.setAdapter(adapter);

            // Adds a new listener on each network setup, and each page change is reported to the
            // presenter by position.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    presenter.onPageSelected(position);
                }
            });

            // The tab width is scaled by the final tab count, before the tab layout is attached to
            // the pager.
            TabLayoutHelper.setScaleTabWidth(tabList.size(), tabLayout);
            tabLayout.setViewPager(pager);

            // Restores the page the presenter reports, without a scroll animation.
            pager.setCurrentItem(presenter.getCurrentPage(), false);
        }
    }

    @Override
    public void bindData(BookDetail book, int courseState, BuyInfo buyInfo) {
        /* titleBar */
        setTitleBar(book);

        //封面背景
        String imgH = ImageLoader2.getCoverUrl(book.book);
        // The same ImageView is passed as both targets; the book's type is passed too.
        ImageLoader2.loadCover(backgroundImage, backgroundImage, imgH, book.book.type);

        //按钮状态
        updateLayout(book, courseState);

        //课程信息
        bindCourseInfo(book, courseState, buyInfo);

        //标签栏
        setupTabs(book, true);

        // Swipe up maps to the primary action and swipe down to the secondary one. Both are
        // skipped when no callback is set.
        touchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onSwipeUp() {
                if (presenter != null) {
                    presenter.onTouchPrimaryAction();
                }
            }

            @Override
            public void onSwipeDown() {
                if (presenter != null) {
                    presenter.onTouchSecondaryAction();
                }
            }
        });
    }

    /**
     * Record progress, like refreshHeader, needs no update in this layout, so both overrides have
     * empty bodies.
     */
    @Override
    public void updateRecordProgress(BookDetail book, boolean fromDB) {
    }
}
