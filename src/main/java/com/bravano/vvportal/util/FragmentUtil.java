package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.personal.AboutUsFragment;
import com.bravano.vvportal.personal.AccountSafeFragment;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.EditInfoFragment;
import com.bravano.vvportal.personal.SettingFragment;
import com.bravano.vvportal.callback.PersonalCallback;

/**
 * Fragment transactions for the screens that swap pages. The show* methods open a page of the
 * "Me" page over the container, on the back stack under its tag, so Back (or the page's return
 * button) closes it again.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        return fm.beginTransaction();
    }

    private static void show(FragmentManager fm, Fragment page, String tag, int containerId) {
        fm.beginTransaction().add(containerId, page, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    public static void showSetting(FragmentManager fm, String tag, SettingFragment.SettingCallback callback,
                                   RetryCallback retryCallback, int containerId) {
        SettingFragment page = SettingFragment.newInstance();
        page.setCallback(callback);
        page.setRetryCallback(retryCallback);
        show(fm, page, tag, containerId);
    }

    public static void showEditInfo(FragmentManager fm, String tag, EditInfoFragment.EditInfoCallback callback,
                                    RetryCallback retryCallback, int containerId) {
        EditInfoFragment page = EditInfoFragment.newInstance();
        page.setCallback(callback);
        page.setRetryCallback(retryCallback);
        show(fm, page, tag, containerId);
    }

    public static void showAboutUs(FragmentManager fm, String tag, PersonalCallback callback, int containerId) {
        AboutUsFragment page = AboutUsFragment.newInstance();
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    public static void showAccountSafe(FragmentManager fm, String tag, int containerId) {
        show(fm, AccountSafeFragment.newInstance(), tag, containerId);
    }

    public static void showAgreement(FragmentManager fm, String tag, int containerId, int type) {
        show(fm, AgreementFragment.newInstance(type), tag, containerId);
    }
}
