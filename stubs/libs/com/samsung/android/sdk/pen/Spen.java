// Stand-in for the Samsung S Pen SDK (pen.Spen): no S Pen features on this device.
package com.samsung.android.sdk.pen;

import android.content.Context;

public class Spen {
    public static final int DEVICE_PEN = 0;

    public void initialize(Context context) {
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }

    public static String getSpenPackageName() {
        return "com.samsung.android.sdk.spen30";
    }
}
