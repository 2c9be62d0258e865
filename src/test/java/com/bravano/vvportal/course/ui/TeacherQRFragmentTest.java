/*
 * Tests the teacher QR dialog's save button. The dialog is shown through its static helper, and
 * the test places a bitmap in place of the loaded code. A click through the bound handler writes a
 * JPEG into the public Pictures folder and shows a confirmation toast. The test then checks the
 * file and the dismiss helper. The host is torn down at the end.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.activity.HostActivity;

import cn.touchv.aGM4nb2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TeacherQRFragmentTest {

    @Test
    public void savingWritesTheCodeToPicturesAndSaysSo() throws Exception {
        org.robolectric.android.controller.ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = controller.get();
        // Storage permissions are granted up front, so the save finds them already held.
        shadowOf(host.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        FragmentManager fm = host.getSupportFragmentManager();
        TeacherQRFragment.showQrDialog(fm, "qr/teacher.png");
        shadowOf(Looper.getMainLooper()).idle();
        TeacherQRFragment dialog = (TeacherQRFragment) fm.findFragmentByTag("FRAG_TEACHER_QR");
        assertNotNull(dialog);
        // the code as Glide delivered it
        dialog.qrDrawable = new BitmapDrawable(host.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));

        View save = dialog.getView().findViewById(R.id.btn_teacher_qr_save);
        ((butterknife.internal.DebouncingOnClickListener) shadowOf(save).getOnClickListener()).doClick(save);
        // Waits up to 200 times, 20 ms apart, for a second toast; only the latest one's text is
        // checked.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(host.getString(R.string.s0051), ShadowToast.getTextOfLatestToast());
        // Only files named with the app name, an underscore and a .jpg suffix count, and exactly
        // one must exist and be non-empty.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.startsWith(host.getString(R.string.app_name) + "_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        TeacherQRFragment.dismissQrDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("FRAG_TEACHER_QR"));
        controller.pause().stop().destroy(); // the host leaves the shared EventBus
    }
}
