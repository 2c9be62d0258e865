/*
 * Wires PersonalFragment to its layout: the constructor looks up its view fields by id, attaches
 * click listeners that forward to the fragment's handler methods, and reads two colours and two
 * pixel sizes from resources. Four clickable views are stored both in a fragment field and in a
 * private field here, and two others are kept only here. unbind reverses this: it clears the
 * fragment's view fields, then uses the private references to remove every listener it set, so the
 * views no longer point at the fragment.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.customview.ArcImageView;

public class PersonalFragment_ViewBinding implements Unbinder {
    private PersonalFragment target;

    /**
     * Handles to every view that gets a listener, kept so unbind can detach the listeners; the
     * fragment has no fields for the last two.
     */
    private View menuView;
    private View scanView;
    private View returnView;
    private View settingView;
    private View vipCenterView;
    private View userLogoView;

    /**
     * target is final because the anonymous listeners below capture it.
     */
    public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
        this.target = target;

        View view;
        // The quoted strings only label the exception raised when a lookup fails; they play no
        // part in finding the view.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_personal, "field 'srl'", SmartRefreshLayout.class);
        target.buttonGroup = Utils.findRequiredViewAsType(source, R.id.group_personal_btn, "field 'groupBtn'", LinearLayout.class);
        // headerArea is looked up as a plain View, so no type check is made for it.
        target.headerArea = Utils.findRequiredView(source, R.id.group_personal_header_header, "field 'groupHeaderHeader'");
        target.headerBgImage = Utils.findRequiredViewAsType(source, R.id.aiv_personal_header_bg, "field 'ivHeaderBg2'", ArcImageView.class);
        target.personalIVUserLogo = Utils.findRequiredViewAsType(source, R.id.iv_personal_user_logo, "field 'ivUserLogo2'", ImageView.class);
        target.personalTVUserLogo = Utils.findRequiredViewAsType(source, R.id.tv_personal_user_logo, "field 'tvUserLogo2'", TextView.class);
        target.tvUserLogoVip = Utils.findRequiredViewAsType(source, R.id.tv_personal_user_logo_vip, "field 'tvUserLogoVip'", TextView.class);
        target.groupLogoVip = Utils.findRequiredViewAsType(source, R.id.group_personal_user_logo_vip, "field 'groupUserLogoVip'", Group.class);
        target.groupVipBtn = Utils.findRequiredViewAsType(source, R.id.group_personal_vip_btn, "field 'groupVipBtn'", Group.class);
        target.tvVipLabel = Utils.findRequiredViewAsType(source, R.id.tv_personal_vip_label, "field 'tvVipLabel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_personal_menu_2, "field 'btnMenu2' and method 'onMenuClick'");
        target.menuButton = view;
        menuView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // first one, and this is shared by all such listeners, so a fast double tap calls
        // onMenuClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onMenuClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_personal_scan_2, "field 'btnScan' and method 'onMicroLibScanClick'");
        target.scanButton = view;
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onMicroLibScanClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_personal_return_2, "field 'btnReturn' and method 'onMicroLibReturnClick'");
        target.returnButton = view;
        returnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onMicroLibReturnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_personal_setting_2, "field 'btnSetting' and method 'onSettingClick'");
        target.settingButton = view;
        settingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onSettingClick();
            }
        });
        // This view and the next get a listener but no fragment field, so only this class holds a
        // reference to them.
        view = Utils.findRequiredView(source, R.id.btn_personal_vip_center, "method 'onVipCenterClick'");
        vipCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onVipCenterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_personal_user_logo, "method 'onUserHeadClick'");
        userLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onUserHeadClick();
            }
        });

        // Colours and sizes are resolved once here from the layout's context; they are plain ints,
        // and unbind does not reset them.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.balanceHighlightColor = ContextCompat.getColor(context, R.color.c_ff9631);
        target.dictVersionColor = ContextCompat.getColor(context, R.color.dict_blue);
        target.logoMaxWidth = res.getDimensionPixelSize(R.dimen.tv_user_logo_max_width);
        target.logoMaxWidthVip = res.getDimensionPixelSize(R.dimen.tv_user_logo_max_width_vip);
    }

    @Override
    public void unbind() {
        PersonalFragment target = this.target;
        // Calling unbind twice throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.buttonGroup = null;
        target.headerArea = null;
        target.headerBgImage = null;
        target.personalIVUserLogo = null;
        target.personalTVUserLogo = null;
        target.tvUserLogoVip = null;
        target.groupLogoVip = null;
        target.groupVipBtn = null;
        target.tvVipLabel = null;
        target.menuButton = null;
        target.scanButton = null;
        target.returnButton = null;
        target.settingButton = null;

        // A second unbind never reaches these lines because the check above throws first, which
        // keeps these private references from being used after they are nulled.
        menuView.setOnClickListener(null);
        menuView = null;
        scanView.setOnClickListener(null);
        scanView = null;
        returnView.setOnClickListener(null);
        returnView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        vipCenterView.setOnClickListener(null);
        vipCenterView = null;
        userLogoView.setOnClickListener(null);
        userLogoView = null;
    }
}
