package com.dalnezo.makefont.product.pagerlayoutmanager;

import android.util.Log;

/**
 * Settings shared by the paged grid: logging, and the fling speed that turns a page.
 */
public class PagerConfig {
    private static boolean showLog = false;
    static final int FLING_THRESHOLD = 1000;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    static void log(String msg) {
        if (showLog) Log.i("PagerGrid", msg);
    }
}
