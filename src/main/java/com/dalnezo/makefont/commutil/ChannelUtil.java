/*
 * Reads one manifest meta-data entry of the running app through the package manager. A missing
 * bundle, a missing key or a failed package lookup all give "", so callers never get null.
 */
package com.dalnezo.makefont.commutil;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalnezo.makefont.MainApplication;

/** 渠道号: 取自清单的 meta-data (CHANNEL_CODE: 内部渠道号, UMENG_CHANNEL: 友盟渠道号) */
public class ChannelUtil {

    private static String metaData(String key) {
        try {
            MainApplication app = MainApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-string values are converted with String.valueOf, so integer meta-data 1001
            // becomes "1001".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannelCode() {
        return metaData("CHANNEL_CODE");
    }

    public static String getUmengChannel() {
        return metaData("UMENG_CHANNEL");
    }
}
