/*
 * Static helpers that build and show the app's dialog fragments (alerts, a login prompt, payment
 * and sharing) on a given FragmentManager, taking their texts from resource strings. Most of them
 * first look up their tag and do nothing while a fragment with that tag is still attached, which
 * keeps one dialog per tag; showConfirmDialog, showShareDialog and showLoginDialog show without
 * that check. Sharing runs through shareBook, shareBookAt or shareMediaItem, which build cover and
 * page URLs and end in showShareDialog under the tag FRAG_VVP_SHARE, the same tag
 * dismissShareDialog looks for.
 */
package com.bravano.vvportal.bookopen;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.PaymentDialogFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.qr.BookPageHelper;

import java.util.ArrayList;

public class DialogUtil {

    /**
     * 销毁VVP分享dialog
     */
    public static void dismissShareDialog(FragmentManager fragmentManager) {
        // Finds the share dialog by the tag showShareDialog uses; when none is attached the call
        // does nothing.
        ShareDialogFragment shareDialogFragment = (ShareDialogFragment) fragmentManager.findFragmentByTag("FRAG_VVP_SHARE");
        if (shareDialogFragment != null) {
            shareDialogFragment.dismiss();
        }
    }

    /**
     * 只有一个确定的dialog
     */
    public static void showMessageDialog(Resources resources, FragmentManager fragmentManager, String flag) {
        // The flag is both the dialog's own flag and its fragment tag, so a second call while the
        // first dialog is still attached shows nothing.
        if (fragmentManager.findFragmentByTag(flag) == null) {
            AlertDialogFragment.newInstance(flag, null
                    , resources.getString(R.string.sts_12019)
                    , resources.getString(R.string.sts_14028)
                    , null, true, true)
                    .show(fragmentManager, flag);
        }
    }

    /**
     * 确定&取消的dialog
     */
    public static void showConfirmDialog(Resources resources, FragmentManager fragmentManager, String flag, AlertDialogFragment.AlertListener listener,
                                         String objType, String groupId, int busId, String access) {
        // No lookup by flag is made here, so every call shows a new dialog. The four extra values
        // are stored on the fragment and the listener is set before show is called.
        AlertDialogFragment wifiAlertDialog = AlertDialogFragment.newInstance(flag,
                null, resources.getString(R.string.sts_12018),
                resources.getString(R.string.sts_14008), resources.getString(R.string.sts_14027)
                , true, true);
        wifiAlertDialog.setExtraData(objType, groupId, busId, access);
        wifiAlertDialog.setListener(listener);
        wifiAlertDialog.show(fragmentManager, flag);
    }

    public static void showChoiceDialog(Resources resources, FragmentManager fragmentManager, String flag, AlertDialogFragment.AlertListener listener) {
        if (fragmentManager.findFragmentByTag(flag) == null) {
            // Three-button variant; the last two booleans are false here, as in showSimpleDialog,
            // while the one-button message dialogs pass true.
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstanceWithThreeButtons(flag, resources.getString(R.string.sts_14041), null, resources.getString(R.string.sts_14043)
                    , resources.getString(R.string.sts_14044), resources.getString(R.string.sts_14042), false, false);
            alertDialogFragment.setListener(listener);
            alertDialogFragment.show(fragmentManager, flag);
        }
    }

    public static void showSimpleDialog(Resources resources, FragmentManager fragmentManager, String flag) {
        if (fragmentManager.findFragmentByTag(flag) == null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(flag, null, resources.getString(R.string.sts_14045)
                    , resources.getString(R.string.sts_14046), null, false, false);
            alertDialogFragment.show(fragmentManager, flag);
        }
    }

    /**
     * 支付
     */
    public static void showPaymentDialog(FragmentManager fragmentManager,
                                         int countPrice, int countVIP, int countVVCoin,
                                         String busId, int busType, String contentId, String contentName,
                                         String priceDescription, PaymentDialogFragment.PaymentListener mListener,
                                         AccessInfo accessInfo, String bar_code, String isbnCode, ArrayList<MediaItem> list_mp3Url,
                                         int content_pages, boolean isNeedLogin, boolean isLogActOpenBook, BannerItem banner) {
        // The transaction is committed only through show below, so when a FRAG_PAY dialog already
        // exists nothing is added.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PaymentDialogFragment paymentDialogFragment = (PaymentDialogFragment) fragmentManager.findFragmentByTag("FRAG_PAY");
        if (paymentDialogFragment == null) {
            //默认为没有banner;
            boolean hasBanner = false;
            AccessInfo accessInfoBanner = accessInfo;
            BuyInfo buyInfo = null;
            //如果是 不是免费的 ,并且有banner存在
            boolean isFree = accessInfo.isFree();

            // The banner's offer replaces the access info only for paid content whose banner
            // carries a valid BuyInfo. Example: accessInfo not free and banner.buyInfo.isValid()
            // true gives hasBanner true and buyInfo.accessInfo; a free item keeps accessInfo,
            // hasBanner false and a null buyInfo even when a banner exists. accessInfo must not be
            // null, since isFree is read from it first.
            if (!isFree && banner != null && banner.buyInfo != null && banner.buyInfo.isValid()) {
                hasBanner = true;
                buyInfo = banner.buyInfo;
                accessInfoBanner = buyInfo.accessInfo;
            }
            // isFree is passed on as well, computed from the caller's accessInfo, not from the
            // banner's.
            paymentDialogFragment = PaymentDialogFragment.newInstance(countPrice, countVIP, countVVCoin, busType,
                    contentId, contentName, busId, priceDescription, accessInfoBanner,
                    hasBanner, buyInfo,
                    bar_code, isbnCode, list_mp3Url, content_pages, isNeedLogin, isFree, isLogActOpenBook);
            // the chosen way of paying goes to the caller's listener
            paymentDialogFragment.setListener(mListener);
            paymentDialogFragment.show(transaction, "FRAG_PAY");
        }
    }

