/*
 * Argument checks that return their argument unchanged so they can be used inline in assignments,
 * throwing IllegalArgumentException with the given label when a check fails.
 */
package com.dalnezo.makefont.commutil.http;

public class Preconditions {

    public static <T> T requireNonNull(final T obj, final String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        return obj;
    }

    /**
     * Null and empty get separate messages, so the null test runs first; StringUtil.isEmpty on its
     * own would treat both alike.
     */
    public static <T extends CharSequence> T requireNotEmpty(final T s, final String message) {
        if (s == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        if (StringUtil.isEmpty(s)) {
            throw new IllegalArgumentException(message + " may not be empty");
        }
        return s;
    }
}
