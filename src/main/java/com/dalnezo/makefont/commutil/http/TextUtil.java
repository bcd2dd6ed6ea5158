/*
 * Returns StringUtil.isEmpty for the given char sequence, adding nothing.
 */
package com.dalnezo.makefont.commutil.http;

public final class TextUtil {
    public static boolean isEmpty(CharSequence s) {
        return StringUtil.isEmpty(s);
    }
}
