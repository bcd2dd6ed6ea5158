// Stand-in for MobTech MobTools (utils.ResHelper): clears the SDK's cache folder.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class ResHelper {
    public static void clearCache(Context context) {
        delete(new File(context.getCacheDir(), "ShareSDK"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