    public static void showMessageWithListener(FragmentManager fragmentManager, String fragTag, String message, AlertDialogFragment.AlertListener listener) {

        if (fragmentManager.findFragmentByTag(fragTag) == null) {
            // The confirm text comes from the application instance instead of a Resources
            // argument, so BaseApplication.instance must be set.
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(fragTag, null
                    , message
                    , BaseApplication.instance.getString(R.string.sts_14028)
                    , null
                    , true,
                    true);
            fragment.show(fragmentManager, fragTag);
            // The listener is attached only after show has been called on the fragment.
            fragment.setListener(listener);
        }
    }

    public static void shareBook(FragmentManager fragmentManager, BookItem bookItem) {
        // Shares the whole book: start 0 and end 0L.
        shareBookAt(fragmentManager, bookItem, 0, 0L);
    }

    public static void shareBookAt(FragmentManager fragmentManager, BookItem bookItem, int startAt, long endAt) {
        // For books objectType is 1, createByMyself is false and permission and assetGroupId are
        // both -1; the cover URL goes in as qrCodeUrl.
        String qrCodeUrl = ImageLoader2.getCoverUrl(bookItem);
        String pageUrl = BookPageHelper.getBookUrl(bookItem);
        shareInternal(fragmentManager, false, -1, -1, bookItem.assetId, bookItem.identifier, 1, bookItem.id, pageUrl, qrCodeUrl, bookItem.title, startAt, endAt, bookItem.secret);
    }

    public static void shareMediaItem(FragmentManager fragmentManager, Series series) {
        // Same path as shareBookAt but for a series: objectType 2, no start or end range and
        // secret 0; the cover URL is built from the series' cover path, identifier and version.
        String qrCodeUrl = ImageLoader2.buildCoverUrl(series.coverPath, series.identifier, series.coverVersion);
        String pageUrl = BookPageHelper.getSeriesUrl(series);
        shareInternal(fragmentManager, false, -1, -1, series.assetId, series.identifier, 2, series.id, pageUrl, qrCodeUrl, series.title, 0, 0L, 0);
    }

    private static void shareInternal(FragmentManager fragmentManager, boolean createByMyself, int permission, int assetGroupId, int assetId, String identifier,
                                      int objectType, int objectId, String url, String qrCodeUrl, String title, int startAt,
                                      long endAt, int secret) {
        // Only adds the fixed gravity 1 and screenWidth value to the call.
        showShareDialog(fragmentManager, createByMyself, permission, assetGroupId, assetId, identifier, objectType, objectId, url, qrCodeUrl, title, startAt, endAt, 1, "", secret);
    }

    public static void showShareDialog(FragmentManager fragmentManager, boolean createByMyself, int permission, int assetGroupId, int assetId,
                                       String identifier, int objectType, int objectId, String url, String qrCodeUrl, String title, int startAt,
                                       long endAt, int gravity, String screenWidth, int secret) {
        // The dialog is shown only when canShare accepts the values; otherwise the call ends
        // silently. There is no tag check, so each accepted call shows another FRAG_VVP_SHARE
        // dialog.
        if (ShareDialogFragment.canShare(createByMyself, permission,
                assetGroupId, assetId, identifier, objectType, objectId, title)) {
            ShareDialogFragment.newInstance(createByMyself, permission,
                    assetGroupId, assetId, identifier, objectType, objectId, url, qrCodeUrl, title, startAt, endAt, gravity, screenWidth, secret).show(fragmentManager, "FRAG_VVP_SHARE");
        }
    }

    public static void showLoginDialog(Resources resources, FragmentManager fragmentManager, String loginName, boolean confirmOnly, AlertDialogFragment.AlertListener listener) {
        String message = resources.getString(R.string.sts_20004);
        String content = resources.getString(R.string.sts_20005);
        String leftText;
        String rightText;
        // With confirmOnly only the right button gets text (the same confirm string as the message
        // dialogs) and the left one is null; otherwise both buttons get their own strings.
        if (confirmOnly) {
            leftText = null;
            rightText = resources.getString(R.string.sts_14028);
        } else {
            leftText = resources.getString(R.string.sts_20006);
            rightText = resources.getString(R.string.sts_20007);
        }

        // loginName is used both as the dialog flag and as the fragment tag.
        AlertDialogFragment exitAlertDialog = AlertDialogFragment.newInstance(loginName,
                message, content, rightText, leftText
                , false, false);
        exitAlertDialog.setConfirmOnly(confirmOnly);
        exitAlertDialog.setListener(listener);
        exitAlertDialog.show(fragmentManager, loginName);
    }
}
