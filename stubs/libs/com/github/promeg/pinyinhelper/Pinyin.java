// Stand-in for com.github.promeg:tinypinyin (Pinyin: upper-case, toneless pinyin of Chinese characters, through ICU's Han-Latin).
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

public final class Pinyin {
    private static Transliterator hanLatin;

    private Pinyin() {
    }

    public static boolean isChinese(char c) {
        return (c >= 0x4E00 && c <= 0x9FA5) || c == 0x3007;
    }

    public static synchronized String toPinyin(char c) {
        if (!isChinese(c)) return String.valueOf(c);
        if (c == 0x3007) return "LING";
        if (hanLatin == null) hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        // Readings come from ICU rather than the library's own tables, so characters with several
        // readings may differ.
        return hanLatin.transliterate(String.valueOf(c)).trim();
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.length() == 0) return str;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(toPinyin(str.charAt(i)));
        }
        return sb.toString();
    }
}
