/*
 * Builds a per-day key from the date the class first loads; it never refreshes afterwards.
 */
package com.dalnezo.makefont;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WrittenCharsKey {
    private static String dateStamp = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    public static final String WRITTEN_CHARS_KEY = "new_written_chars_num_" + dateStamp;
}
