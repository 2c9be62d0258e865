/*
 * Turns scanned link text into an ExtState, loads the referenced item and reports the result as a
 * qr_worker_success or qr_worker_fail broadcast. Each broadcast carries the state under QR_ENTITY
 * and the data under QR_DATA. parseUrl fills the state and stores any valid coupon or distributor
 * it carries, and loadInBackground checks ownership on dbExecutor before sending item info. It
 * also renders QR bitmaps, returns the saved promo records and prices a banner's purchase option.
 */
package com.bravano.vvportal.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.DetailLogger;
import com.bravano.vvportal.server.ServerUrls;
import com.bravano.vvportal.database.PromoDatabase;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.promo.entity.CouponInfo;
import com.bravano.vvportal.promo.entity.DistributorInfo;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.broadcast.BroadcastHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 解析二维码数据和跳转详情辅助类
 */
public final class QrCodeHandler {

    /**
     * Failures put an int in QR_DATA; the callers here pass a null state and Integer.MIN_VALUE.
     */
    public static void sendFailBroadcast(ExtState ext, int qrData) {
        Intent failIntent = new Intent("qr_worker_fail");
        failIntent.putExtra("QR_ENTITY", ext);
        failIntent.putExtra("QR_DATA", qrData);
        BroadcastHelper.sendBroadcast(failIntent);
    }

    private static void sendSuccessBroadcast(ExtState ext, Serializable info) {
        Intent successIntent = new Intent("qr_worker_success");
        successIntent.putExtra("QR_ENTITY", ext);
        successIntent.putExtra("QR_DATA", info);
        BroadcastHelper.sendBroadcast(successIntent);
    }

    /**
     * Type 11 uses the option's own price. Type 12 takes the amount of the first unused entry in
     * the whole list (0 if every entry is used) times discountRate, rounded half-up to two
     * decimals; amount 1 and rate 0.125 give 0.125, which rounds to 0.13. Any other type gives
     * -1.0.
     */
    private static void computePrice(BuyInfo buyInfo, AccessInfo accessInfo, ArrayList<AccessInfo> accessInfoList) {
        double price;
        int type = accessInfo.type;
        if (type == 11) {
            price = accessInfo.price;
        } else if (type == 12) {
            price = 0;
            for (AccessInfo info : accessInfoList) {
                if (!info.isUsed()) {
                    price = info.amount;
                    break;
                }
            }
            price = new BigDecimal(price * accessInfo.discountRate).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            price = -1.0;
        }
        buyInfo.price = price;
    }

