package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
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

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.personal.event.UserCancelClickEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Account and safety page; its only action posts a UserCancelClickEvent, on which the "Me" page
 * opens account cancellation.
 */
public class AccountSafeFragment extends BaseFragment2 {

    @BindView(R.id.pft_account_and_safe)
    PopupFragmentTitle pft;

    private Unbinder unbinder;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    private void initTitle() {
        // The title's return button closes this fragment.
        pft.setPTFReturnCallback(this::closeFragment);
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    @OnClick(R.id.btn_account_safe_user_cancel)
    public void onUserCancelClick() {
        // The "Me" page subscribes to this event and opens the account cancellation page.
        EventBus.getDefault().post(new UserCancelClickEvent());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_account_safe, container, false);

        // The binder is kept so onDestroy can release the views; onDestroy would fail if this had not run.
        unbinder = ButterKnife.bind(this, layout);

        initTitle();

        // consume touches so they do not reach the views underneath
        layout.setOnTouchListener((v, event) -> true);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Unbind before the superclass teardown; a second call throws because the bindings are
        // already cleared.
        unbinder.unbind();
        super.onDestroy();
    }
}
