/*
 * Checks text against a sensitive-word list that is read once from a text file holding one word
 * per line. Loading groups each multi-character word by its first two characters under a long key.
 * The rest of the word is kept as a suffix in that group's SensitiveLine, and one-character words
 * go into a separate list. containsSensitiveWord tests the single characters first, then slides
 * over each adjacent pair of characters in the text and asks that pair's group whether one of its
 * suffixes follows. ensureLoaded must succeed first, because an unloaded filter reports no match
 * for any text.
 */
package com.dalnezo.makefont.commutil;

import android.text.TextUtils;
import android.util.Log;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SensitiveWordFilter {
    /**
     * Holds the suffixes that share one two-character prefix. maxLength is the longest suffix and
     * limits how far matchAt reads ahead.
     */
    private static class SensitiveLine {
        private final HashSet<String> thirdWords = new HashSet<String>();

        private int maxLength;

        private boolean prefixSensitive;

        /**
         * An empty suffix marks a word that is exactly the two-character prefix, so the prefix
         * alone is a match.
         */
        private void addWord(String subWord) {
            final int len = subWord.length();
            if(len == 0) {
                prefixSensitive = true;
            } else {
                thirdWords.add(subWord);
                maxLength = Math.max(maxLength, len);
            }
        }

        @Override
        public String toString() {
            return "ModelSensitiveLine{" +
                    "thirdWordMaps=" + thirdWords +
                    ", maxLen=" + maxLength +
                    ", minimumUnitKey=" + prefixSensitive +
                    '}';
        }

        /**
         * 前两个字命中的情况
         */
        private void clearIfPrefixSensitive() {
            // When the prefix alone matches, matchAt never reads the suffixes, so dropping them
            // changes no result.
            if(prefixSensitive) {
                thirdWords.clear();
            }
        }

        /**
         * Appends text characters from startIndex one at a time, up to maxLength of them, and
         * checks each partial string against the suffixes. For the word ABCD, stored as suffix CD,
         * and the text xABCDy, the pair AB at index 1 starts at index 3: C misses and CD hits.
         * Positions past the end are skipped, so a short tail simply fails. The builder is cleared
         * first because the caller reuses one builder for every pair.
         */
        private boolean matchAt(StringBuilder builder, char[] lineChars, int startIndex) {
            if(prefixSensitive) {
                return true;
            }
            builder.delete(0, builder.length());
            for(int i = 0; i < maxLength; i++) {
                int index = startIndex + i;
                if(index < lineChars.length) {
                    builder.append(lineChars[index]);
                    if(thirdWords.contains(builder.toString())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private String logTag = "SensitiveWordCheckHelper";

    /**
     * Null until a load succeeds. It is assigned only after the whole file has been read, so a
     * check never sees a partly built map.
     */
    private HashMap<Long, SensitiveLine> sensitiveMap;

    private List<Character> singleCharWords;

    private static SensitiveWordFilter instance;

    private SensitiveWordFilter() {

    }

    /**
     * Double-checked locking on the class object makes concurrent first calls build only one
     * instance.
     */
    public static SensitiveWordFilter getInstance() {
        if(instance == null) {
            synchronized (SensitiveWordFilter.class) {
                if(instance == null) {
                    instance = new SensitiveWordFilter();
                }
            }
        }
        return instance;
    }

    /**
     * Empties both collections and drops the instance. The next getInstance returns a new,
     * unloaded filter, which needs ensureLoaded again.
     */
    public static void release() {
        if(instance != null) {
            if(instance.sensitiveMap != null) {
                instance.sensitiveMap.clear();
            }
            if(instance.singleCharWords != null) {
                instance.singleCharWords.clear();
            }
            instance = null;
        }
    }

    /**
     * 同步读敏感词文档
     * @param sensitiveDoc 外部敏感词库文件路径
     * @return true表示加载完成，false表示发生异常
     */
    public boolean ensureLoaded(String sensitiveDoc) {
        // Returns true without reading when the list is already loaded. After a failed load
        // sensitiveMap stays null, so the next call tries again.
        if (sensitiveMap == null) {
            synchronized (SensitiveWordFilter.class) {
                if (sensitiveMap == null) {
                    return loadSensitiveWords(sensitiveDoc);
                }
            }
        }
        return true;
    }

    /**
     * 同步读敏感词文档
     * @param sensitiveDoc 外部敏感词库文件路径
     * @return true表示加载完成，false表示发生异常
     */
    private boolean loadSensitiveWords(String sensitiveDoc) {
        BufferedReader sensitiveDocReader = null;
        try {
            // 按每行两个字分组，如“我的”，“我是”等
            InputStream sensitiveIs;
            // 若外部的敏感词库文件可用则优先使用
            if (sensitiveDoc != null && new File(sensitiveDoc).exists()) {
                Logger.logInfo(logTag, "init......read sensitive document from local");
                sensitiveIs = new FileInputStream(sensitiveDoc);
            } else {
                Logger.logInfo(logTag, "init......read sensitive document from assets");
                // 从assets中读敏感词文档
                sensitiveIs = MainApplication.getInstance().getAssets().open("sensitive_document.txt");
            }
            sensitiveDocReader = new BufferedReader(new InputStreamReader(sensitiveIs, Charset.defaultCharset()));
            String subLine;
            HashMap<Long, SensitiveLine> sensitiveTmpMap = new HashMap<Long, SensitiveLine>();
            char[] lineChars;
            SensitiveLine sensitiveLine;
            int cnt = 0;
            while ((subLine = sensitiveDocReader.readLine()) != null) {
                subLine = subLine.trim();
                if (subLine.length() > 0) {
                    cnt++;
                    lineChars = subLine.toCharArray();
                    if (lineChars.length == 1) {
                        if (singleCharWords == null) {
                            singleCharWords = new ArrayList<Character>();
                        }
                        singleCharWords.add(lineChars[0]);
                        continue;
                    }
                    // The first char is shifted into bits 24 and up, and the second char fills the
                    // low 16 bits. A char is 16 bits wide, so the two never overlap and each pair
                    // gets its own key.
                    final long modelKey = ((long) lineChars[0] << 24) | lineChars[1];
                    sensitiveLine = sensitiveTmpMap.get(modelKey);
                    if (sensitiveLine == null) {
                        sensitiveLine = new SensitiveLine();
                        sensitiveTmpMap.put(modelKey, sensitiveLine);
                    }

                    // Once a group holds the bare two-character word, later longer words in that
                    // group add nothing.
                    if (sensitiveLine.prefixSensitive) {
                        continue;
                    }

                    if (lineChars.length == 2) {
                        // 前两个字就敏感
                        sensitiveLine.addWord("");
                    } else {
                        String subWord = subLine.substring(2);
                        sensitiveLine.addWord(subWord);
                    }
                }
            }

            // A bare word can appear after longer words of its group, so suffixes added before it
            // are cleared here.
            for (Long key : sensitiveTmpMap.keySet()) {
                SensitiveLine line = sensitiveTmpMap.get(key);
                if (line != null) {
                    line.clearIfPrefixSensitive();
                }
            }

            sensitiveMap = sensitiveTmpMap;
            Log.i(logTag, "init complete.....敏感词库行数:" + cnt + ", 分组数：" + sensitiveTmpMap.size());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(sensitiveDocReader);
        }
        return true;
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 包含敏感词语返回true，否则返回false
     * @param word 要检查的文体
     * @return true 包含敏感字
     */
    public boolean containsSensitiveWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        HashMap<Long, SensitiveLine> sensitiveMap = this.sensitiveMap;
        if (sensitiveMap == null) {
            return false;
        }
        long key;
        SensitiveLine sensitiveLine;
        if (containsSingleChar(word)) {
            return true;
        }
        StringBuilder subBuilder = new StringBuilder();
        char[] charArray = word.toCharArray();
        // The loop stops one short of the end because each step needs a pair. A one-character text
        // is therefore checked only against the single-character list.
        for (int i = 0; i < charArray.length - 1; i++) {
            key = ((long) charArray[i] << 24) | charArray[i + 1];
            sensitiveLine = sensitiveMap.get(key);
            if (sensitiveLine != null) {
                if (sensitiveLine.matchAt(subBuilder, charArray, i + 2)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean containsSingleChar(String word) {
        SensitiveWordFilter sensitiveWordFilter = SensitiveWordFilter.getInstance();
        if (sensitiveWordFilter.singleCharWords != null) {
            for (Character ch : sensitiveWordFilter.singleCharWords) {
                int index = word.indexOf(ch);
                if (index != -1) {
                    return true;
                }
            }
        }
        return false;
    }
}
