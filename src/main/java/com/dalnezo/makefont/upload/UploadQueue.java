/*
 * Holds upload tasks and result listeners for the process and starts the head task on the work
 * pool. Tasks stay in the list while they run; peekTask reads the head without removing it, and
 * finished tasks leave through removeTask. clearAll resets everything, including the listeners and
 * the paused flag, so listeners must be added again before each new upload.
 */
package com.dalnezo.makefont.upload;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;

import java.util.ArrayList;
import java.util.List;

public class UploadQueue {
    public static UploadQueue instance;
    private int maxTasks = 10;  // 最多注册的回调数量
    private ArrayList<UploadListener> listeners = new ArrayList<>(); // 上传结果回调

    /**
     * Guarded by its own lock in addTask, removeTask and peekTask.
     */
    private final List<UploadTask> waitTasks = new ArrayList<>(); // 等待上传的任务
    private boolean uploading=false;
    private boolean paused=false;

    public static UploadQueue getInstance() {
        if (instance == null) {
            instance = new UploadQueue();
        }
        return instance;
    }

    private UploadQueue() {
    }

    public ArrayList<UploadListener> getListeners() {
        return listeners;
    }

    /**
     * With nothing queued, TtfDatabase.uploadFinishedChars is called first; if the queue is still
     * empty after it returns, the queue resets and nothing starts. Otherwise the head task runs.
     */
    public void submitUpload(int userId, int fontLibid, String pngUploadPath, String confUploadPath, String handUploadPath,
                             String pngLocalPath, String confLocalPath, String handLocalPath, boolean trialMode){
        Logger.logError("test","mWaitTasks.size() = "+waitTasks.size());
        if(waitTasks.size()==0) {
            TtfDatabase.getInstance().uploadFinishedChars(userId, fontLibid, pngUploadPath, confUploadPath, handUploadPath,
                    pngLocalPath, confLocalPath, handLocalPath, trialMode);
            if (waitTasks.size() == 0) {
                clearAll();
                return;
            }
        }
        Logger.logError("test","mWaitTasks.size() = "+waitTasks.size());
        runTask(peekTask());
    }
    /**
     * Runs the head task, or resets the queue when no task is left.
     */
    public void startNext(){
        if(waitTasks.size() == 0){
            clearAll();
            return;
        }
        runTask(peekTask());
    }

    /**
     * A paused queue does not run the task: each listener gets a type 0 failure and the queue
     * resets, which also clears the pause. Otherwise uploading is set and the task runs on the
     * work pool, routed by type; types other than 0 and 1 do nothing.
     */
    public void runTask(final UploadTask task) {
        if(paused){
            ArrayList<UploadListener> lis = UploadQueue.getInstance().getListeners();
            for (int i = 0; i < lis.size(); i++) {
                lis.get(i).onFailure(task.userId, task.fontId , 0,"任务处于暂停状态，已重置");
            }
            clearAll();
            return;
        }
        uploading=true;
        ThreadManager.getInstance();
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {
                Logger.logError("test", "");
                if (task.getType() == 0) {
                    OssUploader.getInstance().uploadTask(task);
                } else if (task.getType() == 1) {
                    OssUploader.getInstance().uploadTaskWithStatus(task);
                }
            }
        });
    }

    public void addListener(UploadListener listener) {
        // Listeners already present by equals, and any beyond maxTasks, are ignored.
        if (listeners.size() < maxTasks && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void stop(){
        clearAll();
    }

    public void addTask(UploadTask task) {
        synchronized (waitTasks) {
            waitTasks.add(task);
        }
    }

    /**
     * Matches by userId and fontId and removes only the first match; emptying the list resets the
     * whole queue, including the listeners.
     */
    public void removeTask(UploadTask task) {
        synchronized (waitTasks) {
            for (int i = 0; i < waitTasks.size(); i++) {
                UploadTask currentTask=waitTasks.get(i);
                if (currentTask.userId == task.userId && currentTask.fontId == task.fontId) {
                    waitTasks.remove(i);
                    if (waitTasks.size()==0){
                        clearAll();
                    }
                    break;
                }
            }
        }
    }

    public UploadTask peekTask() {
        synchronized (waitTasks) {
            if (waitTasks.size() <= 0) {
                return null;
            }

            return waitTasks.get(0);
        }
    }

    /**
     * True from a runTask call until the next clearAll.
     */
    public boolean isUploading(){
        return uploading;
    }

    public void clearAll() {
        listeners.clear();
        waitTasks.clear();
        uploading=false;
        paused=false;
    }

    /**
     * Takes effect at the next runTask; an upload already running is not stopped.
     */
    public void pause(){
        paused=true;
    }
}
