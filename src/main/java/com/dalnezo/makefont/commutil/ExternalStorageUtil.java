/*
 * Helpers that return the device's primary external storage root, treating the storage as
 * available when it is mounted or shared.
 */
package com.dalnezo.makefont.commutil;

import android.os.Environment;

import java.io.File;

/**
 * 一些常用函数
 */

public class ExternalStorageUtil {

    /* Checks if external storage is mounted or shared */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_SHARED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when storage is neither mounted nor shared.
     */
    public static File getExternalStorageDir() {
        File ret = null;
        if (isExternalStorageAvailable()) {
            File root = Environment.getExternalStorageDirectory();
            ret = root;
        }
        return ret;
    }

    /**
     * Never returns null because of availability: when storage is unavailable, it still returns
     * the root path directly.
     */
    public static String getExternalStoragePath() {
        File file = getExternalStorageDir();
        if (file != null) {
            return file.toString();
        } else {
            return Environment.getExternalStorageDirectory().toString();
        }
    }


}
