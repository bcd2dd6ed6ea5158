/*
 * Reads the bundled tab-separated character and note tables into lists, and wraps common file
 * work: UTF-8 text reading and writing, copying assets, files and directory trees, recursive
 * deletion, bitmap saving, size totals, an HTTP download and starting APK installation. All copies
 * go through copyStream, which prepares parent directories and uses readAll to pull the whole
 * stream into memory. Most methods print IOExceptions and report failure through the return value
 * ("", null or false) instead of throwing. A few methods get their context from
 * MainApplication.getInstance rather than from a parameter.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.NoteInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/** 文件、目录与 assets 读写 */
public class FileUtil {

    /** 6886 个字的列表, assets/chars_6886.txt: 每行 "字码(十六进制)\t字\t拼音\t声调" */
    public static final String CHAR_LIST_ASSET = "chars_6886.txt";
    /** 字的注释, assets/char_notes.txt: 每行 "分类\t字\t拼音\t注释" */
    public static final String NOTE_LIST_ASSET = "char_notes.txt";

    /**
     * One row of the character list. The paired fields id/code, fontChar/character and
     * tone/shengdiao hold the same values, because the constructor sets each pair together.
     */
    public static class CharEntry {
        public int indexNum;
        public String id;
        public String code;
        public String fontChar;
        public String character;
        public String pinyin;
        public String tone;
        public String shengdiao;
        public int category;
        public int writeStatus;
        public String imgUrl;
        public int status;

        public CharEntry(int indexNum, String code, String fontChar, String pinyin, String tone, int category,
                         int writeStatus, String imgUrl, int status) {
            this.indexNum = indexNum;
            this.id = this.code = code;
            this.fontChar = this.character = fontChar;
            this.pinyin = pinyin;
            this.tone = this.shengdiao = tone;
            this.category = category;
            this.writeStatus = writeStatus;
            this.imgUrl = imgUrl;
            this.status = status;
        }
    }

