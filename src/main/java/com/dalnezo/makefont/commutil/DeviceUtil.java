/*
 * Supplies the device fields sent with requests: an OS string, the model name, the secure Android
 * ID and the UI language. Most getters are aliases: every OS alias returns the same value as
 * getSystem, and every model alias returns the same value as getPlatformType.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** 请求公共参数里的设备信息: sys 为系统版本号, ptype 为机型 */
public class DeviceUtil {

    /** 系统版本号 */
    public static String getSystem() {
        // Prefixes the release string, so a release of "13" yields "android13".
        return "android" + Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() { return getSystem(); }

    public static String getSystemType() { return getSystem(); }

    public static String getSystemName() { return getSystem(); }

    public static String getSys() { return getSystem(); }

    public static String getSystemInfo() { return getSystem(); }

    public static String getDeviceInfo() { return getSystem(); }

    public static String getSysName() { return getSystem(); }

    public static String getSysVersion() { return getSystem(); }

    /** 平台类型(机型) */
    public static String getPlatformType() {
        return Build.MODEL;
    }

    public static String getPhoneType() { return getPlatformType(); }

    public static String getDeviceType() { return getPlatformType(); }

    public static String getPtype() { return getPlatformType(); }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage(Context context) {
        // Gives the language code of the current configuration locale, such as "zh" or "en", with
        // no region part.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
