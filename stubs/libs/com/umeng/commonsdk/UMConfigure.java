// Stand-in for Umeng common SDK (UMConfigure): records the configuration it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
        Log.i("UMConfigure", "init deviceType=" + deviceType);
    }
}
