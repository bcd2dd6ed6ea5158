/*
 * Application object that runs start-up once per process: it publishes itself as a static
 * instance, prepares AppConfig paths, then sets up image loading, downloads and push registration.
 * The static fields and pendingValue are plain shared values with no synchronization.
 */
package com.dalnezo.makefont;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class MainApplication extends Application {
    private static MainApplication instance;
    public static boolean isNotificationEnabled = false;
    public static boolean hasNewVersion = false;
    public static String deviceToken = "";
    private int pendingValue = 0;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because later code such as FontConfig's constructor reads getInstance().
        instance = this;
        AppConfig.init(this);
        ImageLoaderManager.getInstance().init(getApplicationContext());
        FileDownloader.setup(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                // Arrives asynchronously; deviceToken keeps its earlier value until registration
                // succeeds, and failures are only logged.
                deviceToken = token;
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.logError("push register", s + " " + s1);
            }
        });
    }

    public int getScreenWidth() {
        // Read on each call, so the values follow the current configuration, for example after
        // rotation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public int getPendingValue() {
        return pendingValue;
    }

    public void setPendingValue(int value) {
        pendingValue = value;
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Memory in MB the app may still take for new bitmaps (heap limit less what is in use). */
    public long getUsedMemoryMb() {
        Runtime rt = Runtime.getRuntime();
        // Free heap plus unclaimed headroom: with max 256 MB, total 100 MB and free 20 MB, the
        // result is 256 - 80 = 176 MB.
        return (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) / 1024 / 1024;
    }

    public void killProcess() {
        // ActivityStack.finishAll runs before the process is killed.
        ActivityStack.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
