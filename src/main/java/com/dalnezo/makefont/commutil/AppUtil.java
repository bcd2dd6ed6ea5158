/*
 * Static helpers used across the app: status and navigation bar styling, delayed soft-keyboard
 * show and hide, version and package lookups, a vendor check, a tap-throttling guard, intent
 * launchers and a reflective WebView cleanup. The only shared state is lastClickTime and
 * lastClickTag. Every caller of the rapid-click checks reads and overwrites these two fields,
 * including the network receiver.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commutil.http.StringUtil;

import java.lang.reflect.Field;

public class AppUtil {

    /**
     * 将状态栏设为: 透明状态栏, 图标为黑色(字体暗色)。
     * 状态栏会覆盖内容界面，需要在actionbarLayoutId()方法中给出相应高度的布局。
     *
     * @Lowest: Build.VERSION_CODES.KITKAT (4.4)
     */
    public static void setTransparentStatusBar(Activity activity) {
        // On Lollipop and later, content is drawn under a transparent status bar, and
        // LIGHT_STATUS_BAR asks for dark icons (that flag only takes effect from Android M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat supports only the translucent-status flag, which is OR-ed into the window
            // attributes here.
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucentStatus;
            window.setAttributes(attributes);
        } else {
            // Older versions are left unchanged and only log an error.
            Log.e("transParentStatus", "当前Android SDK版本太低(" + Build.VERSION.SDK_INT
                    + ")，只有SDK版本 >= KITKAT才支持透明状态栏，推荐在actionbarLayoutId()方法中根据该条件给出不同高度的布局");
        }
    }

    /**
     * 在魅族手机上隐藏导航栏，其他设备不做处理。
     *
     * @param activity 当前上下文
     */
    public static void setMeizuStatusBarDark(Activity activity) {
        try {
            // Only the exact manufacturer string matches; the change made is hiding the navigation
            // bar.
            if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals("Meizu")) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟100毫秒后让view获取焦点并打开软键盘。
     *
     * @param view 需要获取焦点的view
     */
    public static void showKeyboard(final View view) {
        // Posting defers the focus and keyboard request by 100 ms on the view's message queue;
        // flag 0 makes it an explicit show request.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 0);
                }
            }
        }, 100);
    }

    /**
     * Works like showKeyboard, but with a delay chosen by the caller and the SHOW_IMPLICIT flag.
     */
    public static void showKeyboardDelayed(final View view, long delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delay);
    }

    /**
     * Acts only when a view in the activity has focus, because its window token is required;
     * HIDE_NOT_ALWAYS does not hide a keyboard that was forced open.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View v = activity.getCurrentFocus();
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getWebViewUserAgent() {
        // Builds a suffix of the fixed prefix, the OS release, an underscore and the app version;
        // a release of 9 and a version of 1.0.1 give the prefix followed by 9_1.0.1.
        StringBuilder ua = new StringBuilder(";FZSJsjzz_Android");
        ua.append(Build.VERSION.RELEASE);
        ua.append("_" + AppUtil.getVersionName(MainApplication.getInstance()));

        Logger.logInfo("getWebViewUserAgnet", "getWebViewUserAgnet="+ua.toString());
        return ua.toString();
    }

    /** 获得当前APP版本号（字符串形式），比如 1.0.1 */
    public static String getVersionName(Context context) {

        // Returns an empty string when the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws when the package is absent, which lands in the catch and
            // yields false.
            return MainApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 设备类型 */
    public enum DeviceType {
        /** 小米 */
        XiaoMi,
        /** 华为 */
        HuaWei,
        /** Oppo */
        Oppo,
        /** Vivo */
        Vivo,
        /** 未知 */
        UNKNOWN
    }

    /**
     * 获得设备商
     */
    public static DeviceType getDeviceType() {
        // Whatever StringUtil.isEmpty rejects returns UNKNOWN before any lowercasing.
        if (StringUtil.isEmpty(Build.MANUFACTURER)) {
            return DeviceType.UNKNOWN;
        }
        // Each branch needs both a case-insensitive substring match on the manufacturer and a
        // specific package to be installed. Checks run in order and the first match wins; a device
        // that fails its package test falls through to UNKNOWN.
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi") && isPackageInstalled("com.android.thememanager")) {
            return DeviceType.XiaoMi;
        } else if (Build.MANUFACTURER.toLowerCase().contains("oppo") && isPackageInstalled("com.nearme.themespace")) {
            return DeviceType.Oppo;
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei") && isPackageInstalled("com.huawei.android.thememanager")) {
            return DeviceType.HuaWei;
        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo") && isPackageInstalled("com.bbk.theme")) {
            return DeviceType.Vivo;
        }
        return DeviceType.UNKNOWN;
    }

    /**
     * Static, so one history is shared by every throttled caller, and a call with a different tag
     * replaces it.
     */
    private static long lastClickTime;
    private static int lastClickTag;
    /** 距离上次点击的间隔时间 */
    public static boolean isRapidClick() {
        // The default window is 1000 ms under tag 0.
        return isRapidClick(1000);
    }

    public static boolean isRapidClick(int ms) {

        return checkRapidClick(ms ,0);
    }

    /**
     * Example: a tag-5 call at time 1000 returns false and records 1000. Another tag-5 call at
     * 2500 with ms 2000 sees 1500 ≤ 2000 and returns true without updating, so the window keeps
     * counting from 1000. A different tag, or a gap beyond ms, returns false and becomes the new
     * reference.
     */
    public static boolean checkRapidClick(int ms, int tag) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;

        // 时间倒退时不算快速点击，并更新上次点击时间
        if(timeD >= 0 && timeD <= ms && lastClickTag == tag) {
            return true;
        }

        lastClickTime = currentTime;
        lastClickTag = tag;

        return false;
    }

    /**
     * 打开 QQ 聊天窗口
     * @param context 上下文
     * @param key 生成的唯一 key
     * @return 是否成功打开
     */
    public static boolean openQqChat(Context context, String key) {
        // Starts an activity for a custom-scheme Uri with key appended to its encoded query;
        // returns false if no activity handles it or the start throws.
        Intent i = new Intent();
        i.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 拨打电话
     * @param context 上下文
     * @param phoneNum 电话号码
     */
    public static void dialPhone(Context context, String phoneNum) {
        // ACTION_DIAL only fills in the dialer and places no call; a missing dialer app is only
        // logged.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 当前设备是否为平板 */
    public static boolean isTablet(Context context) {
        // Size class 3 is SCREENLAYOUT_SIZE_LARGE and 4 is XLARGE, so large and extra-large
        // screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
    }

    public static void fixWebViewLeak(WebView webview) {
        Logger.logError("test","Build.MANUFACTURER="+Build.MANUFACTURER);
        // Only for two exact manufacturer strings, this reflectively clears View.mContext on the
        // WebView so it no longer references its context. Any failure, such as a missing field, is
        // only logged.
        if("LeMobile".equals(Build.MANUFACTURER)||"motorola".equals(Build.MANUFACTURER)){ //乐视或摩托罗拉手机
            try {
                Field field = Class.forName("android.view.View").getDeclaredField("mContext");
                field.setAccessible(true);
                Object fidld = field.get(webview);
                if(fidld!=null){
                    field.set(webview,null);
                    Log.e("cyl", "fixLeMemoryLeak WebView true1");
                }else{
                    Log.e("cyl", "fixLeMemoryLeak WebView false1");
                }
            } catch (Throwable throwable) {
                Log.e("cyl", "fixLeMemoryLeak WebView Throwable1:"+throwable.getMessage());
            }
        }

    }
}
