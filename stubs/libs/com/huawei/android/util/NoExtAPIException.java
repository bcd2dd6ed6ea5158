// Stand-in for the Huawei device extension API (util.NoExtAPIException).
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String msg) {
        super(msg);
    }
}
