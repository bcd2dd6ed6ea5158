/*
 * Writes handwriting results to storage. saveStrokeBitmap saves a per-stroke snapshot PNG on a
 * background worker into the user's temp_handwriting folder, which undo reads and clearTempFiles
 * empties. saveCharBitmap writes the finished character as a 500-pixel PNG on the calling thread
 * and runs it through the PersonalFontNative steps into a converted copy. It swaps that copy in
 * and marks the character as written in the database, raising preference counters when the
 * character was not yet processed. saveStrokeJson stores the recorded stroke map under a name
 * derived from the hex character code.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.font.personalfont.PersonalFontNative;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.WrittenCharsKey;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.ExternalStorageUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.createrttf.write.secure.StrokeJsonSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class WritingStorage {
    /**
     * Runs on a ThreadManager worker, and the bitmap is recycled after writing, so the caller must
     * pass one it no longer uses. Files are named by stroke count, e.g. count 3 goes to
     * temp_handwriting/3.png, replacing an older file of that number.
     */
    public static void saveStrokeBitmap(int strokeCount, Bitmap strokeBitmap) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.logError("","SAVE ONE");
                    File file = new File(ExternalStorageUtil.getExternalStoragePath() + "/" + UserInfo.getInstance().getUserDirectory() + "/temp_handwriting");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File pngFile = new File(file.getAbsolutePath() + "/" + strokeCount + ".png");

                    FileOutputStream outStrem = new FileOutputStream(pngFile);
                    strokeBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStrem);
                    outStrem.flush();
                    outStrem.close();

                    strokeBitmap.recycle();
                } catch (Exception e) {
                    // A failure is only printed, and that stroke's snapshot file is then not
                    // written.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveCharBitmap(Context context, final int status, int f_style, String pdwChar, String pngOut, boolean skipSave, Bitmap bmToSave, int bitmapSize) {
        final File fOut = new File(pngOut);
        // The parent folder is created even when skipSave is set, before that early return.
        if (!fOut.getParentFile().exists()) {
            fOut.getParentFile().mkdirs();
        }

        if (skipSave) {
            return;
        }

        try {
            FileOutputStream outStrem = new FileOutputStream(fOut.getAbsolutePath());

            //统一缩放到 500 像素后保存

            if (bitmapSize != 500){
                // The check uses bitmapSize, but the scale factors come from the bitmap's own
                // size, so any bitmap ends up 500 × 500; e.g. 640 wide gives 500/640 = 0.78125.
                Matrix matrix=new Matrix();
                matrix.postScale(500.0f/bmToSave.getWidth(),500.0f/bmToSave.getHeight());
                Bitmap resizeBMP=Bitmap.createBitmap(bmToSave, 0, 0, bmToSave.getWidth(), bmToSave.getHeight(), matrix, true);
                resizeBMP.compress(Bitmap.CompressFormat.PNG, 100, outStrem);
                outStrem.flush();
                outStrem.close();
                resizeBMP.recycle();
            }else {
                bmToSave.compress(Bitmap.CompressFormat.PNG, 100, outStrem);
                outStrem.flush();
                outStrem.close();

            }
        }catch (Exception e){
            // A failed write returns before the native steps, so neither the database nor the
            // preferences are touched.
            e.printStackTrace();
            return;
        }


        String pngTmp = fOut.getAbsolutePath();
        // Drops the last four characters, i.e. a four-character extension: /dir/abc.png gives
        // /dir/abc_temp.png.
        File tmpName = new File(pngTmp.substring(0, pngTmp.length() - 4) + "_temp.png");
        Logger.logError("", "fNew = " + tmpName);

        // Each native step must return 1 to continue: DetectPNG on the saved file,
        // Cvt32TransTo8Trans into the temp file, then DetectPNG on that file. After that the temp
        // file must decode and yield non-empty PNG bytes. Any other outcome deletes the temp file
        // and keeps the first PNG.
        int saveState = PersonalFontNative.DetectPNG(fOut.getAbsolutePath());
        if (1 == saveState) {
            saveState = PersonalFontNative.Cvt32TransTo8Trans(fOut.getAbsolutePath(), tmpName.getAbsolutePath());
            if (1 == saveState) {
                saveState = PersonalFontNative.DetectPNG(tmpName.getAbsolutePath());
                if (1 == saveState) {
                    Bitmap bmp = BitmapFactory.decodeFile(tmpName.getAbsolutePath());

                    if (bmp != null) {
                        byte[] bmpData = BitmapUtils.toPngBytes(bmp);
                        if (bmpData.length > 0) {
                            ActivityFontCreateWritingPic.compressCharImage(pngTmp);
                            // The converted temp file replaces the first PNG under the original
                            // name.
                            fOut.delete();
                            tmpName.renameTo(new File(fOut.getAbsolutePath()));
                            Logger.logError("", "three steps success");
                            Logger.logError("", "save bitmap success");
                            // Only a character not yet processed raises the per-style written
                            // count and is appended, followed by an underscore, to the per-style
                            // new_written_chars list; status 1 is stored in either case.
                            if (TtfDatabase.getInstance().isCharUnprocessed(status, f_style, pdwChar)) {
                                PreferencesUtil.putInt(context, WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + f_style, PreferencesUtil.getInt(context, WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + f_style, 0) + 1);
                                PreferencesUtil.putString(context, "new_written_chars_" + f_style, PreferencesUtil.getString(context, "new_written_chars_" + f_style, "") + pdwChar + "_");
                                Logger.logError("", "新写字的个数：" + PreferencesUtil.getInt(context, WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + f_style, 0) + "   " + WrittenCharsKey.WRITTEN_CHARS_KEY);
                            }
                            TtfDatabase.getInstance().setCharWrittenAndStatus(status, f_style, pdwChar, 1);
                        } else {
                            if (tmpName.exists()) {
                                tmpName.delete();
                            }
                        }
                    } else {
                        if (tmpName.exists()) {
                            tmpName.delete();
                        }
                    }
                } else {
                    if (tmpName.exists()) {
                        tmpName.delete();
                    }
                }
            } else {
                if (tmpName.exists()) {
                    tmpName.delete();
                }
            }
        } else {
            if (tmpName.exists()) {
                tmpName.delete();
            }
        }
    }

    /**
     * The file name is the writing directory followed by the code parsed as hex and written in
     * decimal, e.g. "41" gives 65. A non-hex code throws NumberFormatException, which is caught
     * and printed, so nothing is saved.
     */
    static void saveStrokeJson(int pageId, String unicode, HashMap<String, Object> strokeData) {
        try {
            File file = new File(StoragePaths.getWritingDir(String.valueOf(pageId)));
            if (!file.exists()) {
                file.mkdirs();
            }
            StrokeJsonSaver.saveJson(strokeData, StoragePaths.getWritingDir(String.valueOf(pageId)) + Integer.parseInt(unicode, 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void clearTempFiles() {
        // Empties the same temp_handwriting folder that saveStrokeBitmap fills and undo reads.
        FileUtil.clearDirectory(new File(ExternalStorageUtil.getExternalStoragePath() + "/" + UserInfo.getInstance().getUserDirectory() + "/temp_handwriting"), false);
    }
}
