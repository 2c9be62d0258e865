/*
 * Shows the dictionary about page: a popup title whose return button closes the fragment, and a
 * version line. onCreateView inflates the layout, binds views through ButterKnife and fills them,
 * and onDestroyView releases the bindings.
 */
package com.bravano.vvportal.dict.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class DictAboutFragment extends BaseFragment2 {

    @BindView(R.id.pft_dict_about)
    PopupFragmentTitle pft;
    @BindView(R.id.tv_dict_about_version)
    TextView tvVersion;

    private Unbinder unbinder;

    public static DictAboutFragment newInstance() {
        Bundle args = new Bundle();
        DictAboutFragment fragment = new DictAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        // The version shown is whatever DemoTool.socialETeemo() returns, placed into the
        // dict_version format string.
        tvVersion.setText(getString(R.string.dict_version, DemoTool.socialETeemo()));
        pft.setTitle(R.string.dict_about);
        pft.setPTFReturnCallback(this::closeFragment);
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dict_about, container, false);
        // Binding must come before initView, which uses pft and tvVersion and would hit null
        // fields otherwise.
        unbinder = ButterKnife.bind(this, v);
        initView();
        // An empty listener makes the root clickable, so taps on the page are consumed instead of
        // reaching views underneath.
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
