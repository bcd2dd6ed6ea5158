/*
 * Uploads images, handwriting files and font config files to OSS buckets through one lazily built
 * client, and reports each task's outcome to the listeners held by UploadQueue. Every upload
 * method first calls createOssClient, which returns null while credentials cannot be had, so a
 * later call can still succeed. The client must be built off the main thread: createOssClient
 * throws there, and so does getInstance on first use. The task methods turn errors into onFailure
 * calls, while uploadBitmap lets SDK exceptions propagate.
 */
package com.dalnezo.makefont.upload;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.AppFederationCredentialProvider;
import com.dalnezo.makefont.commutil.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class OssUploader {
    private static OssUploader instance;
    private OSS ossClient;

    /**
     * Synchronized so that concurrent callers cannot build two clients. A null token or a
     * ClientException returns null and leaves ossClient unset, so the next call tries again.
     */
    private synchronized OSS createOssClient() {
        if (isMainThread()) {
            throw new RuntimeException("oss init must be int child thread........");
        }
        if (ossClient == null) {
            try {
                AppFederationCredentialProvider provider = new AppFederationCredentialProvider();
                if (provider.getValidFederationToken() == null) {
                    return null;
                }

                OSSLog.enableLog();
                ClientConfiguration conf = new ClientConfiguration();
                // Connections time out after 15 seconds and socket reads after 30 minutes; at most
                // five requests run at once, and a failed one is retried up to twice.
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(30 * 60 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);
                ossClient = new OSSClient(MainApplication.getInstance(), AppConfig.serverUrl(AppConfig.ossEndpoint), provider, conf);
            } catch (ClientException e) {
                e.printStackTrace();
                return null;
            }
        }
        return ossClient;
    }

    private OssUploader() {
        createOssClient();
    }

    public static synchronized OssUploader getInstance() {
        if (instance == null) {
            synchronized (OssUploader.class) {
                if (instance == null) {
                    instance = new OssUploader();
                }
            }
        }

        return instance;
    }

    /**
     * Returns false without uploading on the main thread or when no client can be built. The
     * bitmap is PNG-encoded in memory, where the quality of 100 is ignored, and the bytes are
     * stored under key2 in the AppConfig.appDataPath bucket.
     */
    public boolean uploadBitmap(String key2, Bitmap bitmap) throws ClientException, ServiceException {
        if (isMainThread()) {
            return false;
        }

        if (createOssClient() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            PutObjectRequest put = new PutObjectRequest(AppConfig.appDataPath, key2, out.toByteArray());
            ossClient.putObject(put);
            return true;
        }
        return false;
    }

    private boolean isMainThread() {
        return ThreadManager.isMainThread();
    }

    /**
     * Type 0 upload: every character image, then each handwriting file that exists locally, then
     * the config file when StoragePaths.appendAndSaveCodes returns true. Listeners get onSuccess
     * only after all of these; the task is not removed from the queue here, so a listener has to
     * remove it.
     */
    public void uploadTask(UploadTask task) {
        int fontId;
        // A failed client build reports type 0 here, where uploadTaskWithStatus reports type 1.
        if (createOssClient() == null) {
            ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
            for (int j = 0; j < lis.size(); j++) {
                lis.get(j).onFailure(task.userId, task.fontId, 0, "oss init failed");
            }
            return;
        }
        fontId = task.fontId;
        if (task.charNames != null && task.charNames.size() > 0) {
            try {
                // The image key and the local file are both prefix, character name and ".png".
                for (int i = 0; task.charNames != null && task.charNames.size() > i; i++) {
                    Logger.logError("", "upload " + task.picKeyPrefix + task.charNames.get(i) + ".png");
                    PutObjectRequest putobject = new PutObjectRequest(AppConfig.appDataPath,
                            task.picKeyPrefix + task.charNames.get(i) + ".png", task.picLocalPath + task.charNames.get(i) + ".png");
                    ossClient.putObject(putobject);
                }
                // 只上传本地存在的手写文件
                for (int i = 0; i < task.charNames.size(); ) {
                    // Skips names whose handwriting file is missing: for names a, b and c where
                    // only b exists, a is skipped, b is uploaded, c is skipped and the loop ends
                    // with i at 3.
                    while (i < task.charNames.size() && !(new File(task.handwritingLocalPath + task.charNames.get(i) + "").exists())) {
                        i++;
                    }
                    if (i < task.charNames.size()) {
                        Logger.logError("", "upload " + task.handwritingLocalPath + task.charNames.get(i) + "");
                        PutObjectRequest putobject = new PutObjectRequest(AppConfig.appCachePath,
                                task.handwritingKeyPrefix + task.charNames.get(i) + "", task.handwritingLocalPath + task.charNames.get(i) + "");
                        ossClient.putObject(putobject);
                        i++;
                    }
                }
                Logger.logError("", "upload ini");
                if (StoragePaths.appendAndSaveCodes(task.fontId, task.charCodes, task.charNames)) {
                    // The config goes up only when appending the new codes succeeded; when it does
                    // not, the task still ends in onSuccess.
                    PutObjectRequest putobject = new PutObjectRequest(AppConfig.appDataPath, task.confKey, task.confLocalPath);
                    ossClient.putObject(putobject);
                }
                Logger.logError("", "upload over");
                ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
                // The loop rereads the list size, so a listener that clears the listeners inside
                // its callback ends the loop early.
                for (int j = 0; j < lis.size(); j++) {
                    lis.get(j).onSuccess(task.userId, fontId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
                for (int j = 0; j < lis.size(); j++) {
                    lis.get(j).onFailure(task.userId, fontId, 0, e.getMessage());
                }
            }
        } else {
            // An empty or null character list reports failure with an empty message.
            ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
            for (int j = 0; j < lis.size(); j++) {
                lis.get(j).onFailure(task.userId, fontId, 0, "");
            }
        }
    }

    /**
     * Type 1 upload: the font name image and the page image when their keys are set, then the
     * character images. On success it notifies the listeners and then removes the task by user and
     * font id.
     */
    public void uploadTaskWithStatus(UploadTask task) {
        if (createOssClient() == null) {
            ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
            for (int j = 0; j < lis.size(); j++) {
                lis.get(j).onFailure(task.userId, task.fontId, 1, "oss init failed");
            }
            return;
        }
        try {
            if (task.fontNameKey != null) {
                Log.e("Aliyun Upload", "upload fontname pic");
                PutObjectRequest putobject = new PutObjectRequest(AppConfig.appDataPath,
                        task.fontNameKey, task.fontNameLocalPath);
                ossClient.putObject(putobject);
            }
            if(task.pageKey!=null){
                Log.e("Aliyun Upload", "upload page");
                PutObjectRequest putobject = new PutObjectRequest(AppConfig.appDataPath,
                        task.pageKey, task.pageLocalPath);
                ossClient.putObject(putobject);
            }
            for (int i = 0; task.charNames != null && task.charNames.size() > i; i++) {
                Logger.logError("Aliyun Upload","upload " + task.picLocalPath + task.charNames.get(i) + ".png");
                PutObjectRequest putobject = new PutObjectRequest(AppConfig.appDataPath,
                        task.picKeyPrefix + task.charNames.get(i) + ".png", task.picLocalPath + task.charNames.get(i) + ".png");
                ossClient.putObject(putobject);
            }
            ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
            for (int j = 0; j < lis.size(); j++) {
                lis.get(j).onSuccess(task.userId, task.fontId);
            }
            UploadQueue.getInstance().removeTask(task);
        } catch (Exception e) {
            // Any SDK or file error stops the remaining uploads and reports type 0 with the
            // exception text.
            e.printStackTrace();
            ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
            for (int j = 0; j < lis.size(); j++) {
                lis.get(j).onFailure(task.userId, task.fontId, 0, e.toString());
            }
        }
    }

    /**
     * Returns true only when the put completes; a missing client or an SDK exception gives false.
     */
    public boolean uploadFile(String objectKey, String filePath) {
        if (createOssClient() != null) {
            try {
                ossClient.putObject(new PutObjectRequest(AppConfig.appDataPath, objectKey, filePath));
                return true;
            } catch (ClientException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
