// Stand-in for the Huawei device extension API (hardware.hwtouchweight.TouchForceManager): this device has no force touch.
package com.huawei.android.hardware.hwtouchweight;

import android.content.Context;

public class TouchForceManager {
    public TouchForceManager(Context context) {
    }

    public boolean isSupportForce() {
        return false;
    }
}
