/*
 * Forces a file's data and metadata, or its parent directory's entries, to storage so that newly
 * written, created or deleted files persist.
 */
package com.dalnezo.makefont.commutil;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/** 把文件(或它所在目录的改动)写到磁盘 */
public class FileSync {

    public static void syncFile(String path) {
        syncFile(path, false);
    }

    /** parentDir 为 true 时同步文件所在的目录 (文件的新建、删除) */
    public static void syncFile(String path, boolean parentDir) {
        // The absolute form is taken first so that a bare relative name such as "a.txt" still has
        // a parent directory.
        File file = parentDir ? new File(path).getAbsoluteFile().getParentFile() : new File(path);
        if (file == null || !file.exists()) {
            return;
        }
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
            // Passing true flushes metadata as well as content. Errors are printed, not thrown.
            channel.force(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