    /**
     * Splits an asset into rows of tab-separated columns. A missing asset reads as "", which
     * yields no rows, so callers get an empty list. The limit -1 keeps trailing empty columns, so
     * "4E00\t一\t\t" gives four columns.
     */
    private static ArrayList<String[]> readAssetTable(String name) {
        ArrayList<String[]> rows = new ArrayList<>();
        // Accepts both \n and \r\n line endings. Blank or whitespace-only lines are skipped.
        for (String line : readAssetText(MainApplication.getInstance(), name).split("\r?\n")) {
            if (line.trim().length() > 0) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    public static ArrayList<CharEntry> loadCharEntries() {
        ArrayList<CharEntry> list = new ArrayList<>();
        ArrayList<String[]> rows = readAssetTable(CHAR_LIST_ASSET);
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            // indexNum counts from 1 in file order. Hex codes are upper-cased with Locale.US so
            // that lookups do not depend on the device locale. Each row needs at least two columns
            // because r[1] is read without a check. Missing pinyin or tone columns become "".
            list.add(new CharEntry(i + 1, r[0].toUpperCase(Locale.US), r[1], r.length > 2 ? r[2] : "", r.length > 3 ? r[3] : "", 0, 0, null, 0));
        }
        return list;
    }

    public static ArrayList<NoteInfoBean> loadNoteInfos() {
        ArrayList<NoteInfoBean> list = new ArrayList<>();
        // Only the category column is required; missing later columns become "".
        for (String[] r : readAssetTable(NOTE_LIST_ASSET)) {
            NoteInfoBean info = new NoteInfoBean();
            info.mCategory = r[0];
            info.mFontChar = r.length > 1 ? r[1] : "";
            info.mPinYin = r.length > 2 ? r[2] : "";
            info.mNote = r.length > 3 ? r[3] : "";
            list.add(info);
        }
        return list;
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it in every case, including when an
     * exception is thrown.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Creates the destination's parent directories first, then loads the whole source into memory
     * before writing, so a large file costs its full size in heap.
     */
    private static void copyStream(InputStream in, File dst) throws IOException {
        ensureParentDir(dst.getAbsolutePath());
        try (InputStream src = in; OutputStream out = new FileOutputStream(dst)) {
            out.write(readAll(src));
        }
    }

    /** assets 中的文本, 读不到时为 "" */
    public static String readAssetFile(AssetManager assets, String name) {
        try {
            return new String(readAll(assets.open(name)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String readAssetText(Context context, String name) {
        return readAssetFile(context.getAssets(), name);
    }

    public static String readText(Context context, String name) {
        return readAssetText(context, name);
    }

    public static String readTextFile(Context context, String name) {
        return readAssetText(context, name);
    }

    /** 文件的文本, 读不到时为 null */
    public static String readTextFile(String path) {
        // Unlike the asset readers, a failure here returns null rather than "", so callers must
        // check for null.
        try {
            return new String(readAll(new FileInputStream(path)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeTextFile(String path, String content) {
        try {
            // Missing parent directories are created first, and any existing file is replaced.
            ensureParentDir(path);
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(content.getBytes("UTF-8"));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeText(String text, File file, boolean append) {
        ensureParentDir(file.getAbsolutePath());
        // With append true the text is added at the end; with false the file is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyAssetFile(Context context, String name, File dst) {
        try {
            copyStream(context.getAssets().open(name), dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyAssetFile(Context context, String name, String dst) {
        return copyAssetFile(context, name, new File(dst));
    }

    /** 复制到目录 dir 下的同名文件 */
    public static void copyAssetFile(String name, String dir) throws IOException {
        // Unlike the other copy methods, this one throws instead of returning false, and it reads
        // assets through the application instance.
        copyStream(MainApplication.getInstance().getAssets().open(name), new File(dir, name));
    }

    public static boolean copyFile(File src, File dst) {
        try {
            copyStream(new FileInputStream(src), dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    /** overwrite 为 false 时目标已存在就不复制 */
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        // This short-circuits. With overwrite false and an existing target, it returns true
        // without copying, so true means the target is present, not that a copy was made.
        return (!overwrite && new File(dst).exists()) || copyFile(src, dst);
    }

    public static void copyDirectory(String src, String dst) {
        // If src is not a directory, listFiles gives null and the loop does nothing, leaving only
        // an empty dst.
        File[] files = new File(src).listFiles();
        // dst is created before its children are copied so that files have a directory to land in.
        // Failures on single files are ignored.
        new File(dst).mkdirs();
        for (int i = 0; files != null && i < files.length; i++) {
            File target = new File(dst, files[i].getName());
            if (files[i].isDirectory()) {
                copyDirectory(files[i].getAbsolutePath(), target.getAbsolutePath());
            } else {
                copyFile(files[i], target);
            }
        }
    }

    /** 删除文件或目录里的全部内容; deleteSelf 为 false 时保留目录本身 */
    public static void deleteFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because File.delete removes a directory only when it is
        // empty. The results of delete are not checked.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteFile(files[i], true);
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    public static void deleteFile(File file) { deleteFile(file, true); }

    public static void deleteFiles(File file) { deleteFile(file, true); }

    public static void deleteFiles(String[] paths) {
        for (String path : paths) {
            deleteFile(new File(path), true);
        }
    }

    public static void deleteDirectory(File dir) { deleteFile(dir, true); }

    public static void deleteDir(File dir) { deleteFile(dir, true); }

    public static void deleteDir(File dir, boolean deleteSelf) { deleteFile(dir, deleteSelf); }

    public static void deleteFileDir(File dir, boolean deleteSelf) { deleteFile(dir, deleteSelf); }

    public static void clearDirectory(File dir, boolean deleteSelf) { deleteFile(dir, deleteSelf); }

    /** 删除后重建为空目录 */
    public static File recreateDir(File dir) {
        // Removes the old contents and then calls mkdirs, so the returned directory is empty if
        // the deletion succeeded.
        deleteFile(dir, true);
        dir.mkdirs();
        return dir;
    }

    public static File recreateDir(String path) { return recreateDir(new File(path)); }

    public static File getDirectory(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    public static void ensureParentDir(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** 父目录已建好的文件 */
    public static File getFile(String path) {
        ensureParentDir(path);
        return new File(path);
    }

    /** 新建(已有则保留)的空文件 */
    public static File createFile(String path) {
        File file = getFile(path);
        try {
            // createNewFile leaves an existing file untouched. An IOException is printed and the
            // File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** 按扩展名存为 jpg 或 png */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        ensureParentDir(file.getAbsolutePath());
        // The extension test ignores case. Any other name, including one with no extension, is
        // written as PNG. Quality 100 matters only for JPEG.
        boolean jpg = name.toLowerCase(Locale.US).endsWith(".jpg") || name.toLowerCase(Locale.US).endsWith(".jpeg");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static long sizeOf(File file) {
        // A file contributes its length, a directory contributes the sum of its whole tree, and a
        // missing path contributes 0.
        long size = file.isFile() ? file.length() : 0;
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            size += sizeOf(files[i]);
        }
        return size;
    }

    /** 几个目录的总大小, 如 "1.5MB"; 为空时是 str_settings_null 的文字 */
    public static String calculateSize(String[] paths) {
        long size = 0;
        for (String path : paths) {
            size += sizeOf(new File(path));
        }
        // Example: 1536 bytes gives "1.5KB" and 1048576 gives "1.0MB". A zero total, including the
        // case where every path is missing, shows the resource text.
        if (size == 0) {
            return MainApplication.getInstance().getString(R.string.str_settings_null);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    /** 下载到 savePath, 失败时不留下文件 */
    public static void downloadFile(String url, String savePath) {
        File file = new File(savePath);
        try {
            // The URL is first passed through AppConfig.serverUrl. The connect timeout is 15 s and
            // the read timeout is 30 s.
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // A non-200 response writes nothing and leaves any existing file at savePath as it is.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                copyStream(conn.getInputStream(), file);
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so that a failed download is not taken for a complete
            // one.
            file.delete();
        }
    }

    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed when context is not an Activity, because starting an activity from
        // another context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content URI comes from AppFileProvider.getFileUri, which also receives the intent.
        // The MIME type is the Android package type, so the package installer handles the intent.
        intent.setDataAndType(AppFileProvider.getFileUri(intent, apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openApk(Context context, File apkFile) { installApk(context, apkFile); }
}
