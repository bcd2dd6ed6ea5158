/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and returns the ciphertext as Base64.
 */
package com.dalnezo.makefont.createrttf.write.secure;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class DesEncryptor {
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * Delegates to encryptWithKey; any exception is printed and an empty string is returned.
     */
    public static String encrypt(String str){
        try {
            return new String(encryptWithKey(str,""));
        }catch (Exception e){
            e.printStackTrace();
        }
        return  "";

    }

    /**
     * DES加密
     * */
    @SneakyThrows
    public static String encryptWithKey(String str,String customKey) {
        // Both strings become bytes in the platform default charset. Padding rounds the data up to
        // a multiple of 8, e.g. 13 bytes encrypt to 16, which Base64.DEFAULT writes as 24
        // characters plus a line break. @SneakyThrows lets checked exceptions escape undeclared.
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(customKey.getBytes(), "DES");
        // alogrithmString由固定算法+模式+填充方式 组成
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encryptedData = cipher.doFinal(str.getBytes());
        return  Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }
}
