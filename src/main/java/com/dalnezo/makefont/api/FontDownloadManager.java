/*
 * Downloads font and note-template zip files through the FileDownloader library, unpacks them and
 * reports progress to listeners registered per URL. Callers register a listener with addCallback
 * and hand a FileDownload to enqueue; the shared queue and the listener map both use
 * getDownloadUrlKey keys, so re-signed links to one file meet in one entry. An entry starts at
 * once while the queue holds at most ten entries; otherwise it waits its turn in insertion order.
 * Each finish or failure sets the final state on the main thread, drops the entry and its
 * listener, and starts the next waiting entry. Finished font downloads are also recorded in
 * LocalFontDao.
 */
package com.dalnezo.makefont.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.ZipUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

public class FontDownloadManager {

    /**
     * getInstance uses double-checked locking, which relies on volatile so that no thread sees a
     * partly built instance.
     */
    private static volatile FontDownloadManager instance;
    /**
     * Static and insertion-ordered, so startNextPending walks it oldest first. An entry stays here
     * from enqueue until the completion or failure path removes it, and it is always stored under
     * its getDownloadUrlKey key.
     */
    private static HashMap<String, FileDownload> downloadQueue = new LinkedHashMap<>();
    /**
     * Holds one listener per key. A second addCallback for the same key replaces the first, and
     * removeTask clears it when the download ends.
     */
    private HashMap<String, DownloadListener> callbacks = new HashMap<>();
    /**
     * Completion and failure outcomes are posted through this main-looper handler, so state
     * changes and listener calls happen on the main thread even when they start on an unzip
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private FontDownloadManager() {
    }

    public static FontDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FontDownloadManager.class) {
                if (instance == null) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so callers see state changes as they happen and can also
     * alter the queue.
     */
    public static Map<String, FileDownload> getDownloadQueue() {
        return downloadQueue;
    }

    public Map<String, DownloadListener> getCallbacks() {
        return callbacks;
    }

