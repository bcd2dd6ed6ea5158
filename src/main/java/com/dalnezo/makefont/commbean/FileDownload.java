/*
 * Describes one download job and its local result: the URL and expected byte size, the names and
 * local paths of the zip, ttf and preview files, the item or note template it belongs to, and the
 * live progress and state. Each setter changes one value on its own, and nothing here checks that
 * the paths, type and state agree, so whoever updates an instance must keep them consistent.
 */
package com.dalnezo.makefont.commbean;

import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import java.io.Serializable;

/**文件下载相关
 */
public class FileDownload implements Serializable {
    /**
     * Fixed id, so serialized copies stay readable after the class changes as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -7807263178338458239L;
    /**
     * Values 1 to 4 are the states for downloadState; they share numbers with the type constants
     * below (NETWORK and NOTE_TEMPLATE_ZIP are both 1), so the field a number came from decides
     * what it means.
     */
    public static final int NETWORK = 1;//网络
    public static final int LOCAL =2;//本地
    public static final int LOADING =3;//下载中
    public static final int WAITING = 4;//等待
    public static final  int NOTE_TEMPLATE_ZIP = 1;//自定义笔记本模板
    public static final int TYPE_FONT_ZIP = 2;//字体
    private String downloadUrl;//下载链接
    /**
     * Starts at -1 until setDownloadFileSize is called; the size is in bytes, and as an int it
     * cannot go past 2,147,483,647, about 2 GB.
     */
    private int downloadFileSize = -1;//下载文件大小 字节
    private String zipName;//下载的zip名称
    private String ttfName;//下载的ttf名称
    private String localNamePicPath;//本地下载的预览图片名称
    private String localZipPath;//本地下载的zip路径
    private String localTTFPath;//本地下载的ttf路径
    private int type;//下载类型 1.下载自定义笔记本zip 2 下载字体zip
    private MainMyFontsWrittenItem item;//主界面 自己的字体和手写笔记条目
    private  ProductTemplate noteTemplate;//模板

    /**
     * Starts at -1 before setProgress is first called.
     */
    private int progress=-1;//下载进度
    /**
     * A new object begins in the NETWORK state.
     */
    private int downloadState =NETWORK;//当前下载状态
    public String getLocalNamePicPath() {
        return localNamePicPath;
    }

    public void setLocalNamePicPath(String localNamePicPath) {
        this.localNamePicPath = localNamePicPath;
    }
    public int getDownloadFileSize() {
        return downloadFileSize;
    }

    public void setDownloadFileSize(int downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getTtfName() {
        return ttfName;
    }

    public void setTtfName(String ttfName) {
        this.ttfName = ttfName;
    }

    public String getLocalZipPath() {
        return localZipPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocalZipPath(String localZipPath) {
        this.localZipPath = localZipPath;
    }

    public String getLocalTTFPath() {
        return localTTFPath;
    }

    public void setLocalTTFPath(String localTTFPath) {
        this.localTTFPath = localTTFPath;
    }

    public MainMyFontsWrittenItem getItem() {
        return item;
    }

    public ProductTemplate getNoteTemplate() {
        return noteTemplate;
    }

    public void setNoteTemplate(ProductTemplate noteTemplate) {
        this.noteTemplate = noteTemplate;
    }

    public void setItem(MainMyFontsWrittenItem item) {
        this.item = item;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public String toString() {
        // The text leaves out localNamePicPath.
        return "FileDownload{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", downloadFileSize=" + downloadFileSize +
                ", zipName='" + zipName + '\'' +
                ", ttfName='" + ttfName + '\'' +
                ", localZipPath='" + localZipPath + '\'' +
                ", localTTFPath='" + localTTFPath + '\'' +
                ", type=" + type +
                ", item=" + item +
                ", noteTemplate=" + noteTemplate +
                ", progress=" + progress +
                ", downloadState=" + downloadState +
                '}';
    }
}
