/*
 * Lets the user pick one of three dictionary font sizes, coded 0 small, 1 mid and 2 large.
 * initView reads the saved size under key "3" of the "dict" preferences, defaulting to 1, and
 * highlights its button. A click on another size sets pendingSize and calls notifyFontChanged,
 * which saves, highlights and posts a DictFontSizeEvent. A click on the size already current does
 * nothing.
 */
package com.bravano.vvportal.dict.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.SPUtils;
import com.ruffian.library.widget.RTextView;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.dict.event.DictFontSizeEvent;

import org.greenrobot.eventbus.EventBus;

public class DictFontFragment extends BaseFragment2 {

    @BindView(R.id.btn_dict_font_small)
    RTextView tvSmall;
    @BindView(R.id.btn_dict_font_mid)
    RTextView tvMid;
    @BindView(R.id.btn_dict_font_large)
    RTextView tvLarge;
    @BindView(R.id.pft_dict_font)
    PopupFragmentTitle pft;

    private Unbinder unbinder;

    /**
     * currentSize stays -1 until initView reads the stored size. pendingSize stays -1 until the
     * first click, and notifyFontChanged relies on that value to do nothing before then.
     */
    private int currentSize = -1;
    private int pendingSize = -1;

    /**
     * Each select method marks exactly one of the three buttons selected, so the highlight never
     * shows two sizes.
     */
    private void selectSmall() {
        tvSmall.setSelected(true);
        tvMid.setSelected(false);
        tvLarge.setSelected(false);
    }

    private void selectMid() {
        tvSmall.setSelected(false);
        tvMid.setSelected(true);
        tvLarge.setSelected(false);
    }

    private void selectLarge() {
        tvSmall.setSelected(false);
        tvMid.setSelected(false);
        tvLarge.setSelected(true);
    }

    public static DictFontFragment newInstance() {
        Bundle args = new Bundle();
        DictFontFragment fragment = new DictFontFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only acts after a click has set pendingSize: the size is saved under key "3", becomes the
     * current one and is highlighted, and the event is published.
     */
    private void notifyFontChanged() {
        if (pendingSize != -1) {
            SPUtils.getInstance("dict").put("3", pendingSize);
            currentSize = pendingSize;
            showSize(currentSize);
            EventBus.getDefault().post(new DictFontSizeEvent(pendingSize));
        }
    }

    private void initView() {
        pft.setTitle(R.string.font_size_dict);
        pft.setPTFReturnCallback(this::closeFragment);
        currentSize = SPUtils.getInstance("dict").getInt("3", 1);
        showSize(currentSize);
    }

    /**
     * A stored value outside 0 to 2 matches no case and leaves the button states as they were.
     */
    private void showSize(int size) {
        switch (size) {
            case 0:
                selectSmall();
                break;
            case 1:
                selectMid();
                break;
            case 2:
                selectLarge();
                break;
        }
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    /**
     * Example: with 1 stored, a tap here sets pendingSize to 0, saves 0, highlights small and
     * posts the event with 0; a second tap is skipped because currentSize is now 0.
     */
    @OnClick(R.id.btn_dict_font_small)
    public void onSmallClick() {
        if (currentSize != 0) {
            pendingSize = 0;
            notifyFontChanged();
        }
    }

    @OnClick(R.id.btn_dict_font_mid)
    public void onMidClick() {
        if (currentSize != 1) {
            pendingSize = 1;
            notifyFontChanged();
        }
    }

    @OnClick(R.id.btn_dict_font_large)
    public void onLargeClick() {
        if (currentSize != 2) {
            pendingSize = 2;
            notifyFontChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dict_font, container, false);
        unbinder = ButterKnife.bind(this, v);
        initView();
        // The empty listener makes the root clickable, so taps are consumed by this page instead
        // of passing through to views beneath.
        v.setOnClickListener(v1 -> {
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }


}
