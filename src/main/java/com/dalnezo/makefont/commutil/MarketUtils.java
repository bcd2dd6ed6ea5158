/*
 * Opens the app-store details page for this app. openMarketApp scans installed system packages for
 * an allowlisted store and aims one shared VIEW intent at each match. Stores listed with a class
 * name are targeted by explicit activity, the others by package. launchMarketIntent is tried for
 * each match in turn, and if none opens, the intent is sent with no target.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketUtils {

    /**
     * 跳转Market，如果找到指定应用则展示指定应用的当前应用详情页，否则按照Market默认第一项展示
     */
    public static boolean openMarketApp() {
        Set<String> marketPackages = new HashSet<>();
        marketPackages.add("com.huawei.appmarket");//华为应用商店
        marketPackages.add("com.bbk.appstore");//vivo应用商店
        marketPackages.add("com.oppo.market");//oppo应用市场
        marketPackages.add("com.xiaomi.market");//小米应用市场
        marketPackages.add("com.meizu.mstore");//魅族商店
        marketPackages.add("com.sec.android.app.samsungapps");//三星应用商店
        marketPackages.add("com.lenovo.leos.appstore");//联想乐商店
        marketPackages.add("zte.com.market");//中兴商店
        marketPackages.add("com.yulong.android.coolmart");//酷派商店
        marketPackages.add("com.coolapk.market");//酷安应用商店
        marketPackages.add("com.gionee.aora.market");//金立应用商店

        // These stores get an explicit activity instead of a package filter; an entry here takes
        // effect only if its package is also in marketPackages.
        Map<String, String> marketPackageClasses = new HashMap<>();
        marketPackageClasses.put("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");//三星应用商店
        marketPackageClasses.put("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");//乐视应用商店详情页

        Context context = MainApplication.getInstance();
        PackageManager mPManager = context.getPackageManager();
        List<PackageInfo> appList = mPManager.getInstalledPackages(0);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        for (PackageInfo pi : appList) {
            //仅系统应用
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            String packageName = pi.packageName;
            if (!marketPackages.contains(packageName)) {
                continue;
            }
            if (marketPackageClasses.containsKey(packageName)) {
                Logger.logInfo("MarketUtil", "bad market....." + packageName);
                String className = marketPackageClasses.get(packageName);
                if (className != null) {
                    intent.setClassName(packageName, className);
                }
            } else {
                Logger.logInfo("MarketUtil", "good market....." + packageName);
                // The intent is reused across the loop, so any explicit component left by an
                // earlier store is cleared before targeting by package.
                intent.setComponent(null);
                intent.setPackage(packageName);
            }
            if (launchMarketIntent(context, intent)) {
                return true;
            }
        }
        Logger.logInfo("MarketUtil", "no market.....");
        // When no listed store opened, the intent is launched once more without any target, so the
        // system picks a default market.
        intent.setComponent(null);
        intent.setPackage(null);
        return launchMarketIntent(context, intent);
    }

    private static boolean launchMarketIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // The data URI names this app's own package, so the store opens its details page. NEW_TASK
        // is needed because openMarketApp passes the application context rather than an activity.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start, such as no activity handling the URI, returns false so the caller
        // moves on to the next store.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
