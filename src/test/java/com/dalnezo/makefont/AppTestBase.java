package com.dalnezo.makefont;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.server.FontServer;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the backend's replacement runs in-process (one per test JVM, since the app's API
 * clients are singletons), the permissions the splash asks for are granted, and waitFor drains the
 * main looper while the app waits on the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit calls back on the main thread, as on a device
    }

    protected static FontServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = FontServer.start(0);
            System.setProperty("makefont.server", server.baseUrl());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one; Robolectric's has none
        UserInfo.getInstance().setUserId(UserInfo.NO_USER_ID);
        Thread.sleep(1100); // the app ignores a tap within a second of the last one, whichever test made it
    }

    /** Drains the main looper until the condition holds; false after about ten seconds. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Signs a user in by phone through the app's own sign-in call (the replacement creates the user
     * on first use) and keeps the id as the sign-in screen does; returns the id.
     */
    protected static int signIn(String phone) throws InterruptedException {
        String[] id = new String[1];
        ApiManager.getInstance().smsLogin("1", phone, new ResultCallback<String>() {
            @Override
            public void onSuccess(String userId) { id[0] = userId; }

            @Override
            public void onFailure(String msg) { id[0] = "-1"; }
        });
        waitFor(() -> id[0] != null);
        int userId = Integer.parseInt(id[0]);
        UserInfo.getInstance().setUserId(userId);
        UserInfo.getInstance().setRegion("1");
        return userId;
    }

    /** Pays for a user's font, as only a test may: an order made through the replacement, then marked paid there. */
    protected static void payFor(int uid, String fontId) throws Exception {
        URL order = new URL(server.baseUrl() + "/font/order/createOrder.json?userId=" + uid + "&fontId=" + fontId + "&payType=1");
        String reply = new String(order.openStream().readAllBytes(), StandardCharsets.UTF_8);
        server.markOrderPaid(JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("orderNumber").getAsString());
    }

    /** Waits for the next screen the app starts and returns its intent, or null. */
    protected static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
