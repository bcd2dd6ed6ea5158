/*
 * Turns an update-check result into prompts, downloads and installs for the main activity.
 * checkUpdate passes updateCheckListener to SettingsLogic, and the listener handles the result on
 * the UI thread. A forced update goes straight to the dialog, while an optional one is
 * rate-limited per target version through counters in FontConfig. The dialog then installs an APK
 * already on disk, downloads it in-app behind a progress dialog via FileDownloader, or hands the
 * download to UpdateService in the background. The downloading flag, shared by the dialog handlers
 * and UpdateDownloadListener, keeps a second dialog from opening, and forced paths end by killing
 * the process one second later.
 */
package com.dalnezo.makefont.main.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.commbean.CheckUpdateResponse;
import com.dalnezo.makefont.commservice.UpdateService;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.OneButtonCancelDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.settings.SettingsCallback;
import com.dalnezo.makefont.settings.SettingsLogic;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppUpdateManager{
    private ActivityMainNew activity;
    /**
     * Bound to the main looper so restartApp's delayed kill runs on the UI thread; release clears
     * it, which cancels a pending kill.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SettingsCallback updateCheckListener;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private File apkFile;
    /**
     * True from the moment showUpdateDialog opens a dialog until a button handler or the download
     * listener resets it; while it is set, further update results open no dialog.
     */
    private boolean downloading;

    public AppUpdateManager(ActivityMainNew activity) {
        // The result may arrive off the UI thread, so the callback first checks that the activity
        // is still in ActivityStack and then moves all UI work onto the activity's thread.
        this.updateCheckListener = new SettingsCallback() {
            @Override
            public void onCheckUpdateResult(final boolean succ, final CheckUpdateResponse response) {
                super.onCheckUpdateResult(succ, response);
                if(!ActivityStack.containsSameActivity(activity)) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!succ) return;
                        // Nothing is offered without both a URL and a version. If only the version
                        // is present, a leftover APK named app_name + "_" + version + ".apk" in
                        // handwritingDir is deleted.
                        if(response == null || TextUtils.isEmpty(response.url) || TextUtils.isEmpty(response.mresver)) {
                            if(response != null && !TextUtils.isEmpty(response.mresver)) {
                                File dir = new File(AppConfig.handwritingDir, "");
                                File apkFile = new File(dir.getPath(), activity.getResources().getString(R.string.app_name) + "_" + response.mresver + ".apk");
                                if (apkFile.exists()) {
                                    boolean isDelete = apkFile.delete();
                                    if (!isDelete) {
                                        Logger.logError("", "file delete error");
                                    }
                                }
                            }
                            return;
                        }
                        MainApplication.isNotificationEnabled = true;
                        if (response.mustUpdateToNewVersion()) {
                            showUpdateDialog(response, true);
                        }else{
                            // Optional prompts are throttled per target version. Once the stored
                            // count exceeds 3 nothing is shown. Otherwise the time since the last
                            // prompt must exceed 24 hours for count 1, 48 hours for count 2 and 72
                            // hours for any other count. Each prompt shown stores the current time
                            // and count + 1, so a count starting at 1 allows at most three
                            // prompts.
                            int tipNum = FontConfig.getInstance().getUpdateTipNum(response.getTargetVersion());
                            if (tipNum > 3) {
                                return;
                            }
                            long tipTime = FontConfig.getInstance().getUpdateTipTime(response.getTargetVersion());
                            if (tipNum == 1) {//第一次弹提示对话框
                                // 24 * 3600 * 1000 is 86,400,000 ms, and even the 72-hour product,
                                // 259,200,000, fits in an int before the comparison with the long
                                // difference. Example: with count 2 and the last prompt 30 hours
                                // ago, 30 h is under 48 h, so nothing shows.
                                if (System.currentTimeMillis() - tipTime > 24 * 3600 * 1000) {
                                    FontConfig.getInstance().setUpdateTipTime(response.getTargetVersion(), System.currentTimeMillis());
                                    FontConfig.getInstance().setUpdateTipNum(response.getTargetVersion(), tipNum + 1);
                                    showUpdateDialog(response, false);
                                }
                            }else if (tipNum == 2) {//第二次弹提示对话框
                                if (System.currentTimeMillis() - tipTime > 48 * 3600 * 1000) {
                                    FontConfig.getInstance().setUpdateTipTime(response.getTargetVersion(), System.currentTimeMillis());
                                    FontConfig.getInstance().setUpdateTipNum(response.getTargetVersion(), tipNum + 1);
                                    showUpdateDialog(response, false);
                                }
                            }else {//第三次弹提示对话框
                                if (System.currentTimeMillis() - tipTime > 72 * 3600 * 1000) {
                                    FontConfig.getInstance().setUpdateTipTime(response.getTargetVersion(), System.currentTimeMillis());
                                    FontConfig.getInstance().setUpdateTipNum(response.getTargetVersion(), tipNum + 1);
                                    showUpdateDialog(response, false);
                                }
                            }
                        }
                    }});
            }
        };
        this.activity = activity;
    }

    public void release(){
        handler.removeCallbacksAndMessages(null);
    }

    public void checkUpdate()
    {
        SettingsLogic.getInstance().checkUpdate(updateCheckListener);
    }

    /**
     * Returns at once while downloading is set, so only one dialog or download runs at a time. The
     * APK and its ".apk.tm" sibling share the name app_name + "_" + version in handwritingDir.
     * When the temp file exists and UpdateService is running, a background download is taken to be
     * in progress.
     */
    private void showUpdateDialog(final CheckUpdateResponse response, final boolean mustUpdate) {
        if(downloading) {
            return;
        }
        downloading = true;

        final File dir = new File(AppConfig.handwritingDir, "");
        // Stored in the field because UpdateDownloadListener.completed installs from it once the
        // download finishes.
        apkFile = new File(dir.getPath(), activity.getResources().getString(R.string.app_name) + "_" + response.mresver + ".apk");
        final File tempFile = new File(dir.getPath(), activity.getResources().getString(R.string.app_name) + "_" + response.mresver + ".apk.tm");
        String attinfo = response.attinfo;
        // For a forced update the dialog can't be cancelled, so the user can leave it only through
        // the button or the close control.
        new OneButtonCancelDialog.OneButtonCancelDialogBuilder(activity)
                .setTitle("【新版本的自白】")
            .setMessage(attinfo, Gravity.START|Gravity.LEFT)
            .setCancelable(!mustUpdate)
            .setKeyDismissEnabled(false)
                .setButton("立即更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // An APK that is already downloaded is installed directly; for a forced update
                    // the process is then killed one second later.
                    if (apkFile.exists()) {
                        dialog.dismiss();
                        FileUtil.installApk(activity, apkFile);
                        if(response.mustUpdateToNewVersion()) {
                            restartApp();
                        }
                        downloading = false;
                    }
                    else {
                        // On Wi-Fi the download runs in-app behind a progress dialog, and
                        // downloading stays set until the listener reports completion or an error.
                        if (NetworkUtil.isWifiConnected(activity)) {
                            dialog.dismiss();
                            showProgressDialog();
                            startDownload(response, apkFile);
                        }
                        else if (NetworkUtil.isNetworkConnected(activity)) {// 不是wifi
                            dialog.dismiss();
                            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity)
                                    .setTitle("【温馨提示】")
                                    .setMessage("您正在使用移动数据，建议在WiFi条件下更新", Gravity.START | Gravity.LEFT)
                                    .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The deferred background download starts only when
                                            // the APK is still missing, Wi-Fi is connected by now,
                                            // and no UpdateService download (temp file plus
                                            // running service) is already underway.
                                            if(!apkFile.exists() && NetworkUtil.isWifiConnected(activity)) {
                                                if(tempFile.exists() && isUpdateServiceRunning(activity)) {
                                                    return;
                                                }
                                                Intent i = new Intent(activity, UpdateService.class);
                                                i.putExtra("titleId", R.string.app_name);
                                                i.putExtra("urldownload", response.url);
                                                i.putExtra("verStr", response.mresver);
                                                i.putExtra("isUpdate", false);
                                                activity.startService(i);
                                            }
                                            // Declining a forced update finishes every activity in
                                            // ActivityStack instead of only closing this dialog.
                                            if (response.mustUpdateToNewVersion()) {
                                                ActivityStack.finishAll();
                                            } else {
                                                dialog.dismiss();
                                            }
                                            downloading = false;
                                        }
                                    })
                                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Downloads over mobile data once the user accepts;
                                            // downloading stays set until the listener resets it.
                                            dialog.dismiss();
                                            showProgressDialog();
                                            startDownload(response, apkFile);
                                        }
                                    })
                                .setCancelable(false);

                            builder.build().show();
                        }
                        else {// 无网络
                            // With no connection, a forced update shows the toast and then kills
                            // the process, while an optional update only closes the dialog.
                            if (response.mustUpdateToNewVersion()) {
                                ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.defaultDuration);
                                restartApp();
                            } else {
                                ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.defaultDuration);
                                dialog.dismiss();
                            }
                            downloading = false;
                        }
                    }
                }
            }).setCloseListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closing during a background download leaves it running and, for a forced
                    // update, sends the user to the home screen. Otherwise, on Wi-Fi with no APK
                    // yet, a background download is started.
                    if (tempFile.exists() && isUpdateServiceRunning(activity)) {//如果在退出时，apk文件正在下载
                        exitToHome(response, dialog);
                    }
                    else if(!apkFile.exists() && NetworkUtil.isWifiConnected(activity)) {//如果apk文件没有下载好
                        Intent i = new Intent(activity, UpdateService.class);
                        i.putExtra("titleId", R.string.app_name);
                        i.putExtra("urldownload", response.url);
                        i.putExtra("verStr", response.mresver);
                        i.putExtra("isUpdate", false);
                        activity.startService(i);
                    }
                    // For a forced update the dialog stays open here unless exitToHome has already
                    // dismissed it.
                    if(!response.mustUpdateToNewVersion()) {
                        dialog.dismiss();
                    }
                downloading = false;
            }})
            .build()
            .show();
    }

    /**
     * 显示更新进度条对话框
     */
    private void showProgressDialog(){
        // Reuses the dialog while it is showing, so a second call does not stack another one.
        if(progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(activity);
        progressDialog = new Dialog(activity, R.style.dialog);
        View dialogView = mInflater.inflate(R.layout.dialog_update_layout, null);
        progressDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Kept in a field so that UpdateDownloadListener.progress can update it.
        progressBar = (ProgressBar)progressDialog.findViewById(R.id.update_progress_bar);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Holds the manager weakly so an unfinished download does not keep it alive, and each callback
     * returns early once it is gone. mustRestart is fixed when the download starts.
     */
    private static class UpdateDownloadListener extends DownloadListener
    {
        WeakReference<AppUpdateManager> activityRef;
        boolean mustRestart;

        UpdateDownloadListener(AppUpdateManager activity, boolean mustRestart) {
            super();
            activityRef = new WeakReference<>(activity);
            this.mustRestart = mustRestart;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Percentage from bytes, clamped to 0..100: 512,000 of 2,048,000 gives 25. A total of
            // 0 gives a non-finite float: positive progress casts to Integer.MAX_VALUE and clamps
            // to 100, and 0/0 casts to 0. A negative total clamps to 0.
            int progress = (int) ( soFarBytes * 100.0f / totalBytes);
            if(progress < 0 ) {
                progress = 0;
            }
            if(progress > 100) {
                progress = 100;
            }
            AppUpdateManager activity = activityRef.get();
            if(activity == null) {
                return;
            }

            // Sets the flag again on every update so no new dialog opens while bytes are arriving.
            activity.downloading = true;
            final ProgressBar progressBar = activity.progressBar;
            if(progressBar != null) progressBar.setProgress(progress);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            AppUpdateManager activity = activityRef.get();
            if(activity == null) {
                return;
            }

            // Clears the flag before installing, so a later check result can prompt again.
            activity.downloading = false;
            ToastUtil.show("下载成功");
            if(activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // Installs from the manager's apkFile, the same path startDownload wrote to; a forced
            // update then kills the process after one second.
            FileUtil.installApk(activity.activity, activity.apkFile);
            if(mustRestart) {
                activity.restartApp();
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            AppUpdateManager activity = activityRef.get();
            if(activity == null) {
                return;
            }
            /**
             * 下载出错
             */
            activity.downloading = false;
            // When a forced update fails, the app is ended one second later without closing the
            // progress dialog. When an optional update fails, the progress dialog is closed so the
            // user can carry on.
            if(mustRestart) {
                ToastUtil.showRes(R.string.network_bad);
                activity.restartApp();
            }else {
                if(activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                ToastUtil.showRes(R.string.network_bad);
            }
        }
    };

    /**
     * 下载最新版本到指定apk文件(路径)
     */
    private void startDownload(CheckUpdateResponse response, File apkFile){
        // The URL goes through AppConfig.serverUrl and a Referer header is added. Forced
        // re-download fetches the file again even if one already exists at the path, and the
        // listener records whether the update is forced.
        FileDownloader.getImpl().create(AppConfig.serverUrl(response.url)).addHeader("Referer", "https://app.example").setPath(apkFile.getAbsolutePath()).setForceReDownload(true).setListener(new UpdateDownloadListener(this, response.mustUpdateToNewVersion())).start();
    }

    /**
     * 强制更新时关闭对话框并回到桌面，否则只关闭对话框
     */
    private void exitToHome(CheckUpdateResponse response, DialogInterface dialog) {
        // The home intent with FLAG_ACTIVITY_NEW_TASK moves the user out of the app while the
        // background download continues.
        if (response.mustUpdateToNewVersion()) {
            dialog.dismiss();
            Intent i = new Intent(Intent.ACTION_MAIN); //android.intent.action.MAIN
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(i);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Compares the class name of each of the at most 30 running services returned by
     * ActivityManager with UpdateService; a null ActivityManager counts as not running.
     */
    private static boolean isUpdateServiceRunning(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfoList = (ArrayList<ActivityManager.RunningServiceInfo>) am.getRunningServices(30);
            for (int i = 0; i < runningServiceInfoList.size(); i++) {
                if (runningServiceInfoList.get(i).service.getClassName().equals(UpdateService.class.getName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 延迟1秒后退出应用，用于强制更新
     */
    private void restartApp() {
        // Nothing is relaunched here: the process is killed after 1000 ms, and release() cancels
        // the kill if it runs first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainApplication.getInstance().killProcess();
            }
        }, 1000);
    }

}
