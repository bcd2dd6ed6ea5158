/*
 * Extracts a zip archive with the zip4j library into a target directory and returns File objects
 * for the extracted regular entries, optionally deleting the archive afterwards. extractArchive
 * only wraps the path in a File and delegates to extractZipFile. Any failure, including a checked
 * ZipException, is rethrown unchecked through rethrow.
 */
package com.dalnezo.makefont.commutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class ZipExtractor {

    /**
     * 解压 zip格式文件
     * @param zipFilePath zip文件路径
     * @param dstPath 解压到的目标路径
     * @param delZipAfterUnzip 是否解压完删除压缩包
     */
    public static File[] extractArchive(String zipFilePath, String dstPath, String password, boolean delZipAfterUnzip) {
        File zipFile = new File(zipFilePath);
        return extractZipFile(zipFile, dstPath, password, delZipAfterUnzip);
    }

    /**
     * 解压zip格式文件
     * @param zipFile zip文件
     * @param dstPath 解压到的目标路径
     * @param delZipAfterUnzip 是否解压完删除压缩包
     */
    public static File[] extractZipFile(File zipFile, String dstPath, String password, boolean delZipAfterUnzip) {

        try {
            //解压
            net.lingala.zip4j.core.ZipFile zipFileDecompression = new net.lingala.zip4j.core.ZipFile(zipFile);//将要解压的文件放入此
            // Entry names are decoded as GBK, so names stored in that charset map to the right
            // file names.
            String charset = "GBK"; //默认编码   压缩和解压缩，zip时的编码
            zipFileDecompression.setFileNameCharset(charset); //设置编码
            // Fails early with ZipException for a missing or damaged archive, before the target
            // directory is created.
            if(!zipFileDecompression.isValidZipFile()){ //检测文件是否存在，是否合法，是否损坏
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }

            File dstFile = new File(dstPath);
            if(!dstFile.exists()){ //目标文件如果不存在就创建
                // mkdir creates only the last path level, so the parent of dstPath must already
                // exist.
                dstFile.mkdir();
            }

            if(zipFileDecompression.isEncrypted()){
                // The password is applied only to encrypted archives and is ignored for plain
                // ones.
                zipFileDecompression.setPassword(password.toCharArray()); //设置密码
            }

            zipFileDecompression.extractAll(dstPath);//将压缩文件解压到指定的目录下file的路径为要解压缩的路径

            List fileHeaderList = zipFileDecompression.getFileHeaders(); //可以获取压缩包的头信息
            List fileList = new ArrayList();
            // Directory entries are skipped; each file entry's name, which may include subfolders,
            // is resolved against dstPath.
            for(Object fileHeader : fileHeaderList) {
                //不是文件夹时
                if (!((net.lingala.zip4j.model.FileHeader) fileHeader).isDirectory()) {
                    fileList.add(new File(dstFile, ((net.lingala.zip4j.model.FileHeader) fileHeader).getFileName()));//创建解压后的文件
                }

            }
            File[] files = new File[fileList.size()];
            fileList.toArray(files);

            if(delZipAfterUnzip){ //解压完是否删除压缩文件
                try {
                    if(zipFile.exists()){
                        // The result of delete is not checked; any exception here is printed and
                        // the extracted files are still returned.
                        zipFile.delete();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            return files;

        }catch (Throwable t){
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
