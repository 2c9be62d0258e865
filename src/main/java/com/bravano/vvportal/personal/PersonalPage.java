package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.PersonalCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;

/**
 * A child page of the "Me" page: a title whose return button goes back through the
 * {@link PersonalCallback}, a list and a line shown when the list is empty or failed.
 */
public abstract class PersonalPage extends BaseFragment2 {

    protected PersonalCallback callback;
    protected PopupFragmentTitle pft;
    protected RecyclerView rv;
    protected TextView tvEmpty;

    public void setCallback(PersonalCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_page, container, false);
        pft = v.findViewById(R.id.pft_personal_page);
        rv = v.findViewById(R.id.rv_personal_page);
        tvEmpty = v.findViewById(R.id.tv_personal_page_empty);
        // The return button runs onReturn, which a subclass may override.
        pft.setPTFReturnCallback(this::onReturn);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // consume touches so they do not reach the "Me" page underneath
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    /**
     * Inside the "Me" page the callback takes the child back; a page shown on its own closes
     * itself.
     */
    protected void onReturn() {
        if (callback != null) {
            callback.onChildBack();
        } else {
            closeFragment();
        }
    }

    /** Shows the text in place of the list, or the list when the text is null. */
    protected void showEmpty(CharSequence text) {
        // Before the view is created the call is ignored.
        if (tvEmpty == null) return;
        tvEmpty.setText(text);
        // Exactly one of the line and the list is visible.
        tvEmpty.setVisibility(text == null ? View.GONE : View.VISIBLE);
        rv.setVisibility(text == null ? View.VISIBLE : View.GONE);
    }
}
