/*
 * Date parts for display, read with Calendar in the default time zone. Year, month and day go
 * through StringUtil, with the year sent to convertDigits and month and day to convertUnder100.
 * formatDay and formatMonthYear return zero-padded digits instead.
 */
package com.dalnezo.makefont.commutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 签到卡片上的日期: 中文数字的年月日、日、月/年 */
public class DateUtil {

    private static int field(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    public static String getChineseYear(long millis) {
        return StringUtil.convertDigits(field(millis, Calendar.YEAR));
    }

    public static String getChineseMonth(long millis) {
        // Calendar.MONTH counts from 0, so January 0 becomes 1 before conversion.
        return StringUtil.convertUnder100(field(millis, Calendar.MONTH) + 1);
    }

    public static String getChineseDay(long millis) {
        return StringUtil.convertUnder100(field(millis, Calendar.DAY_OF_MONTH));
    }

    public static String formatDay(long millis) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // 5th of a month gives "05".
        return new SimpleDateFormat("dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatMonthYear(long millis) {
        // Month 3 gives "03/" followed by the four-digit year.
        return new SimpleDateFormat("MM/yyyy", Locale.CHINA).format(new Date(millis));
    }
}
