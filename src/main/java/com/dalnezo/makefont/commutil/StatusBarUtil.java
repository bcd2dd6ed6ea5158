/*
 * Sets an activity's status bar to a solid color.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        // The translucent flag is cleared and system bar background drawing is enabled first,
        // because setStatusBarColor takes effect only in that window state.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
