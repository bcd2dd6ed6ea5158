/*
 * Starts a type 0 upload of one font's written characters. When the remote config and image paths
 * for the current user and font are known, it builds the task from FontConfig remote paths and
 * StoragePaths local paths, queues it and submits it to UploadQueue with a shared listener.
 * Otherwise it first fetches the font's remote directories from FontApiClient, saves whichever are
 * non-empty and starts again. The shared listener removes the finished head task, and a failure
 * resets the queue.
 */
package com.dalnezo.makefont.upload;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.http.StringChecker;
import com.dalnezo.makefont.javaBean.FontDir;

public class UploadStarter {
    private static int fontId;
    /**
     * Registered on every startUpload; addListener drops the repeat, so this listener is called
     * once per result even after many starts.
     */
    private static UploadListener uploadListener =new UploadListener() {
        @Override
        public void onSuccess(int userId, int fontId) {
            Logger.logError("Aliyun Upload","onSuccess");
            // The head task is removed rather than one matched to the ids passed in, since the
            // queue always runs its head task.
            UploadTask curTask = UploadQueue.getInstance().peekTask();
            if (curTask != null) {
                Logger.logError("Aliyun Upload","removeCurrentTask");
                UploadQueue.getInstance().removeTask(curTask);
            }
            // removeTask resets the queue when it empties, which already makes isUploading false,
            // so stop then runs on an empty queue.
            if (!UploadQueue.getInstance().isUploading()) {
                UploadQueue.getInstance().stop();
            }
        }

        @Override
        public void onFailure(int userId, int fontId, int type, String msg) {
            Logger.logError("Aliyun Upload","onFailure");
            Logger.logError("Aliyun Upload",msg);
            // Any failure drops all queued tasks and listeners.
            UploadQueue.getInstance().stop();
        }
    };
    public static void startUpload(final int fontId){
        UploadStarter.fontId=fontId;
        // Both the config path and the image path must be non-empty; the handwriting path is not
        // checked.
        if(FontConfig.getInstance().getWritingConfAliyunPath(UserInfo.getInstance().getUserId(),fontId).length()>0
                && FontConfig.getInstance().getWritingPicAliyunPath(UserInfo.getInstance().getUserId(),fontId).length()>0){
            Logger.logError("", "start upload ini");
            UploadQueue.getInstance().addListener(uploadListener);
            UploadTask uploadTask = new UploadTask();
            uploadTask.setType(0);
            uploadTask.userId = UserInfo.getInstance().getUserId();
            uploadTask.fontId = fontId;
            uploadTask.picKeyPrefix = FontConfig.getInstance().getWritingPicAliyunPath(UserInfo.getInstance().getUserId(), fontId);
            uploadTask.confKey = FontConfig.getInstance().getWritingConfAliyunPath(UserInfo.getInstance().getUserId(), fontId);
            uploadTask.handwritingKeyPrefix = FontConfig.getInstance().getWritingHandWritingAliyunPath(UserInfo.getInstance().getUserId(), fontId);
            uploadTask.picLocalPath = StoragePaths.getCharsDir(""+fontId);
            uploadTask.confLocalPath = StoragePaths.getConfigFile(""+fontId);
            uploadTask.handwritingLocalPath = StoragePaths.getWritingDir(""+fontId);
            uploadTask.context=MainApplication.getInstance();
            UploadQueue.getInstance().addTask(uploadTask);
            UploadQueue.getInstance().submitUpload(uploadTask.userId, uploadTask.fontId, uploadTask.picKeyPrefix, uploadTask.confKey, uploadTask.handwritingKeyPrefix,
                    uploadTask.picLocalPath, uploadTask.confLocalPath, uploadTask.handwritingLocalPath, false);
        }else{
            // A failed request does nothing, so no upload starts and no listener hears of it.
            FontApiClient.getInstance().getFontDir(""+fontId, new ResultCallback<FontDir>() {
                @Override
                public void onSuccess(FontDir result) {
                    Logger.logError("", "obtain location success");
                    if (!StringChecker.isEmpty(result.getSmallImagePath())) {
                        FontConfig.getInstance().setWritingPicAliyunPath(UserInfo.getInstance().getUserId(), fontId, result.getSmallImagePath());
                    }
                    if (!StringChecker.isEmpty(result.getConfigPath())) {
                        FontConfig.getInstance().setWritingConfAliyunPath(UserInfo.getInstance().getUserId(), fontId, result.getConfigPath());
                    }
                    if (!StringChecker.isEmpty(result.getBackViewPath())) {
                        FontConfig.getInstance().setWritingHandWritingAliyunPath(UserInfo.getInstance().getUserId(), fontId, result.getBackViewPath());
                    }
                    // Asked again only once both paths are known, else the request would repeat forever.
                    if (FontConfig.getInstance().getWritingConfAliyunPath(UserInfo.getInstance().getUserId(), fontId).length() > 0
                            && FontConfig.getInstance().getWritingPicAliyunPath(UserInfo.getInstance().getUserId(), fontId).length() > 0) {
                        startUpload(fontId);
                    }
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }
}
