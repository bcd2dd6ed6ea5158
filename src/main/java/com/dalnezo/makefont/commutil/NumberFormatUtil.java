/*
 * Parses numbers leniently, turning any failure into 0. Also converts strings in a given radix and
 * formats counts with the 万 unit.
 */
package com.dalnezo.makefont.commutil;

/** 数字解析(失败为0)与计数显示 */
public class NumberFormatUtil {

    public static int parseInt(String str) {
        try {
            // Catching Exception covers null (trim throws), non-numbers and overflow. For example,
            // " 42 " gives 42, while "4.2" or null give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String str) { return parseInt(str); }

    public static int parseUserId(String str) { return parseInt(str); }

    public static int parseFontId(String str) { return parseInt(str); }

    public static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) { return parseLong(str); }

    public static long parseTimestamp(String str) { return parseLong(str); }

    public static long parseDateMillis(String str) { return parseLong(str); }

    /** 条码中的 radix 进制串转为十进制数 */
    public static long convertRadix(String str, int radix) {
        // Unlike the parsers, this does not catch errors, so a bad string throws
        // NumberFormatException. Example: "ff" with radix 16 gives 255.
        return Long.parseLong(str.trim(), radix);
    }

    /** 一万以下原样显示，以上显示为 "1.2万" */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // 12345 gives 1.2345, shown as "1.2万". 20000 gives "2.0", whose ".0" is dropped to show
        // "2万". 99999 rounds to "10.0", shown as "10万".
        String s = String.format(java.util.Locale.US, "%.1f", count / 10000f);
        return (s.endsWith(".0") ? s.substring(0, s.length() - 2) : s) + "万";
    }

    /**
     * Returns the parsed int with no formatting; formatNumber is the one that parses and then
     * formats.
     */
    public static int formatCount(String count) { return parseInt(count); }

    public static String formatCompact(int count) { return formatCount(count); }

    public static String formatNumber(String count) { return formatCount(parseInt(count)); }
}
