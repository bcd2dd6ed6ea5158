/*
 * dp-to-pixel conversion from a cached density. The density is loaded lazily from application
 * resources or overwritten by init from an activity. Many alias methods forward to dpToPx, to init
 * or to setStatusBarTransparent. The class also reads system bar heights, detects a navigation bar
 * and sets fullscreen windows.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.dalnezo.makefont.MainApplication;

/** dp/px 换算与界面的屏幕、状态栏设置 */
public class DensityUtil {

    /**
     * 0 means not yet loaded. A density read as 0 would be looked up again on each call.
     */
    private static float density;

    private static float density() {
        if (density == 0) {
            density = MainApplication.getInstance().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest, so 10 dp at density 2.75 gives 27.5 + 0.5 = 28. Negative
        // values truncate toward zero, so -10 dp gives -27.
        return (int) (dp * density() + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    /** 按当前界面的屏幕参数初始化换算用的密度 */
    public static void init(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // This overwrites the cached value, so every later conversion uses this activity's
        // density.
        density = dm.density;
    }

    /**
     * This and the four following methods only call init.
     */
    public static void adaptScreen(Activity activity) {
        init(activity);
    }

    public static void adaptDensity(Activity activity) {
        init(activity);
    }

    public static void applyDensity(Activity activity) {
        init(activity);
    }

    public static void adjustForScreen(Activity activity) {
        init(activity);
    }

    public static void setup(Activity activity) {
        init(activity);
    }

    /** 透明状态栏，暗色图标 */
    public static void setStatusBarTransparent(Activity activity) {
        AppUtil.setTransparentStatusBar(activity);
    }

    /**
     * This and the three following methods only call setStatusBarTransparent.
     */
    public static void initStatusBar(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void setTransparentStatusBar(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void adjustStatusBar(Activity activity) {
        setStatusBarTransparent(activity);
    }

    /** 全屏窗口(相机界面及其上的对话框)不显示状态栏 */
    public static void applyStatusBar(Window window) {
        // A null window is ignored. Passing the flag as its own mask changes only FLAG_FULLSCREEN.
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getStatusBarHeight() {
        Resources res = MainApplication.getInstance().getResources();
        // getIdentifier returns 0 when the framework has no such dimen, so the height falls back
        // to 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Reads the resource even when no navigation bar is shown, so pair it with
        // hasNavigationBar.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** 真实屏幕高度大于可用高度时有导航栏 */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        // Compares the full display size with the app's usable size in either dimension. A real
        // height of 2400 against 2274 shown is true, and a width difference covers a side
        // navigation bar in landscape.
        return real.heightPixels - shown.heightPixels > 0 || real.widthPixels - shown.widthPixels > 0;
    }
}
