/*
 * Static shortcuts that forward to AppUtil. isInstalled and isAppInstalled both call
 * AppUtil.isPackageInstalled with the same name, and getInstalledVersion returns
 * AppUtil.getVersionName.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;

public class AppInstallChecker {

    public static boolean isInstalled(String packageName) {
        return AppUtil.isPackageInstalled(packageName);
    }

    public static boolean isAppInstalled(String packageName) {
        return AppUtil.isPackageInstalled(packageName);
    }

    public static String getInstalledVersion(Context context) {
        return AppUtil.getVersionName(context);
    }

    /**
     * density is the display scale factor, dpi divided by 160, so a 480 dpi screen gives 3.0.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
