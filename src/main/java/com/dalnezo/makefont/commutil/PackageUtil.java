/*
 * Checks whether a package is installed at or above a given version code.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /** 已安装 packageName 且其版本号不低于 versionCode */
    public static boolean hasNewerVersion(Context context, String packageName, int versionCode) {
        try {
            // Flags 0 request only basic package info. An uninstalled package raises
            // NameNotFoundException, which maps to false. An equal version code counts as true.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
