package com.bravano.vvportal.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private static void resetClickGuard() throws Exception {
        java.lang.reflect.Field last = com.bravano.vvportal.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
    }

    @Test
    public void settingsClearCacheAfterTheConfirmEmptiesTheCache() throws Exception {
        BaseApplication.instance.appInfo.personalButtons = new ArrayList<AppInfoRespBean.PersonalBtnBean>();
        BaseApplication.instance.setCurrentUser(new UserInfo(4407, 1, 1, 0L, 0, "u", "t", "Reader", "reader", "", "", "",
                0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        File cached = new File(BaseApplication.instance.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.selectTab(((android.widget.LinearLayout) host.findViewById(R.id.host_tabs)).getChildCount() - 1); // "Me" is the last tab
        shadowOf(Looper.getMainLooper()).idle();
        resetClickGuard();
        host.findViewById(R.id.btn_personal_setting_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(String.valueOf(page), page instanceof SettingFragment);

        host.findViewById(R.id.btn_setting_clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("FRAG_CLEAR_CACHE");
        // nothing is cleared before the confirm
        assertTrue(cached.exists());
        confirm.getDialog().findViewById(R.id.btn_alert_right).performClick();
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(cached.exists());
    }
}
