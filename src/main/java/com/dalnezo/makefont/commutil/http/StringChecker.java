/*
 * Delegates the char sequence emptiness test to StringUtil.isEmpty unchanged.
 */
package com.dalnezo.makefont.commutil.http;

public final class StringChecker {
    public static boolean isEmpty(CharSequence s) {
        return StringUtil.isEmpty(s);
    }
}
