/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. The other
 * methods are aliases of md5.
 */
package com.dalnezo.makefont.commutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 请求签名与密码用的 MD5 摘要(32位小写十六进制) */
public class HashUtil {

    public static String md5(String str) {
        try {
            // String.valueOf turns null into "null", so a null input hashes that four-letter
            // string instead of failing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned, and %02x pads it to two digits. So
                // 0x0A becomes "0a", and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The exception is wrapped as unchecked so that callers need no catch block.
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String str) { return md5(str); }

    public static String encrypt(String str) { return md5(str); }

    public static String hashString(String str) { return md5(str); }

    public static String hashPassword(String str) { return md5(str); }
}
