/*
 * Independent static string helpers: natural-order comparison, width-limited ellipsizing, hex and
 * char-code conversion, pattern checks, an XML character validity test, joining the most recent
 * words, number wording, lenient parsing and two-decimal formatting, repeating-key XOR over UTF-8
 * bytes, and an index-to-label lookup. Only the number-wording methods call one another
 * (convertUnder100 to convertUnder20 to convertDigits), and the XOR decrypt methods repeat the
 * encrypt loop.
 */
package com.dalnezo.makefont.commutil;

import android.text.TextUtils;

import com.dalnezo.makefont.Logger;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 字符串按照自然排序算法进行排序比较
     */
    public static int compareNatural(String s1, String s2) {
        // Nulls sort first: two nulls are equal, and null is less than any string.
        int ret = 0;
        if (s1 == null && s2 == null) {
            ret = 0;
        } else if (s1 == null && s2 != null) {
            ret = -1;
        } else if (s1 != null && s2 == null) {
            ret = 1;
        } else {
            String[] test1 = s1.split("");
            String[] test2 = s2.split("");
            int loop = Math.min(test1.length, test2.length);
            for (int i = 0; i <= loop; i++) {
                // Reaching the end of test1 means it is a prefix of test2 (less) or the two
                // matched fully (equal); running out of test2 first makes s1 greater.
                if (i == test1.length) {
                    if (i != test2.length) {
                        ret = -1;
                    } else {
                        ret = 0;
                    }
                    break;
                }
                if (i == test2.length) {
                    ret = 1;
                    break;
                }
                // An element that does not parse as an integer stays at Integer.MAX_VALUE, so a
                // numeric element sorts before a non-numeric one, and two non-numeric elements
                // fall through to plain compareTo.
                int i1 = Integer.MAX_VALUE;
                int i2 = Integer.MAX_VALUE;
                try {
                    i1 = Integer.parseInt(test1[i]);
                } catch (Exception e) {
                    //非数字
                }
                try {
                    i2 = Integer.parseInt(test2[i]);
                } catch (Exception e) {
                    //非数字
                }
                if (i1 != i2) {
                    // The numeric difference is the result; for example, elements 3 and 12 give
                    // -9.
                    ret = i1 - i2;
                    break;
                } else {
                    // Equal numbers written differently, such as "1" and "01", are still told
                    // apart by text comparison.
                    int ch = test1[i].compareTo(test2[i]);
                    if (ch != 0) {
                        ret = ch;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * @return 过长的string截断并加上"..."
     */
    public static String ellipsize(String ori, int maxLength) {
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(ori)) {
            return "";
        } else {
            int length = 0;
            // Each character adds 2 or 1 to a running width, depending on the pattern test. When
            // the width first exceeds maxLength, the text before the current character gets "..."
            // appended; with width-1 characters and maxLength 3, "abcdef" becomes "abc...".
            for (int i = 0; i < ori.length(); i++) {
                String s = ori.substring(i, i + 1);
                if (s.matches("")) {
                    length += 2;
                } else {
                    length += 1;
                }
                if (length > maxLength) {
                    String temp = ori.substring(0, i);
                    temp += "...";
                    Logger.logError("", "" + temp);
                    return temp;
                }
            }
            return ori;
        }
    }

    /**
     * Concatenates each char's hex code without padding or separators; for example, "A\n" gives
     * "41A".
     */
    public static String toHex(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            sb.append("" + Integer.toHexString(str.charAt(i)).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Each element after the first must parse as a decimal number, which becomes one char; a
     * non-numeric element throws NumberFormatException.
     */
    public static String parseCharCodes(String str) {
        StringBuffer sb = new StringBuffer();
        String[] ss = str.split("");
        for (int i = 1; i < ss.length; i++) {
            int n = Integer.valueOf(ss[i]);
            sb.append((char) n);
        }
        return sb.toString();
    }

    /**
     * 是否包含模式字符
     */
    public static boolean containsPatternMatch(String str) {
        // Null gives false; otherwise the trimmed text is searched for any occurrence, whereas
        // isFullMatch and matchesTextPattern require the whole input to match.
        if (null == str) {
            return false;
        } else {
            String trim = str.trim();
            Pattern p = Pattern.compile("");//匹配模式字符
            Matcher m = p.matcher(trim);
            return m.find();
        }
    }

    /**
     * 完全匹配某种模式
     */
    public static boolean isFullMatch(String input) {
        return input.matches("");
    }

    public static boolean matchesTextPattern(String str){
        return matchesRegex("", str);
    }

    /**
     * Compiles the pattern again on every call.
     */
    private static boolean matchesRegex(String regex, String str){
        Pattern pCha = Pattern.compile(regex);
        Matcher mCha = pCha.matcher(str);
        return mCha.matches();
    }

    /**
     * String中是否含有XML规范中所不可识别的那些特殊字符
     * <p/>
     * 有效字符:
     * <p/>
     * (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF)) ||
     * ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF))
     */
    public static boolean containsInvalidChar(String text) {
        // Stops at the first char outside the XML-allowed ranges; an empty string has no such char
        // and returns false.
        boolean valid = true;
        int index;
        int max = text.length();
        for (index = 0; index < max; index++) {
            char ch = text.charAt(index);
            if (!isValidXmlChar(ch)) {
                valid = false;
                break;
            }
        }
        return !valid;
    }

    private static boolean isValidXmlChar(char ch) {
        // Works on single UTF-16 chars, so surrogate units 0xD800 to 0xDFFF fall in no range, and
        // any character outside the Basic Multilingual Plane makes containsInvalidChar return
        // true.
        return ch == 0x0 ||
                ch == 0x9 ||
                ch == 0xA ||
                ch == 0xD ||
                (ch >= 0x20 && ch <= 0xD7FF) ||
                (ch >= 0xE000 && ch <= 0xFFFD) ||
                (ch >= 0x10000 && ch <= 0x10FFFF);
    }

    /**
     * Walks backwards so the newest (last) words come first, and stops after five; for example,
     * [a,b,c,d,e,f,g] gives "g,f,e,d,c". A null or empty list gives an empty string.
     */
    public static String joinRecent(ArrayList<String> words) {
        String ret = "";
        if (words != null && words.size() > 0) {
            for (int i = words.size() - 1; i >= 0; i--) {
                if (words.size() - i > 5) {
                    break;
                }
                if (i == words.size() - 1) {
                    ret += "" + words.get(i);
                } else {
                    ret += "," + words.get(i);
                }
            }
        }
        return ret;
    }

    /**
     * 把数字的每一位替换为对应的文字
     */
    public static String convertDigits(int num) {
        // Each decimal digit of num indexes the ten-entry table by its value; a negative num
        // throws NumberFormatException on the minus sign.
        String[] number = {"", "", "", "", "", "", "", "", "", ""};
        char[] chTemp = String.valueOf(num).toCharArray();
        StringBuilder chs = new StringBuilder();
        for (char chnNum : chTemp) {
            chs.append(number[Integer.parseInt("" + chnNum)]);
        }
        return chs.toString();
    }

    /**
     * 转换小于20的数字
     */
    public static String convertUnder20(int num) {
        // Below 10 uses the digit table, 10 returns a fixed string, and 11 to 19 return a fixed
        // prefix plus convertDigits(num - 10), so 13 ends with the word for 3.
        if (num < 10) {
            return convertDigits(num);
        } else if (num == 10) {
            return "";
        } else {
            return "" + convertDigits(num - 10);
        }
    }

    /**
     * 转换小于100的数字
     */
    public static String convertUnder100(int num) {
        // From 20 up, only the first two characters are read, so num must be below 100. A zero
        // units digit gives the tens word plus a fixed suffix (as for 40); otherwise the result is
        // the tens word, a separator and the units word (as for 47).
        if (num < 20) {
            return convertUnder20(num);
        } else {
            char[] chars = String.valueOf(num).toCharArray();
            if (chars[1] == '0') {
                return convertDigits(Integer.parseInt("" + chars[0])) + "";
            } else {
                return convertDigits(Integer.parseInt("" + chars[0])) + "" + convertDigits(Integer.parseInt("" + chars[1]));
            }
        }
    }




    /**
     * 转换为数字
     */
    public static int parseIntSafe(String strValue) {
        // Null, empty or non-matching input returns 0 instead of throwing.
        int value = 0;
        if (!TextUtils.isEmpty(strValue)) {
            if (isIntegerString(strValue)) {
                value = Integer.valueOf(strValue);
            }
        }
        return value;
    }

    public static boolean isIntegerString(String str) {
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("");
        java.util.regex.Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


    /**
     * xor encrypt
     */
    public static byte[] xorEncrypt(byte[] data, String key) {
        // Byte i is XORed with key byte i mod key length, so with a 3-byte key, data byte 4 uses
        // key byte 1. Applying the same key twice restores the data, which is how xorDecrypt
        // works.
        byte[] keys = key.getBytes(Charset.forName("UTF-8"));
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keys[i % (keys.length)]);
        }
        return result;
    }

    /**
     * xor decrypt
     *
     * @param data encoded data
     */
    public static String xorDecrypt(byte[] data, String key) {
        // Same loop as xorEncrypt, then the result is decoded as UTF-8.
        Charset CHARSET = Charset.forName("UTF-8");
        byte[] keys = key.getBytes(CHARSET);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keys[i % (keys.length)]);
        }
        return new String(result, CHARSET);
    }

    /**
     * xor decrypt
     */
    public static String xorDecryptString(String data, String key) {
        // Encodes the input string to UTF-8 bytes first, then runs xorDecrypt over them.
        return xorDecrypt(data.getBytes(Charset.forName("UTF-8")), key);
    }


    /**
     * 给两个字之间添加换行
     */
    public static String addNewlineBetweenChars(String text) {
        // Null or empty gives an empty string; "abc" becomes "a\nb\nc" with no trailing newline.
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                sb.append(chars[i]);
                if (i != chars.length - 1) {
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * 转换为数字类型
     */
    public static float parseFloatSafe(String strFloat) {
        // Null, empty or unparsable input yields 0; a parse error is printed, not thrown.
        if (TextUtils.isEmpty(strFloat)) {
            return 0;
        } else {
            try {
                float value = Float.parseFloat(strFloat);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }


    /**
     * 保留2位小数
     */
    public static String formatFloat(float value) {
        // BigDecimal(float) takes the float's exact binary value before rounding half-up to two
        // places. The double's string drops trailing zeros, so one decimal digit is padded: 2.5f
        // gives "2.5" and then "2.50", and 3f gives "3.0" and then "3.00".
        String temp = "" + new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (temp.endsWith(".0") || (temp.contains(".") && temp.substring(temp.indexOf(".")).length() == 2)) {
            temp += "0";
        }
        return temp;
    }


    /**
     * Indexes 1 to 7 select fixed labels; any other index keeps the initial value.
     */
    public static String getLabelForIndex(int idx) {
        String label = "";
        switch (idx) {
            case 1:
                label = "";
                break;
            case 2:
                label = "";
                break;
            case 3:
                label = "";
                break;
            case 4:
                label = "";
                break;
            case 5:
                label = "";
                break;
            case 6:
                label = "";
                break;
            case 7:
                label = "";
                break;
            default:
                break;
        }
        return label;
    }
}
