/*
 * Drives PermissionHelper's camera, microphone and storage requests under Robolectric and records
 * which callback fires in the shared calls list. For the granted case, CAMERA is granted on the
 * shadow application first, so the helper should run the granted callback straight away. For the
 * refusal, the test waits for the library's BridgeActivity to be started, builds that activity
 * from the captured intent and hands it a denied result. Callbacks arrive asynchronously, so each
 * check polls, sleeping and draining the main looper, before it reads calls.
 */
package com.bravano.vvportal.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions as the pages ask for them: granted runs the action, denied the other one. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Each callback appends "granted [...]" or "denied [...]" in the order it fires, and the test
     * reads entries by position, so the first request's result must be at index 0 before the
     * second request is made.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Polls at most 200 times, 20 ms apart (about 4 s), until calls holds count entries. On
     * timeout it returns quietly, so a callback that never fires shows up as an
     * IndexOutOfBoundsException from calls.get rather than here.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && calls.size() < count; i++) {
            Thread.sleep(20);
            // Idling the main looper runs whatever the helper posted to the main thread, which is
            // where the callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void grantedRunsTheActionAndDeniedTheDeniedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        PermissionHelper.requestCameraPermission(activity, null,
                granted -> calls.add("granted " + granted), denied -> calls.add("denied " + denied));
        await(1);
        assertEquals("granted [android.permission.CAMERA]", calls.get(0));

        // the user refuses the microphone in the system dialog the bridge opens
        PermissionHelper.requestRecordAudioPermission(activity, null,
                granted -> calls.add("granted " + granted), denied -> calls.add("denied " + denied));
        Intent bridge = null;
        // Same 200 × 20 ms poll, this time for the next activity the host started. If none
        // appears, bridge stays null and the getComponent call below throws.
        for (int i = 0; i < 200 && bridge == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            bridge = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        // The bridge is built from the very intent the helper sent, so it carries the request the
        // helper is waiting on.
        BridgeActivity dialog = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        // Calls the bridge's result method directly with RECORD_AUDIO marked PERMISSION_DENIED, as
        // the system dialog would on refusal; the helper must then run only the denied callback,
        // which is the second entry in calls.
        dialog.onRequestPermissionsResult(1, new String[]{"android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_DENIED});
        await(2);
        assertEquals("denied [android.permission.RECORD_AUDIO]", calls.get(1));
    }

    @Test
    public void anyOtherHostAsksNothing() throws Exception {
        // A plain String passed where a host is expected is accepted without error, but neither
        // callback may run. One 100 ms sleep and a single looper drain give any stray callback
        // time to show up before the emptiness check.
        PermissionHelper.requestStoragePermission("not a host", null, g -> calls.add("granted"), d -> calls.add("denied"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }
}
