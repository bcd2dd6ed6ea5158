/*
 * Turns a byte array, or a slice of it, into a String using the named charset, and falls back to
 * the platform default charset when that name is not supported.
 */
package com.dalnezo.makefont.commutil.http;

import java.io.UnsupportedEncodingException;

public final class ByteDecoder {
    public static String decode(byte[] input, int offset, int length, String charset) {
        Preconditions.requireNonNull(input, "Input");
        // The charset must be non-null and non-empty; an out-of-range offset or length is left to
        // the String constructor to reject.
        Preconditions.requireNotEmpty(charset, "Charset");
        try {
            return new String(input, offset, length, charset);
        } catch (final UnsupportedEncodingException e) {
            // An unknown charset name does not fail; the bytes are decoded with the default
            // charset instead.
            return new String(input, offset, length);
        }
    }

    public static String decode(byte[] input, String charset) {
        Preconditions.requireNonNull(input, "Input");
        return decode(input, 0, input.length, charset);
    }


}
