/*
 * Builds each page fragment with its factory, attaches any callbacks the caller passes, and hands
 * it to one private helper that commits the same add-and-back-stack transaction. The show methods
 * differ only in how the page is built and which callbacks it gets. Callers choose the tag and
 * container, and the same tag later identifies both the fragment and its back-stack entry.
 * beginTransaction is the only member that leaves committing to the caller.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.BabyInfoFragment;
import com.bravano.vvportal.callback.PersonalCallback;
import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.dict.report.DictHelpFragment;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.personal.AboutUsFragment;
import com.bravano.vvportal.personal.AccountSafeFragment;
import com.bravano.vvportal.personal.ActivateFragment;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.BookcaseFragment;
import com.bravano.vvportal.personal.ClassroomFragment;
import com.bravano.vvportal.personal.EditInfoFragment;
import com.bravano.vvportal.personal.MessageFragment;
import com.bravano.vvportal.personal.MyClassFragment;
import com.bravano.vvportal.personal.PersonalPurchaseFragment;
import com.bravano.vvportal.personal.PurchaseRecordFragment;
import com.bravano.vvportal.personal.ReadRecordFragment;
import com.bravano.vvportal.personal.ServiceFragment;
import com.bravano.vvportal.personal.SettingFragment;
import com.bravano.vvportal.personal.UserCancelFragment;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.training.ClassroomNewFragment;
import com.bravano.vvportal.training.OrgInfoFragment;
import com.bravano.vvportal.training.OrgMainPageFragment;

/**
 * Fragment transactions for the screens that swap pages. The show* methods open a page of the
 * "Me" page over the container, on the back stack under its tag, so Back (or the page's return
 * button) closes it again.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Returns a new, empty transaction. Unlike the show methods, nothing is added or committed
     * here, so the caller must add its operations and call a commit method itself.
     */
    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        return fm.beginTransaction();
    }

    /**
     * Shared by every show method. add keeps the page underneath alive below the new one instead
     * of replacing it. The tag names both the fragment and the back-stack entry, so
     * findFragmentByTag(tag) and popBackStack(tag, ...) refer to the same page. Calling it twice
     * with one tag adds a second page and a second entry, because nothing here checks for an
     * existing one.
     */
    private static void show(FragmentManager fm, Fragment page, String tag, int containerId) {
        // commitAllowingStateLoss also commits after the activity has saved its state instead of
        // throwing. The cost is that such a transaction is not part of the saved state and can be
        // gone when the activity is restored.
        fm.beginTransaction().add(containerId, page, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    public static void showSetting(FragmentManager fm, String tag, SettingFragment.SettingCallback callback,
                                   RetryCallback retryCallback, int containerId) {
        SettingFragment page = SettingFragment.newInstance();
        // Both callbacks are set on the instance before the transaction is committed, so they are
        // already there when the fragment is attached and starts using them.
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
        // type 4 is the dictionary's user manual (its help page)
        show(fm, type == 4 ? DictHelpFragment.newInstance() : AgreementFragment.newInstance(type), tag, containerId);
    }

    public static void showBabyInfo(FragmentManager fm, String tag, int containerId) {
        show(fm, BabyInfoFragment.newInstance(), tag, containerId);
    }

    public static void showPromo(FragmentManager fm, String tag, PersonalCallback callback, int containerId) {
        PromoFragment page = PromoFragment.newInstance();
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    public static void showMessage(FragmentManager fm, String tag, boolean refresh, PersonalCallback callback, int containerId) {
        MessageFragment page = MessageFragment.newInstance(refresh);
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    public static void showPurchase(FragmentManager fm, String tag, boolean showLibAd, PersonalCallback callback, int containerId) {
        PersonalPurchaseFragment page = PersonalPurchaseFragment.newInstance(showLibAd);
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    /** The member's purchase records of one bought item (type and id) of the company. */
    public static void showPurchaseRecord(FragmentManager fm, String tag, int memberId, int type, int id,
                                          int buyCompanyId, int containerId) {
        // No callback is set here. The page gets everything through its factory arguments, passed
        // through as given, plus the fixed false.
        show(fm, PurchaseRecordFragment.newInstance(memberId, type, id, buyCompanyId, false), tag, containerId);
    }

    public static void showActivate(FragmentManager fm, String tag, PersonalCallback callback, int containerId) {
        ActivateFragment page = ActivateFragment.newInstance();
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    public static void showService(FragmentManager fm, String tag, PersonalCallback callback, int containerId) {
        ServiceFragment page = ServiceFragment.newInstance();
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    public static void showFavorite(FragmentManager fm, String tag, PersonalCallback callback, int containerId) {
        FavoriteFragment page = FavoriteFragment.newInstance();
        page.setCallback(callback);
        show(fm, page, tag, containerId);
    }

    public static void showReadRecord(FragmentManager fm, String tag, int containerId) {
        show(fm, ReadRecordFragment.newInstance(), tag, containerId);
    }

    public static void showUserCancel(FragmentManager fm, String tag, int containerId) {
        show(fm, UserCancelFragment.newInstance(), tag, containerId);
    }

    public static void showBookCase(FragmentManager fm, String tag, int containerId) {
        show(fm, BookcaseFragment.newInstance(), tag, containerId);
    }

    public static void showClassroom(FragmentManager fm, String tag, int containerId) {
        show(fm, ClassroomFragment.newInstance(), tag, containerId);
    }

    public static void showMyClass(FragmentManager fm, String tag, int containerId) {
        show(fm, MyClassFragment.newInstance(), tag, containerId);
    }

    /** "My training": the classes and trainings page under the training title. */
    public static void showTraining(FragmentManager fm, String tag, int containerId) {
        // The title is read from resources through the application instance each time the page
        // opens, so it follows the current locale. showClassroomNew builds the same fragment and
        // differs only in the string resource.
        show(fm, ClassroomNewFragment.newInstance(BaseApplication.instance.getString(R.string.my_training), false), tag, containerId);
    }

    /** The new classroom: the same page under the classroom title. */
    public static void showClassroomNew(FragmentManager fm, String tag, int containerId) {
        show(fm, ClassroomNewFragment.newInstance(BaseApplication.instance.getString(R.string.my_classroom), false), tag, containerId);
    }

    public static void showOrgInfo(FragmentManager fm, String tag, int containerId) {
        show(fm, OrgInfoFragment.newInstance(), tag, containerId);
    }

    /** An organisation's main page (its channels, one to a row); its title button calls retryCallback. */
    public static void showOrgMainPage(FragmentManager fm, String tag, int pageId, String title, RetryCallback retryCallback, int containerId) {
        // The user id comes from the current user at the moment the page opens, not from the
        // caller, and getCurrentUser() is dereferenced directly, so a user must be logged in. Of
        // the seven callback slots, only the first is filled; the other six are passed as null.
        OrgMainPageFragment page = OrgMainPageFragment.newInstance(1, pageId, title, BaseApplication.instance.getCurrentUser().id);
        page.setCallbacks(retryCallback, null, null, null, null, null, null);
        show(fm, page, tag, containerId);
    }
}
