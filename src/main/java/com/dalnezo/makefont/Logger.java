/*
 * Thin wrapper over android.util.Log: info, debug and verbose output appear only while logEnabled
 * is true, and it starts false. Errors are always written. String.valueOf turns a null message
 * into "null".
 */
package com.dalnezo.makefont;

import android.util.Log;

public class Logger {
    public static boolean logEnabled = false;

    public static void logInfo(String tag, String msg) {
        if (logEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        if (logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, String msg) {
        if (logEnabled) Log.v(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
