/*
 * Tests a character sequence for being null or of length zero; whitespace-only text counts as
 * non-empty.
 */
package com.dalnezo.makefont.commutil.http;

public final class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null||s.length() == 0;
    }
}
