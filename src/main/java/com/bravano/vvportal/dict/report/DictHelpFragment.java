/*
 * Shows the dictionary help page and opens further pages over it. The return button is wired
 * through ButterKnife to onReturnClick, while the font and feedback buttons are wired directly in
 * initView. Both pages are added to this fragment's own container and pushed onto the back stack.
 */
package com.bravano.vvportal.dict.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;

/**
 * Help popup (the user manual): the return button, and the ways on to the font and feedback pages.
 */
public class DictHelpFragment extends BaseFragment2 {

    private Unbinder unbinder;

    public static DictHelpFragment newInstance() {
        Bundle args = new Bundle();
        DictHelpFragment fragment = new DictHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The manual leads on to the font choice and to the member's reports (the feedback list). */
    private void initView(View v) {
        v.findViewById(R.id.btn_dict_font).setOnClickListener(b -> open(DictFontFragment.newInstance()));
        v.findViewById(R.id.btn_dict_feedback).setOnClickListener(b -> open(DictReportFragment.newInstance(false, null)));
    }

    private void open(Fragment page) {
        // Adding into getId(), the container this fragment sits in, stacks the new page over the
        // help page without removing it, and addToBackStack lets Back remove that page again.
        getParentFragmentManager().beginTransaction().add(getId(), page).addToBackStack(null).commit();
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @OnClick(R.id.btn_dict_return)
    public void onReturnClick() {
        closeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dict_help, container, false);
        unbinder = ButterKnife.bind(this, v);
        initView(v);
        // The empty listener consumes taps on the root so they do not reach views beneath.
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