    /**
     * 获取下载url的唯一标识
     */
    public static String getDownloadUrlKey(String downloadUrl) {
        String newDownloadUrl = downloadUrl;
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Signed storage links lose everything from ?OSSAccessKeyId on, so a link signed again
            // later keeps the same key. Null or empty input is returned unchanged.
            if (downloadUrl.contains("?OSSAccessKeyId")) {
                newDownloadUrl = downloadUrl.substring(0, downloadUrl.indexOf("?OSSAccessKeyId"));
            } else {
                URL url;
                try {
                    url = new URL(newDownloadUrl);
                    newDownloadUrl = url.getProtocol() + "_" + url.getHost();
                    // getFile holds the path plus any query, so the query stays in the key, and
                    // two paths on one host that end in the same segment and query give the same
                    // key.
                    if (url.getFile() != null && url.getFile().contains("/")) {
                        newDownloadUrl += url.getFile().substring(url.getFile().lastIndexOf("/"));
                    } else {
                        newDownloadUrl += url.getFile();
                    }
                } catch (Exception e) {
                    // A malformed or relative URL throws in the URL constructor before
                    // newDownloadUrl is reassigned, so the raw string becomes the key.
                    e.printStackTrace();
                }
            }
        }
        Logger.logError("cyl", "getDownloadUrlKey:" + newDownloadUrl);
        return newDownloadUrl;
    }

    /**
     * The duplicate check comes first, so a URL whose key is already queued is ignored silently
     * and no listener is called.
     */
    public void enqueue(final FileDownload fileDownload) {
        // 验证
        String downloadUrl = fileDownload.getDownloadUrl();
        FileDownload checkFileDownload = downloadQueue.get(getDownloadUrlKey(downloadUrl));
        if (checkFileDownload != null) {
            Logger.logError("cyl", "已经在下载列队中");
            return;
        }
        // An empty URL is looked up raw, which matches its key because getDownloadUrlKey returns
        // empty input unchanged; the toast appears only when a listener is registered.
        if (TextUtils.isEmpty(downloadUrl)) {
            DownloadListener downloadListener = callbacks.get(downloadUrl);
            if (downloadListener != null) {
                downloadListener.error(null, new Throwable("url is empty !"));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("没有找到下载地址");
                    }
                });
            }
            return;
        }
        // State 4 with progress -2 marks an entry waiting to start, and startNextPending looks for
        // exactly state 4.
        fileDownload.setDownloadState(4);
        fileDownload.setProgress(-2);
        downloadQueue.put(getDownloadUrlKey(downloadUrl), fileDownload);
        // onStart reaches a listener only if it was added before enqueue.
        DownloadListener downloadListener = callbacks.get(getDownloadUrlKey(downloadUrl));
        if (downloadListener != null) {
            downloadListener.onStart();
        }
        // The size includes the entry just added: with ten queued, an eleventh makes the size 11,
        // so it waits until an earlier entry finishes and startNextPending picks it up.
        if (downloadQueue.size() > 10) {
            return;
        }
        startDownload(fileDownload);
    }

    private void startDownload(final FileDownload fileDownload) {
        // Setting state 3 here takes the entry out of startNextPending's reach, so it cannot be
        // started twice.
        FileDownload checkFileDownload = downloadQueue.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
        if (checkFileDownload != null) {
            checkFileDownload.setDownloadState(3);
            checkFileDownload.setProgress(0);
        }
        // setForceReDownload makes FileDownloader fetch again even if a file already exists at the
        // zip path. The request goes to the AppConfig.serverUrl form of the URL, while the keys
        // use the original URL.
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(AppConfig.serverUrl(fileDownload.getDownloadUrl()))
                .addHeader("Referer", "https://app.example")
                .setPath(fileDownload.getLocalZipPath())
                .setForceReDownload(true)
                .setListener(new DownloadListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // 服务端未返回总大小时使用已记录的文件大小
                        int p = (int) ((soFarBytes * 100.00F) / (totalBytes == -1 && fileDownload.getDownloadFileSize() != -1 ? fileDownload.getDownloadFileSize() : totalBytes));
                        // The division is in float. For example, 512000 bytes of an unknown total
                        // (-1) with a recorded size of 1024000 gives 50. When both sizes are -1
                        // the result is negative and clamps to 0. A zero divisor gives Infinity,
                        // which casts to Integer.MAX_VALUE and clamps to 100, or NaN for 0/0,
                        // which casts to 0.
                        if (p < 0) {
                            p = 0;
                        }
                        if (p > 100) {
                            p = 100;
                        }
                        FileDownload checkFileDownload = downloadQueue.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
                        if (checkFileDownload != null) {
                            checkFileDownload.setDownloadState(3);
                            checkFileDownload.setProgress(p);
                        }
                        // The listener is looked up on every tick, so one added or removed
                        // mid-download takes effect on the next progress call.
                        DownloadListener downloadListener = callbacks.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
                        if (downloadListener != null) {
                            downloadListener.onProgressPercent(p);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Logger.logError("cyl", "FontDetailDownloadManager_onCompleted_" + fileDownload.getZipName());
                        // This size becomes the font's zip size in onFontFileReady and the
                        // fallback divisor in progress.
                        fileDownload.setDownloadFileSize(task.getSmallFileTotalBytes());
                        // 把zip解压到目标目录，ttf文件移动并重命名到目标目录，记录字体信息
                        if (fileDownload.getType() == 2) {
                            onFontFileReady(task, fileDownload);
                        } else if (fileDownload.getType() == 1) {
                            // 把zip解压到目标目录，
                            unzipDownloadedZip(task, fileDownload);
                        } else {
                            // A type other than 1 or 2 needs no unpacking and goes straight to the
                            // completion path.
                            onTaskCompleted(fileDownload, task);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        onDownloadFailed(fileDownload, task, e);
                    }
                });
        task.start();
    }

    /**
     * Called from the FileDownloader callback and from the unzip threads, so all state and
     * listener work is posted to the main thread. It sets state 1 and progress -1 before removing
     * the entry and its listener, so a retry needs a fresh addCallback and enqueue.
     */
    private void onDownloadFailed(final FileDownload fileDownload, final BaseDownloadTask task, final Throwable e) {
        Logger.logError("cyl", "FontDetailDownloadManager_onFailed_" + fileDownload.getDownloadUrl());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownload checkFileDownload = downloadQueue.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
                if (checkFileDownload != null) {
                    checkFileDownload.setDownloadState(1);
                    checkFileDownload.setProgress(-1);
                }
                DownloadListener downloadListener = callbacks.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
                if (downloadListener != null) {
                    downloadListener.error(task, e);
                }
                removeTask(fileDownload);
                startNextPending();
            }
        });
    }

    /**
     * Unzips, renames and fetches the cover on a new thread, off the download callback.
     */
    private void onFontFileReady(final BaseDownloadTask task, final FileDownload fileDownload) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only files[0] is used: the first extracted file is renamed to the local TTF
                    // path.
                    File[] files = ZipUtil.unzipFromPath(fileDownload.getLocalZipPath(), StoragePaths.getDownloadTtfDir(), "", true);
                    if (files != null && files.length > 0) {
                        File file = new File(fileDownload.getLocalTTFPath());
                        // renameTo reports failure by returning false rather than throwing, so a
                        // false result is sent to the failure path here.
                        boolean rs = files[0].renameTo(file);
                        if (!rs) {
                            Log.e("cyl", "create file error .");
                            onDownloadFailed(fileDownload, task, new Throwable("create file error ."));
                        } else {
                            MainMyFontsWrittenItem fontItem = fileDownload.getItem();
                            FontDetailItem item = new FontDetailItem();
                            // With a local cover path set, the cover is downloaded, saved as a PNG
                            // and its local path recorded; if the download fails, the whole task
                            // fails and returns before recordFont. Without one, the remote tmpic
                            // value is stored as it is.
                            if (!TextUtils.isEmpty(fileDownload.getLocalNamePicPath())) {
                                // 下载名字封面
                                Bitmap bmp = BitmapUtils.downloadBitmap(fontItem.getTmpic());
                                if (bmp != null) {
                                    BitmapUtils.writePngFile(bmp, fileDownload.getLocalNamePicPath(), 100);
                                    item.setFontNameImageUrl(fileDownload.getLocalNamePicPath());
                                } else {
                                    onDownloadFailed(fileDownload, task, new Throwable("save font name pic error ."));
                                    return;
                                }
                            } else {
                                item.setFontNameImageUrl(fontItem.getTmpic());
                            }
                            item.setDate(fontItem.getDate());
                            item.setDoc_id(fontItem.getDoc_id());
                            // Integer.valueOf throws on a non-numeric id, and get(0) throws on an
                            // empty ttfurl list; both land in the catch below and fail the task.
                            item.setZiku_id(Integer.valueOf(fontItem.getZiku_id()));
                            item.setZiku_name(fontItem.getZiku_name());
                            item.setTtfurl(fontItem.getTtfurl().get(0));
                            item.setFontLocalPath(fileDownload.getLocalTTFPath());
                            item.setFontZipSize(fileDownload.getDownloadFileSize());
                            item.setFontFileSize(new File(fileDownload.getLocalTTFPath()).length());
                            item.setCreateUserId(fontItem.getCreateUserId());
                            item.setDownloadUserId(UserInfo.getInstance().getUserId() + "");
                            // The download time is set on the source item first and then copied,
                            // so both carry the same timestamp.
                            fontItem.setFontDownloadTime(System.currentTimeMillis());
                            item.setFontDownloadTime(fontItem.getFontDownloadTime());
                            item.setZiku_state(fontItem.getZiku_state());
                            item.setOwner_name(fontItem.getAuthor());
                            // recordFont skips the write when checkRecordData fails, yet the task
                            // still completes after it.
                            recordFont(item);
                            // Stores the server date in preferences under the key <ziku_id>_date,
                            // separately from the database record.
                            PreferencesUtil.putLong(MainApplication.getInstance(),fontItem.getZiku_id()+"_date",fontItem.getDate());
                            Logger.logError("test","    item.getZiku_id()="+fontItem.getZiku_id()+"  sp存储的时间戳"+fontItem.getDate());
                            onTaskCompleted(fileDownload, task);
                        }
                    } else {
                        onDownloadFailed(fileDownload, task, new Throwable("unzip file error ."));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from unzipping, the cover fetch or the field copies becomes a
                    // failure carrying that exception.
                    onDownloadFailed(fileDownload, task, e);
                }
            }
        }.start();
    }

    private void unzipDownloadedZip(final BaseDownloadTask task, final FileDownload fileDownload) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Template zips unpack into templateDir followed by the template id and a
                    // separator; for example, id 7 gives <templateDir>7/.
                    String filePath = AppConfig.templateDir + fileDownload.getNoteTemplate().getId() + File.separator;
                    File[] files = ZipUtil.unzipFromPath(fileDownload.getLocalZipPath(), filePath, "", true);
                    if (files != null && files.length > 0) {
                        File templateDir = new File(filePath);
                        // The directory is listed again after unzipping so that top-level __MACOSX
                        // folders, the resource forks that macOS archivers add, can be deleted;
                        // deeper ones are left in place.
                        File[] files2 = templateDir.listFiles();
                        for (File file : files2) {
                            if (file.isDirectory()) {
                                if ("__MACOSX".equals(file.getName())) {
                                    FileUtil.deleteDir(file);
                                }
                            }
                        }
                        onTaskCompleted(fileDownload, task);
                    } else {
                        onDownloadFailed(fileDownload, task, new Throwable("unzip file error ."));
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                    onDownloadFailed(fileDownload, task, e);
                }
            }
        }.start();
    }

    /**
     * Mirrors onDownloadFailed with state 2 and progress 100. Because removeTask also drops the
     * listener, a registered callback gets at most one completed call per enqueue.
     */
    private void onTaskCompleted(final FileDownload fileDownload, final BaseDownloadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownload checkFileDownload = downloadQueue.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
                if (checkFileDownload != null) {
                    checkFileDownload.setDownloadState(2);
                    checkFileDownload.setProgress(100);
                }
                DownloadListener downloadListener = callbacks.get(getDownloadUrlKey(fileDownload.getDownloadUrl()));
                if (downloadListener != null) {
                    downloadListener.completed(task);
                }
                removeTask(fileDownload);
                startNextPending();
            }
        });
    }

    /**
     * Removes both maps' entries by key, so after any outcome the URL can be enqueued again and
     * needs a new addCallback.
     */
    private void removeTask(FileDownload fileDownload) {
        downloadQueue.remove(getDownloadUrlKey(fileDownload.getDownloadUrl()));
        callbacks.remove(getDownloadUrlKey(fileDownload.getDownloadUrl()));
    }

    /**
     * Starts at most one entry per finished task: the first, in insertion order, whose state is
     * still 4; running entries in state 3 are skipped.
     */
    private void startNextPending() {
        for (String url : downloadQueue.keySet()) {
            FileDownload item = downloadQueue.get(url);
            if (item != null && item.getDownloadState() == 4) {
                startDownload(item);
                break;
            }
        }
    }

    private void recordFont(FontDetailItem fontInfo) {
        Logger.logError("test","    recordFont字体时间戳"+fontInfo.getDate());
        // Nothing is written when checkRecordData rejects the item.
        if (!fontInfo.checkRecordData()) {
            Logger.logError("cyl", "recordFont checkRecordData fail ,fontInfo:"
                    + fontInfo.toString());
            return;
        }
        LocalFontDao dao = LocalFontDao.getInstance();
        // hasFont decides between update and insert, so downloading a font again updates its row
        // instead of adding another.
        if (dao.hasFont(fontInfo)) {
            long row = dao.updateFont(fontInfo);
            Logger.logError("cyl", "recordFont updateLocalFont rows:" + row);
        } else {
            long id = dao.insertFont(fontInfo);
            Logger.logError("cyl", "recordFont insertLocalFont id:" + id);
        }
    }

    /**
     * Keys the listener by the normalised URL, so a listener added with one signed link still
     * matches a queue entry enqueued with a differently signed link.
     */
    public void addCallback(String downloadUrl, DownloadListener callback) {
        callbacks.put(getDownloadUrlKey(downloadUrl), callback);
    }

    public void removeCallback(String downloadUrl) {
        callbacks.remove(getDownloadUrlKey(downloadUrl));
    }

    /**
     * Counts every registered listener, including those for URLs that are not queued.
     */
    public int getCallbackCount() {
        return callbacks.size();
    }

}