    /**
     * The 250 dp side is converted to pixels with the screen metrics, and headLegacy is passed as
     * the encoder's logo bitmap.
     */
    public static Bitmap createQrBitmap(String str, Bitmap headLegacy) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, ScreenHelper.getDisplayMetrics2());
        return QRCodeEncoder.syncEncodeQRCode(str, size, Color.BLACK, headLegacy);
    }

    /**
     * Returns the text after the first '='. Without an '=', indexOf gives -1 and the whole string
     * comes back, so "abc" stays "abc", while "code=" gives an empty value.
     */
    private static String getParamValue(String str) {
        int i = str.indexOf("=");
        return str.substring(i + 1);
    }

    /**
     * Stores and caches only a non-null distributor that reports itself valid; parseUrl calls this
     * even when no state was built.
     */
    private static void saveDistributorInfo(ExtState ext) {
        if (ext == null || ext.distributor == null || !ext.distributor.isValid()) {
            return;
        }
        PromoDatabase.getInstance(BaseApplication.instance).distributorDao().save(ext.distributor);
        BaseApplication.instance.savedDistributor = ext.distributor;
    }

    private static void saveCoupon(ExtState ext) {
        if (ext == null || ext.coupon == null || !ext.coupon.isValid()) {
            return;
        }
        PromoDatabase.getInstance(BaseApplication.instance).couponDao().save(ext.coupon);
        BaseApplication.instance.savedCoupon = ext.coupon;
    }

    /**
     * A plain substring test, so any text containing qr_code anywhere matches.
     */
    public static boolean isQrCode(String str) {
        return str.contains("qr_code");
    }

    /**
     * Matches each key=value piece by key prefix. An empty value gives -1 for numeric fields, and
     * a non-numeric value throws NumberFormatException, which is logged and leaves the field
     * unchanged.
     */
    private static void parseParam(ExtState ext, String param) {
        try {
            String value = getParamValue(param);
            boolean isNull = TextUtils.isEmpty(value);
            if (param.startsWith("itemid=")) {
                ext.itemId = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("itemtype=")) {
                // One raw type feeds two fields: the normalized type and the legacy type.
                int type = isNull ? -1 : Integer.parseInt(value);
                ext.itemType = ItemTypes.normalizeType(type);
                ext.legacyType = ItemTypes.getLegacyType(type);
            } else if (param.startsWith("itemidentifier=")) {
                ext.itemIdentifier = value;
            } else if (param.startsWith("compyid=")) {
                ext.compyId = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("compyidentifier=")) {
                ext.compyIdentifier = value;
            } else if (param.startsWith("opentype=")) {
                ext.openType = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("code=")) {
                ext.code = value;
            } else if (param.startsWith("lessonid=")) {
                ext.lessonId = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("status=")) {
                ext.status = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("messagecode=")) {
                ext.messageCode = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("qr_code=")) {
                ext.qrCode = value;
            } else if (param.startsWith("c_id=")) {
                ext.coupon.couponId = value;
            } else if (param.startsWith("c_u_id=")) {
                ext.coupon.userId = value;
            } else if (param.startsWith("d_id=")) {
                ext.coupon.deviceId = value;
            } else if (param.startsWith("start_time=")) {
                ext.coupon.startTime = value;
            } else if (param.startsWith("end_time=")) {
                ext.coupon.endTime = value;
            } else if (param.startsWith("distributor_id=")) {
                ext.distributor.distributorId = value;
            } else if (param.startsWith("promotion_id=")) {
                ext.distributor.promotionId = value;
            } else if (param.startsWith("periodid=")) {
                ext.periodId = isNull ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("charge=")) {
                ext.charge = isNull ? -1 : Integer.parseInt(value);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    public static ExtState parseUrl(String url, int worker, boolean jump) {
        ExtState ext = null;
        String[] pieces = url.split("//");
        if (pieces.length == 2) {
            ext = new ExtState(worker, jump);
            String[] params = pieces[1].split("\\?");
            for (String param : params) {
                parseParam(ext, param);
            }
        }
        saveCoupon(ext);
        saveDistributorInfo(ext);
        return ext;
    }

    /**
     * Only type-1 items load a card from both databases; other types report success with null
     * data.
     */
    public static void sendItemInfo(DbConnection db, CourseDbConnection courseDb, ExtState ext) {
        try {
            Serializable cardItem = null;
            if (ItemTypes.isType1(ext.itemType)) {
                cardItem = CourseCardRepository.getInstance().loadCard(db, courseDb, ext.itemId);
            }
            sendSuccessBroadcast(ext, cardItem);
        } catch (Exception e) {
            AppLogger.logError(e);
            sendFailBroadcast(null, Integer.MIN_VALUE);
        }
    }

    /**
     * Sends failure only when offline; when online, nothing is sent.
     */
    private static void failIfOffline() {
        if (!ApiRequests.isNetworkAvailable())
            sendFailBroadcast(null, Integer.MIN_VALUE);
    }

    public static void loadAsync(ExtState ext, boolean shouldFetch) {
        loadInBackground(ext, shouldFetch, false);
    }

    /**
     * shouldFetch is stored as fromBackground. With an openType of 3 or 4, an item that is not
     * bought still proceeds to sendItemInfo; type-20 items skip the ownership check.
     */
    public static void loadInBackground(ExtState ext, boolean shouldFetch, boolean shouldFetch2) {
        ext.fromBackground = shouldFetch;
        int openType = ext.openType;
        boolean shouldFetchOnServer = !(openType == 3 || openType == 4);
        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                if (!ItemTypes.isType20(ext.itemType)) {
                    boolean isBought = DetailLogger.verifyItem(db, ext.itemId, ext.itemType, ext.compyId, ext.compyIdentifier, ext.itemIdentifier, ext, true);
                    // Here the task ends without item info; a failure is broadcast only when
                    // offline.
                    if (shouldFetchOnServer && !isBought) {
                        failIfOffline();
                        return;
                    }
                }
                sendItemInfo(db, courseDb, ext);
            } catch (Exception e) {
                sendFailBroadcast(null, Integer.MIN_VALUE);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Looks up the record under a fixed numeric key and the manager index URL. When none is
     * stored, an empty DistributorInfo is returned, so the result is never null.
     */
    public static DistributorInfo getSavedDistributor() {
        DistributorInfo info = PromoDatabase.getInstance(BaseApplication.instance).distributorDao().findByKey(1475918356, ServerUrls.managerIndexUrl);
        if (info == null) {
            info = new DistributorInfo();
        }
        return info;
    }

    /**
     * Same lookup for the coupon, with an empty CouponInfo as the default.
     */
    public static CouponInfo getSavedCoupon() {
        CouponInfo info = PromoDatabase.getInstance(BaseApplication.instance).couponDao().findByKey(1475918356, ServerUrls.managerIndexUrl);
        if (info == null) {
            info = new CouponInfo();
        }
        return info;
    }

    /**
     * Uses the first option whose id equals buyInfo.accessId. With no match, neither object is
     * linked and no price is set.
     */
    public static void matchProduct(BannerItem bannerItem, BuyInfo buyInfo) {
        for (AccessInfo accessInfo : bannerItem.accessInfos) {
            if (accessInfo.id == buyInfo.accessId) {
                bannerItem.buyInfo = buyInfo;
                buyInfo.accessInfo = accessInfo;
                computePrice(buyInfo, accessInfo, bannerItem.accessInfos);
                break;
            }
        }
    }
}
