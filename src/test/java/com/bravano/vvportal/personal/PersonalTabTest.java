package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.personal.view.PersonalButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    private static UserInfo user(int type, double balance, int vipType, long vipEnd) {
        return new UserInfo(4307, type, 1, 0L, balance, "u4307", "t", "Reader", "reader", "", "", "",
                0, 1, 0L, 0, "", vipType, vipEnd == 0 ? 0L : 1L, vipEnd, "", 0L);
    }

    private static void appInfo(int... buttonTypes) {
        ArrayList<AppInfoRespBean.PersonalBtnBean> buttons = new ArrayList<>();
        for (int type : buttonTypes) {
            AppInfoRespBean.PersonalBtnBean b = new AppInfoRespBean.PersonalBtnBean();
            b.type = type;
            buttons.add(b);
        }
        BaseApplication.instance.appInfo.personalButtons = buttons;
        BaseApplication.instance.appInfo.rechargeState = 1;
        BaseApplication.instance.appInfo.vipStatus = 1;
        BaseApplication.instance.appInfo.coinName = "coins";
    }

    private static String text(HostActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabShowsTheUserBalanceVipLabelAndTheServerButtons() {
        appInfo(1, 3, 23, 99, 19);
        BaseApplication.instance.setCurrentUser(user(1, 12.5, 0, 0L));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(host.getString(R.string.sts_15023), ((TextView) ((LinearLayout) host.findViewById(R.id.host_tabs)).getChildAt(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1)).getText().toString());
        assertEquals("Reader", text(host, R.id.tv_personal_user_logo));
        assertEquals(host.getString(R.string.vip_label_join), text(host, R.id.tv_personal_vip_label));
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_personal_vip_center).getVisibility());
        // message, recharge, bookcase, read record; the unknown type 99 is skipped
        LinearLayout buttons = host.findViewById(R.id.group_personal_btn);
        assertEquals(4, buttons.getChildCount());
        String balance = ((TextView) buttons.getChildAt(1).findViewById(R.id.tv_personal_btn)).getText().toString();
        assertTrue(balance, balance.contains("12.50") && balance.contains("coins"));
        assertEquals(host.getString(R.string.my_book_case2),
                ((TextView) buttons.getChildAt(2).findViewById(R.id.tv_personal_btn)).getText().toString());
        assertTrue(buttons.getChildAt(0) instanceof PersonalButton);
    }

    @Test
    public void aVipMemberSeesTheRenewLabelAndItsTerm() {
        appInfo(2);
        long end = System.currentTimeMillis() / 1000 + 86400 * 30;
        BaseApplication.instance.setCurrentUser(user(1, 0, 1, end));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.vip_label_renew), text(host, R.id.tv_personal_vip_label));
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_personal_user_logo_vip).getVisibility());
    }

    @Test
    public void aGuestsHeaderTapOpensTheLoginPage() throws Exception {
        appInfo(2);
        BaseApplication.instance.setCurrentUser(user(2, 0, 0, 0L));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.sts_12013), text(host, R.id.tv_personal_user_logo));

        // past the fast-click guard, whatever clock earlier tests clicked on
        java.lang.reflect.Field last = com.bravano.vvportal.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
        host.findViewById(R.id.btn_personal_user_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(String.valueOf(page), page instanceof LoginFragment);
    }
}
