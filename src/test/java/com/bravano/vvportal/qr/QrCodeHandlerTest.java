package com.bravano.vvportal.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.PromoDatabase;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.ExtState;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.server.ServerUrls;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Scanned codes: what they carry, what is saved and what the app is told. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeHandlerTest {

    /**
     * Broadcasts land here in arrival order; awaitResult removes from the front, so each loadAsync
     * call consumes exactly one entry.
     */
    private final List<Intent> results = new ArrayList<>();

    /**
     * Both actions share one receiver, so whichever outcome loadAsync reports lands in the same
     * list.
     */
    private void listen() {
        IntentFilter filter = new IntentFilter("qr_worker_success");
        filter.addAction("qr_worker_fail");
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
    }

    /**
     * Polls up to 200 × 20 ms, draining the main looper where broadcasts are delivered. It returns
     * null on timeout, so the caller's getAction then throws instead of asserting.
     */
    private Intent awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.isEmpty() ? null : results.remove(0);
    }

    @Test
    public void scannedBookIsSentOnCouponSavedAndUnknownItemOfflineFails() throws Exception {
        // Only the id matters to this test. It is set next to 7, the member the purchase below and
        // the address's c_u_id refer to.
        UserInfo user = new UserInfo(0, 0, 0, 0L, 0, "", "", "", "", "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
        user.id = 7;
        BaseApplication.instance.setCurrentUser(user);
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Records item 501 as bought by member 7; this saved purchase is what makes the success
        // broadcast carry purchased = true.
        UserSession.savePurchase(db, 7, 501, 2, 0, 0, "", null, false);
        DatabaseManager.getInstance().closeDatabase();
        listen();

        // The address carries qr_code, itemid, itemtype, c_id, c_u_id and end_time. Because c_u_id
        // matches the current user, coupon C1 is both returned by getSavedCoupon and set on the
        // application.
        ExtState ext = QrCodeHandler.parseUrl("vvp://qr_code=9?itemid=501?itemtype=4?c_id=C1?c_u_id=7?end_time=2030", 1, true);
        assertEquals(501, ext.itemId);
        assertEquals(4, ext.itemType);
        assertEquals("C1", QrCodeHandler.getSavedCoupon().couponId);
        assertEquals("C1", BaseApplication.instance.savedCoupon.couponId);
        // Runs in the background and reports only by broadcast, hence the wait that follows.
        QrCodeHandler.loadAsync(ext, false);
        Intent result = awaitResult();
        assertEquals("qr_worker_success", result.getAction());
        assertEquals(501, ((ExtState) result.getSerializableExtra("QR_ENTITY")).itemId);
        assertTrue(((ExtState) result.getSerializableExtra("QR_ENTITY")).purchased);

        // an item the member has not bought, with no network: the code's failure broadcast
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline, so item 999, which member 7 never
        // bought, cannot be resolved: the fail action arrives with no QR_ENTITY extra.
        shadowOf(cm).setActiveNetworkInfo(null);
        QrCodeHandler.loadAsync(QrCodeHandler.parseUrl("vvp://itemid=999?itemtype=4", 1, true), false);
        result = awaitResult();
        assertEquals("qr_worker_fail", result.getAction());
        assertNull(result.getSerializableExtra("QR_ENTITY"));
    }

    @Test
    public void invalidCouponOrDistributorIsNotSaved() {
        // a coupon without its user and a distributor without its id are kept nowhere
        QrCodeHandler.parseUrl("vvp://itemid=1?c_id=C2?promotion_id=P1", 1, true);
        // The coupon lookup by key comes back null and no distributor is set on the application,
        // so neither half of this address was stored.
        assertNull(PromoDatabase.getInstance(BaseApplication.instance).couponDao().findByKey(1475918356, ServerUrls.managerIndexUrl));
        assertNull(BaseApplication.instance.savedDistributor);
        // Adding distributor_id is enough for the distributor to be saved with the promotion id
        // from the same address.
        QrCodeHandler.parseUrl("vvp://itemid=1?distributor_id=D1?promotion_id=P1", 1, true);
        assertEquals("P1", QrCodeHandler.getSavedDistributor().promotionId);
        // An address without a qr_code key is not treated as a QR code.
        assertFalse(QrCodeHandler.isQrCode("vvp://itemid=1"));
    }

    @Test
    public void qrBitmapDecodesBackToItsText() throws Exception {
        String text = "https://example.org/book?itemid=501";
        Bitmap bitmap = QrCodeHandler.createQrBitmap(text, null);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the bitmap's ARGB pixels row by row into one array, with stride w and no offset,
        // as RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader decodes it;
        // equality with the input proves the encoded text survived exactly.
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }
}
