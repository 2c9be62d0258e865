package com.bravano.vvportal.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the Android host would do it (not app code): starts the stand-in server
 * (stubs/server) on the port the app's API host points at, launches the launcher activity under
 * Robolectric, follows each activity it starts to the main screen, prints the texts on that screen
 * and saves a PNG of it to target/start-screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        // the stand-in server speaks plain http
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int hops = 0; hops < 10; hops++) {
            Intent next = nextStarted(activity);
            if (next == null) break;
            System.out.println("start: " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    // runs the main looper, as the host does, until the activity starts another or some seconds pass
    // (start-up work answers from background threads)
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || activity.isFinishing()) return next;
            Thread.sleep(25);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
