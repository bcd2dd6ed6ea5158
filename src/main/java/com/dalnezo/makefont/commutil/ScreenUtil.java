/*
 * Converts between dp, px and sp using the resources' display metrics, and reads screen size,
 * density and system bar heights. The context-free dp variants and the navigation bar height are
 * delegated to DensityUtil.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** 屏幕尺寸与单位换算 */
public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds the result. For example, 10 dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) { return DensityUtil.dpToPx(dp); }

    public static int dp2px(float dp) { return DensityUtil.dpToPx(dp); }

    public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }

    public static int dip2px(Context context, float dp) { return dpToPx(context, dp); }

    public static int px2sp(Context context, float px) {
        // Divides by scaledDensity, which includes the user's font scale, so the result follows
        // the text size setting.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // Taken from resource metrics, which may leave out the system bars; getScreenRealSize
        // gives the full display.
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }

    /** 含状态栏、导航栏的真实尺寸 */
    public static Point getScreenRealSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static int getDensityBase(Context context) {
        return metrics(context).densityDpi;
    }

    /** 屏幕宽度按给定 dpi 与实际 dpi 之比缩放 */
    public static int getScaledValue(Context context, int densityDpi) {
        // Multiplying before dividing keeps integer precision. For example, width 1080, densityDpi
        // 320 and an actual density of 480 give 1080*320/480 = 720.
        return getScreenWidth(context) * densityDpi / getDensityBase(context);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 if none is
        // found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return DensityUtil.getNavigationBarHeight(context);
    }
}
