/*
 * Decrypts Base64 text with AES in CBC mode and PKCS5 padding, using one fixed string's bytes as
 * both key and IV, and returns the trimmed plaintext.
 */
package com.dalnezo.makefont.commutil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static String decrypt(String encrypted) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("AES_KEY_16_BYTES".getBytes("utf-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, skeySpec, iv);
            // Flag 2 is Base64.NO_WRAP.
            byte[] original = cipher.doFinal(Base64.decode(encrypted.getBytes(), 2));
            return (new String(original)).trim();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as bad padding or malformed Base64, yields an empty string instead
            // of an exception.
            return "";
        }
    }
}
