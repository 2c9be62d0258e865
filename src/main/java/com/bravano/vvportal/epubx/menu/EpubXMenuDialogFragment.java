/*
 * A full-screen dialog menu shown over the reader, with a back button, tab buttons and a ViewPager
 * of menu pages. onCreateView reads the last tab from AppSettings, binds the views, attaches
 * listeners, styles the tabs and builds the pager on that tab. A tab tap marks its button and
 * moves the pager without a visible scroll. Any page change reaches onPageSelected, which marks
 * the button, updates currentTab and stores it in AppSettings, so the buttons, the pager and the
 * stored tab stay in step. Dismissal posts MenuCloseEvent and tells the host ReaderActivity;
 * ReaderSettings' shared instance must be set before the view is built.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cn.touchv.aGM4nb2.R;

import com.ruffian.library.widget.RTextView;
import com.ruffian.library.widget.helper.RTextViewHelper;
import com.bravano.vvportal.base.dialog.BaseDialogFragment;
import com.bravano.vvportal.epubreader.event.MenuCloseEvent;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.util.BuyTracker;

import org.greenrobot.eventbus.EventBus;

public class EpubXMenuDialogFragment extends BaseDialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    // 返回按钮
    private View backButton;
    // 目录按钮
    private RTextView menuButton;
    // 书签按钮
    private RTextView bookmarkButton;
    // 笔记
    private RTextView noteButton;

    // 菜单当前选项
    private int currentTab;

    // 菜单控制
    private ReaderActivity host;
    private MenuPagerAdapter pagerAdapter;

    // ================== INFLATE ==================
    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.btn_menu_return);
        menuButton = rootView.findViewById(R.id.btn_menu_menu);
        bookmarkButton = rootView.findViewById(R.id.btn_menu_bookmark);
        noteButton = rootView.findViewById(R.id.btn_menu_note);
        viewPager = rootView.findViewById(R.id.pager_menu);
    }

    /**
     * The arguments are an empty Bundle; no values are passed in.
     */
    public static EpubXMenuDialogFragment newInstance() {
        EpubXMenuDialogFragment fragment = new EpubXMenuDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    // ================== LIFECYCLE ==================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.left_dialog_fragment_theme_full_screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BuyTracker.track(this, true);
        View rootView = inflater.inflate(R.layout.viewer_fragment_epubx_menu, container, false);
        // Read before bindViews and initContent, because selectTab and bindPager start on this
        // tab. A saved state later overrides it in onViewStateRestored.
        currentTab = AppSettings.getViewerEpubMenuPage();
        // inflate
        bindViews(rootView);
        // setting
        setListeners();
        // initContent
        initContent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab so onViewStateRestored can go back to it after the dialog is re-created.
        outState.putInt("KEY_EPUB_MENU_CURRENT_PAGE", currentTab);
    }

    @Override
    public void onStart() {
        super.onStart();
        BuyTracker.update(getDialog(), getResources());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent. This runs after onCreateView, so the pager
            // already exists and is only moved; setCurrentItem fires onPageSelected when the page
            // changes, and that marks the matching button.
            currentTab = savedInstanceState.getInt("KEY_EPUB_MENU_CURRENT_PAGE");
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    protected void onAttachHost(Context context) {
        // The cast throws ClassCastException if the dialog is attached to any other context.
        host = (ReaderActivity) context;
    }

    // ================== Handle ==================
    @Override
    public void onClick(View v) {
        // The tapped view stays unclickable for clickable_time milliseconds, so quick repeated
        // taps are ignored. Tapping the tab already shown changes nothing.
        v.setClickable(false);

        switch (v.getId()) {
            case R.id.btn_menu_return:
                EventBus.getDefault().post(new MenuCloseEvent(true));
                // Dismissing leads to onDismiss, which notifies the host and clears it.
                super.dismiss();
                break;
            case R.id.btn_menu_menu:
                if (currentTab != 0) {
                    selectTab(0);
                    showPage(0);
                }
                break;
            case R.id.btn_menu_bookmark:
                if (currentTab != 1) {
                    selectTab(1);
                    showPage(1);
                }
                break;
            case R.id.btn_menu_note:
                if (currentTab != 2) {
                    selectTab(2);
                    showPage(2);
                }
                break;
        }
        v.postDelayed(() -> v.setClickable(true), getResources().getInteger(R.integer.clickable_time));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears host after calling it, so nothing calls the activity after dismissal (a second
        // onDismiss finds it null).
        EventBus.getDefault().post(new MenuCloseEvent(true));
        if (host != null) {
            host.onMenuClosed();
        }
        host = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Puts the scroll duration back after showPage set it to 0. Example: tapping the bookmark
        // tab calls showPage(1), which sets the duration to 0 and moves the pager; this callback
        // then marks that button, sets currentTab to 1, stores it and sets the duration back to
        // 400.
        scroller.duration = 400;
        switch (position) {
            case 0:
                selectTab(0);
                currentTab = 0;
                break;
            case 1:
                selectTab(1);
                currentTab = 1;
                break;
            case 2:
                selectTab(2);
                currentTab = 2;
                break;
        }
        // 记住上次选中页面
        AppSettings.setViewerEpubMenuPage(currentTab);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showPage(int page) {
        scroller.duration = 0;
        viewPager.setCurrentItem(page);
    }

    // ================== Fun ==================

    private void selectTab(int position) {
        switch (position) {
            case 0:
                setMenuSelected(true);
                setBookmarkSelected(false);
                break;
            case 1:
                setBookmarkSelected(true);
                setMenuSelected(false);
                break;
            case 2:
                setNoteSelected(true);
                setMenuSelected(false);
                setBookmarkSelected(false);
                return;
            default:
                return;
        }
        setNoteSelected(false);
    }

    private void setMenuSelected(boolean b) {
        menuButton.setSelected(b);
    }

    private void setBookmarkSelected(boolean b) {
        bookmarkButton.setSelected(b);
    }

    private void setNoteSelected(boolean b) {
        noteButton.setSelected(b);
    }

    // ================== Setup ==================
    private void initContent() {
        styleTabs();
        selectTab(currentTab);
        // The buttons are styled and marked before the pager is built on currentTab.
        setupPager();
    }

    private void setupPager() {
        preparePager();
        // A new adapter is made on each onCreateView, using the child fragment manager so its
        // pages belong to this dialog.
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager());
        bindPager(pagerAdapter, currentTab);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * All three tabs share one scheme. Unselected, the text uses the first color on a background
     * of the second, with a 1 dp border in the first color; selected swaps text and background.
     * Corners are 5 dp.
     */
    private void styleTabs() {
        int black = Color.parseColor("#666666");
        int white = Color.parseColor("#fcfaf6");
        int strokeWidth = com.blankj.utilcode.util.SizeUtils.dp2px(1.0F);
        int r = com.blankj.utilcode.util.SizeUtils.dp2px(5.0F);
        RTextViewHelper menuHelper = menuButton.getHelper();
        RTextViewHelper bookmarkHelper = bookmarkButton.getHelper();
        RTextViewHelper noteHelper = noteButton.getHelper();

        // unselected & select
        menuHelper.setTextColorNormal(black);
        menuHelper.setTextColorSelected(white);
        menuHelper.setBackgroundColorNormal(white);
        menuHelper.setBackgroundColorSelected(black);
        menuHelper.setBorderWidthNormal(strokeWidth);
        menuHelper.setBorderColorNormal(black);

        bookmarkHelper.setTextColorNormal(black);
        bookmarkHelper.setTextColorSelected(white);
        bookmarkHelper.setBackgroundColorNormal(white);
        bookmarkHelper.setBackgroundColorSelected(black);
        bookmarkHelper.setBorderWidthNormal(strokeWidth);
        bookmarkHelper.setBorderColorNormal(black);

        noteHelper.setTextColorNormal(black);
        noteHelper.setTextColorSelected(white);
        noteHelper.setBackgroundColorNormal(white);
        noteHelper.setBackgroundColorSelected(black);
        noteHelper.setBorderWidthNormal(strokeWidth);
        noteHelper.setBorderColorNormal(black);

        // rounded outer corners of the first and last tabs
        menuHelper.setCornerRadius(r, 0, 0, r);
        noteHelper.setCornerRadius(0, r, r, 0);
        // Both branches hide the note tab and give the bookmark tab the same corners as the last
        // tab, which leaves two tabs to match the two pager pages. showPageTab only changes the
        // second tab's label.
        if (ReaderSettings.getInstance().showPageTab) {
            noteButton.setVisibility(View.GONE);
            bookmarkHelper.setCornerRadius(0, r, r, 0);
            bookmarkButton.setText(R.string.epub_page);
        } else {
            noteButton.setVisibility(View.GONE);
            bookmarkHelper.setCornerRadius(0, r, r, 0);
            bookmarkButton.setText(R.string.sts_11023);
        }
    }
}
