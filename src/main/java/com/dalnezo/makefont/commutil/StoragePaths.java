/*
 * Builds the on-disk layout of each handwritten font under AppConfig.handwritingDir plus the font
 * id. The layout has subfolders for character images, writing, face pictures, temporary names,
 * camera pages and characters cut from camera pages, plus a config.ini that lists uploaded
 * characters. Directory methods return paths that end in File.separator, so file names can be
 * appended directly. loadUploadCodes reads the names already recorded, and appendAndSaveCodes uses
 * it to append only new ones.
 */
package com.dalnezo.makefont.commutil;

import com.dalnezo.makefont.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** 字库相关的本地路径: 每个字库一个目录 handwritingDir/字库id/ ，目录路径都以分隔符结尾 */
public class StoragePaths {

    /** 下载的 ttf 字体 */
    public static String getDownloadTtfDir() {
        // Only this method creates its directory; the others just build strings.
        String dir = AppConfig.localFontDir + "download" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    public static String getGrzkDir(Object fontId) {
        // fontId is concatenated through its toString, so id 12 gives handwritingDir + "12/", and
        // getGrzkFilePath then adds "12.ttf". handwritingDir has to end with a separator for the
        // id folder to sit inside it.
        return AppConfig.handwritingDir + fontId + File.separator;
    }

    public static String getGrzkFilePath(Object fontId) {
        return getGrzkDir(fontId) + fontId + ".ttf";
    }

    /** 手写字的图片, 文件名为字码 + ".png" */
    public static String getCharsDir(Object fontId) {
        return getGrzkDir(fontId) + "chars" + File.separator;
    }

    public static String getCharImagePath(Object fontId, String code) {
        return getCharsDir(fontId) + code + ".png";
    }

    /** 手写笔迹 */
    public static String getWritingDir(Object fontId) {
        return getGrzkDir(fontId) + "writing" + File.separator;
    }

    /** 已写字码的配置文件, 每行 "文件名=字码" */
    public static String getConfigFile(Object fontId) {
        return getGrzkDir(fontId) + "config.ini";
    }

    /** 字库展示图 */
    public static String getFacePicDir(Object fontId) {
        return getGrzkDir(fontId) + "face" + File.separator;
    }

    public static String getFontNameImage(Object fontId) {
        return getGrzkDir(fontId) + "fontname.png";
    }

    public static String getTempNamesDir(Object fontId) {
        return getGrzkDir(fontId) + "tempnames" + File.separator;
    }

    public static String getTempNamePng(Object fontId, String index) {
        return getTempNamesDir(fontId) + index + ".png";
    }

    /** 拍照模板的整页照片 */
    public static String getCameraPagesDir(Object fontId) {
        return getGrzkDir(fontId) + "camerapages" + File.separator;
    }

    public static String getCameraPageFile(Object fontId, String pageNum) {
        return getCameraPagesDir(fontId) + pageNum + ".jpg";
    }

    /** 拍照切出的单字 */
    public static String getCameraCharsDir(Object fontId) {
        return getGrzkDir(fontId) + "camerachars" + File.separator;
    }

    public static String getCameraCharFile(Object fontId, String code) {
        return getCameraCharsDir(fontId) + code + ".png";
    }

    /** 配置文件中的文件名(字码)列表, 文件不存在时为 null */
    public static ArrayList<String> loadUploadCodes(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file returns null rather than an empty list, so callers can tell "no
            // config file" apart from "config file with no entries".
            return null;
        }
        ArrayList<String> codes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    // Only the part before the first "=" is kept, so "19968=4E00" yields "19968".
                    // A line without "=" is kept whole.
                    codes.add(line.split("=")[0]);
                }
            }
        } catch (Exception e) {
            // On a read error, the codes gathered so far are returned.
            e.printStackTrace();
        }
        return codes;
    }

    /** 把新上传的字追加进字库的配置文件, 成功返回 true */
    public static boolean appendAndSaveCodes(int fontId, List<?> charCodes, List<?> charNames) {
        String path = getConfigFile(fontId);
        // Existing names are read before the file is opened for appending, so names already
        // present are not written twice.
        ArrayList<String> saved = loadUploadCodes(path);
        // The parent directory must exist for FileOutputStream to create config.ini.
        new File(path).getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8")) {
            // charCodes: hex codes already on the server; charNames: decimal names of the new ones
            ArrayList<String> names = new ArrayList<>();
            // Example: the code "4E00" parsed as hex becomes "19968".
            for (int i = 0; charCodes != null && i < charCodes.size(); i++) names.add("" + Integer.parseInt(String.valueOf(charCodes.get(i)), 16));
            for (int i = 0; charNames != null && i < charNames.size(); i++) names.add(String.valueOf(charNames.get(i)));
            if (saved == null) saved = new ArrayList<>();
            for (String name : names) {
                // Checking and adding against saved also drops duplicates within this same batch.
                if (!saved.contains(name)) {
                    saved.add(name);
                    // The key is the decimal name and the value is its code as at least four
                    // upper-case hex digits, so 19968 writes "19968=4E00".
                    writer.write(name + "=" + String.format("%04X", Integer.parseInt(name)) + "\n");
                }
            }
            return true;
        } catch (Exception e) {
            // A non-numeric entry throws and the method returns false. Lines written before the
            // failure stay in the file, because the writer is closed on the way out.
            e.printStackTrace();
            return false;
        }
    }
}
