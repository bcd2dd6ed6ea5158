package com.dalnezo.makefont.commutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    public static boolean writeText(String text, File file, boolean append) {
        FileUtil2.ensureParentDir(file.getAbsolutePath());
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
