/*
 * Wraps zip4j. Extraction is handed to ZipExtractor, and compression adds a whole folder to an
 * archive with Deflate at normal level, optionally encrypted with standard zip encryption.
 */
package com.dalnezo.makefont.commutil;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;

public class ZipUtil {

    public static File[] unzipFromPath(String zipFilePath, String dstPath, String password, boolean delZipAfterUnzip) throws ZipException {
        // Passes every argument unchanged and lets ZipException propagate, unlike zipFile.
        return ZipExtractor.extractArchive(zipFilePath, dstPath, password, delZipAfterUnzip);
    }

    /** 把目录 srcPath 压缩为 zipFilePath, password 为空时不加密 */
    public static boolean zipFile(String srcPath, String zipFilePath, boolean includeRootFolder, String password) {
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setIncludeRootFolder(includeRootFolder);
            // A null or empty password leaves the archive unencrypted.
            if (password != null && password.length() > 0) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(password);
            }
            ZipFile zip = new ZipFile(zipFilePath);
            // Entry names are written in the GBK charset.
            zip.setFileNameCharset("GBK");
            zip.addFolder(srcPath, parameters);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }
}
