/*
 * Runs the app without a device under Robolectric, against an in-process FontServer, and records
 * each screen it moves to. It starts from the launcher intent and builds and sets up that
 * activity. It then advances the main looper until the activity starts another one, and repeats
 * with the new intent up to makefont.screens times, 2 by default. Each screen is rendered
 * offscreen at 480x800 to a numbered PNG. The server address and the permissions are set before
 * any activity is created.
 */
package com.dalnezo.makefont.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.dalnezo.makefont.server.FontServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start on this machine: Robolectric is the device. The backend's replacement runs
 * in-process; the app is opened from its launcher intent and each screen it moves to is opened in
 * turn, named on stdout and drawn to target/start/NN-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static {
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit calls back on the main thread, as on a device
    }

    @Test
    public void start() throws Exception {
        FontServer server = FontServer.start(0);
        System.setProperty("makefont.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens' permission checks pass with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/start");
        dir.mkdirs();
        int screens = Integer.getInteger("makefont.screens", 2);
        // The loop ends early when a screen starts no other activity within the wait.
        for (int n = 1; intent != null && n <= screens; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible before it is
            // drawn.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Cleared so the wait below can tell whether this screen started a new activity.
            intent = null;
            // Waits at most 100 rounds of 100 ms of looper time plus 20 ms of real time, giving
            // timers and server replies time to arrive.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                // getNextStartedActivity removes the recorded intent, so each started activity is
                // seen once.
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
            // The number is zero-padded to two digits, so the files sort in the order the screens
            // were visited.
            File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
            draw(activity, png);
            System.out.println("screen " + n + ": " + cls.getName() + " -> " + png);
        }
        server.stop();
    }

    private static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at a fixed 480x800, so the decor view has bounds to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
