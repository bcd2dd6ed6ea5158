/*
 * Converts timestamps that may be in seconds or milliseconds to milliseconds, then formats them as
 * dates or relative display strings in the China locale. formatTime first picks a display level
 * through getTimeDisplayLevel and then builds the text from the same millisecond difference.
 * formatCountdown works on its own, on a millisecond span.
 */
package com.dalnezo.makefont.commutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 时间戳(秒)与日期显示 */
public class TimeUtil {

    public static long getTimestamp() {
        // Whole seconds since the epoch; integer division drops the fraction.
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTime() { return getTimestamp(); }

    public static long getCurrentTimestamp() { return getTimestamp(); }

    /** 服务器时间以秒给出，毫秒值原样使用 */
    private static long toMillis(long time) {
        // Values under 1e11 are taken as seconds and scaled, e.g. 5000 becomes 5,000,000 ms;
        // larger values pass through unchanged.
        return time < 100000000000L ? time * 1000 : time;
    }

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatDate(long time) {
        return format("yyyy-MM-dd", toMillis(time));
    }

    public static String getCurrentDate() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /** 0: 一小时内, 1: 一天内, 2: 一年内, 3: 更早 */
    public static int getTimeDisplayLevel(long time) {
        long now = System.currentTimeMillis();
        long diff = now - toMillis(time);
        if (diff < 3600000L) {
            return 0;
        } else if (diff < 86400000L) {
            return 1;
        }
        // Past one day only the calendar year decides: the same year as now gives 2, otherwise 3.
        // A future time has a negative diff and lands at level 0.
        return format("yyyy", now).equals(format("yyyy", toMillis(time))) ? 2 : 3;
    }

    /** 刚刚 / N分钟前 / N小时前 / MM-dd HH:mm / yyyy-MM-dd */
    public static String formatTime(long time) {
        long millis = toMillis(time);
        long diff = System.currentTimeMillis() - millis;
        switch (getTimeDisplayLevel(time)) {
            case 0:
                // Minutes are truncated, so a diff of 150,000 ms gives 2分钟前. A negative diff from
                // a future time shows 刚刚.
                return diff < 60000L ? "刚刚" : (diff / 60000L) + "分钟前";
            case 1:
                return (diff / 3600000L) + "小时前";
            case 2:
                return format("MM-dd HH:mm", millis);
            default:
                return format("yyyy-MM-dd", millis);
        }
    }

    public static String formatDisplayTime(long time) { return formatTime(time); }

    /** 倒计时: d天HH:mm:ss (不足一天省略天数) */
    public static String formatCountdown(long ms) {
        long s = Math.max(ms, 0) / 1000;
        // Hours are taken modulo 24 because whole days are printed separately. For example,
        // 90,061,000 ms gives s = 90061, which prints as 1天01:01:01. A negative input is clamped
        // to 00:00:00.
        String hms = String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        return s >= 86400 ? (s / 86400) + "天" + hms : hms;
    }
}
