/*
 * Keeps a font's remote file paths and local character images in step with stored state.
 * cacheFontFiles asks FontApiClient for the font's directory and records each non-empty image,
 * config and background path in FontConfig under the user id captured at construction. The static
 * buildDeletedCharsMessage compares the database's finished characters with the PNGs on disk. It
 * passes the missing ones to markCharsWritten, prunes them from a preference list kept per font,
 * and returns a message naming them, or an empty string.
 */
package com.dalnezo.makefont.createrttf.write;

import android.content.Context;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class WriteFontDirLoader {
    private int userId;
    private FontItemNormalizer fontItemHolder;

    public WriteFontDirLoader(FontItemNormalizer fontItemHolder) {
        this.fontItemHolder = fontItemHolder;
        userId = UserInfo.getInstance().getUserId();
    }

    void cacheFontFiles() {
        // A failure changes nothing; only non-empty paths from a successful reply are stored.
        FontApiClient.getInstance().getFontDir(fontItemHolder.getFontItem().fontId, new ResultCallback<FontDir>() {
            @Override
            public void onSuccess(FontDir data) {
                if (data.getSmallImagePath() != null && data.getSmallImagePath().length() > 0) {
                    FontConfig.getInstance().setWritingPicAliyunPathByName(userId, fontItemHolder.getFontItem().fontId, data.getSmallImagePath());
                }
                if (data.getConfigPath() != null && data.getConfigPath().length() > 0) {
                    FontConfig.getInstance().setWritingConfAliyunPathByName(userId, fontItemHolder.getFontItem().fontId, data.getConfigPath());
                }
                if (data.getBackViewPath() != null && data.getBackViewPath().length() > 0) {
                    FontConfig.getInstance().setWritingHandWritingAliyunPathByName(userId, fontItemHolder.getFontItem().fontId, data.getBackViewPath());
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    public static String buildDeletedCharsMessage(Context context, int userId, int fontId) {
        if (TtfDatabase.getInstance().countFinishedChars(userId, fontId) > 0) {
            ArrayList<String> dbCharsList = TtfDatabase.getInstance().listFinishedCodes(userId, fontId);
            ArrayList<String> deletedCharList = new ArrayList<String>();
            for (int i = 0; i < dbCharsList.size(); i++) {
                // Stored codes are hexadecimal while image files are named by decimal value, e.g.
                // "4e00" is checked as 19968.
                File file = new File(StoragePaths.getCharImagePath(fontId, "" + Integer.parseInt(dbCharsList.get(i), 16)));
                if (!file.exists()) {
                    deletedCharList.add(dbCharsList.get(i));
                }
            }
            if (deletedCharList.size() != 0) {
                // The preference holds codes joined by "_" with a trailing "_"; split drops the
                // trailing empty piece.
                String arr = PreferencesUtil.getString(context, "new_written_chars_" + fontId, "");
                ArrayList<String> codes = new ArrayList<String>(Arrays.asList(arr.split("_")));
                ArrayList<String> writedDeletedList = new ArrayList<String>();
                ArrayList<String> unWritedDeletedList = new ArrayList<String>();
                // Missing codes found in that list are removed from it and passed to
                // markCharsWritten with 0; all other missing codes go with 1.
                for (String code : deletedCharList) {
                    if (codes.contains(code)) {
                        codes.remove(code);
                        writedDeletedList.add(code);
                    } else {
                        unWritedDeletedList.add(code);
                    }
                }
                TtfDatabase.getInstance().markCharsWritten(userId, fontId, writedDeletedList, 0, null, null);
                TtfDatabase.getInstance().markCharsWritten(userId, fontId, unWritedDeletedList, 1, null, null);
                StringBuilder code = new StringBuilder();
                for (String s : codes) {
                    code.append(s);
                    code.append("_");
                }
                // Written back without the missing codes, in the same joined form.
                PreferencesUtil.putString(context, "new_written_chars_" + fontId, code.toString());
                StringBuilder deletedChars = new StringBuilder();
                // Only codes that were in the preference list are named, at most 10: three codes
                // give "A 、B 、C ，", and the tenth entry is followed by "..." even when exactly ten
                // exist. If every missing code came from outside the list, the message is still
                // returned with no characters named.
                if (writedDeletedList.size() > 0) {
                    for (int j = 0; j < writedDeletedList.size() && j < 10; j++) {
                        deletedChars.append(TtfDatabase.getInstance().getCharFontChar(userId, fontId, writedDeletedList.get(j)));
                        if (j != writedDeletedList.size() -1 && j != 9) {
                            deletedChars.append(" 、");
                        } else {
                            if (j == 9) {
                                deletedChars.append("...");
                            }
                            deletedChars.append(" ，");
                        }
                    }
                }
                return "非常遗憾地告诉您，这几个字被您删掉啦：" + deletedChars.toString() + "请重写一下吧~";
            }
        }
        // Also reached when nothing is finished or every image file exists.
        return "";
    }
}
