/*
 * Runs the app's About screen: a version label, links to rating, feedback, help and agreement
 * pages, and a manual update check. Tapping the update row disables it, shows a loading dialog and
 * passes updateCallback to SettingsLogic. That callback then reports a failure, reports that no
 * update exists, or opens showUpdateDialog. From there the APK is installed from disk, downloaded
 * here by downloadApk on a worker thread, or left to UpdateService in the background. The worker
 * thread sends codes 99 (progress), 100 (done) and 98 (failed) to MessageHandler, which drives the
 * progress dialog and installs apkFile, the path set by showUpdateDialog.
 */
package com.dalnezo.makefont.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CheckUpdateResponse;
import com.dalnezo.makefont.commbean.RecommendIcon;
import com.dalnezo.makefont.commservice.UpdateService;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ChannelUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.OneButtonCancelDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.HtmlShowActivty;
import com.dalnezo.makefont.login.ActivityLoginAgreementH5Show;
import com.dalnezo.makefont.product.FontImportActivity;
import com.dalnezo.makefont.settings.recommend.RecommendCallback;
import com.dalnezo.makefont.settings.recommend.RecommendLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 关于页面.
 */
public class ActivitySettingsAbout extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in asynchronously by setupSlidingPane once a recommend icon URL arrives; until then
     * it keeps its layout image.
     */
    private ImageView recommendIcon;
    /**
     * Modal progress dialog built by showDownloadDialog and closed only by MessageHandler on code
     * 100 or 98, since it is not cancelable.
     */
    private Dialog updateDialog;
    /**
     * Progress bar inside updateDialog, set from code 99 messages to a 0..100 percentage.
     */
    private ProgressBar updateProgressBar;
    /**
     * Built in onCreate before the click listeners are attached, so checkUpdate never runs with a
     * null callback.
     */
    private SettingsCallback updateCallback;
    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoadingDialog, so each
     * update check builds a new dialog.
     */
    private ProgressDialog2 loadingDialog;
    /**
     * Percentage written by the download thread; it stays 0 for the whole download when the server
     * gives no content length.
     */
    private int downloadProgress = 0;
    /**
     * Final APK path for the version last offered by showUpdateDialog; the handler installs this
     * file on code 100.
     */
    private File apkFile;
    /**
     * Counts taps on the version row; reset to 0 on the fifth tap.
     */
    private int versionClickCount = 0;
    /**
     * Created in onCreate on the main thread, so its messages are handled on the UI thread.
     */
    private MessageHandler messageHandler;

    /**
     * Receives download results from the worker thread in downloadApk, so the dialog and progress
     * bar are only touched on the UI thread; it reaches the activity through a weak reference.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        WeakReference<ActivitySettingsAbout> activityRef;

        MessageHandler(ActivitySettingsAbout mactivity) {
            activityRef = new WeakReference<ActivitySettingsAbout>(mactivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivitySettingsAbout activitySettingsAbout = activityRef.get();
            // Codes come from downloadApk: 100 means the temp file was renamed to apkFile, 98
            // means a failure or a failed rename, 99 carries the percentage in obj.
            switch (msg.what) {
                //下载完成
                case 100:
                    ToastUtil.showIn(activitySettingsAbout, "下载成功", ToastUtil.defaultDuration);
                    if (activitySettingsAbout.updateDialog != null)
                        activitySettingsAbout.updateDialog.dismiss();
                    // By this point downloadApk has already renamed the temp file to apkFile.
                    FileUtil.installApk(ActivitySettingsAbout.this, activitySettingsAbout.apkFile);
                    break;
                //下载失败
                case 98:
                    if (activitySettingsAbout.updateDialog != null)
                        activitySettingsAbout.updateDialog.dismiss();
                    ToastUtil.showResIn(activitySettingsAbout, R.string.network_bad, ToastUtil.defaultDuration);
                    break;
                //下载中
                case 99:
                    // obj holds the boxed Integer taken from downloadProgress, so the cast unboxes
                    // it.
                    int progress = (int) msg.obj;
                    if (activitySettingsAbout.updateProgressBar != null)
                        activitySettingsAbout.updateProgressBar.setProgress(progress);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The handler and updateCallback are created before the listeners are registered, so no click
     * can reach a download or check before they exist.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_settings_about);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.activity_settings_about_agreement));
        messageHandler = new ActivitySettingsAbout.MessageHandler(this);
        updateCallback = new SettingsCallback() {
            @Override
            public void onCheckUpdateResult(final boolean successful, final CheckUpdateResponse response) {
                super.onCheckUpdateResult(successful, response);
                ActivitySettingsAbout.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // Re-enables the row that onClick disabled, so the user can run another
                        // check whatever the result was.
                        findViewById(R.id.about_version_update_rl).setEnabled(true);
                        if (!successful) {
                            new OneButtonDialog.OneButtonDialogBuilder(ActivitySettingsAbout.this)
                                    .setTitleResource(R.string.tip_dlg_title)
                                    .setMessageResource(R.string.str_settingsOthersActivity_connect_fail,
                                            Gravity.START)
                                    .setButtonResource(R.string.str_settingsOthersActivity_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setCancelable(false).build().show();
                            return;
                        }
                        // A response without a download URL or a version string counts as "already
                        // newest".
                        if (null == response || TextUtils.isEmpty(response.url) || TextUtils.isEmpty(response.mresver)) {
                            new OneButtonDialog.OneButtonDialogBuilder(ActivitySettingsAbout.this)
                                    .setTitleResource(R.string.tip_dlg_title)
                                    .setMessageResource(R.string.str_settingsOthersActivity_is_newest,
                                            Gravity.START)
                                    .setButtonResource(R.string.str_settingsOthersActivity_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // If the response names a version but has no URL, an
                                                    // APK saved earlier for that version is deleted. For
                                                    // version 2.1 this is "<app_name>_2.1.apk" in
                                                    // handwritingDir, the same name showUpdateDialog
                                                    // builds.
                                                    if (response != null && !TextUtils.isEmpty(response.mresver)) {
                                                        File tempSavePath = new File(AppConfig.handwritingDir, "");
                                                        File checkforUpdateFile = new File(tempSavePath.getPath(), ActivitySettingsAbout.this
                                                                .getResources().getString(R.string.app_name) + "_" + response.mresver + ".apk");
                                                        if (checkforUpdateFile.exists())
                                                            checkforUpdateFile.delete();
                                                    }
                                                }
                                            })
                                    .setCancelable(false).build().show();
                            return;
                        }
                        // Stores a tip count of 3 for the target version in FontConfig before the
                        // update dialog is offered.
                        FontConfig.getInstance().setUpdateTipNum(response.getTargetVersion(), 3);
                        showUpdateDialog(response, false);
                    }
                });

            }
        };
        findViewById(R.id.activity_settings_about_back).setOnClickListener(this);
        findViewById(R.id.about_judge_rl).setOnClickListener(this);
        findViewById(R.id.layout_recommend).setOnClickListener(this);
        findViewById(R.id.layout_settings_about_version).setOnClickListener(this);
        findViewById(R.id.about_version_update_rl).setOnClickListener(this);
        findViewById(R.id.about_feedback_rl).setOnClickListener(this);
        findViewById(R.id.about_guide_rl).setOnClickListener(this);
        findViewById(R.id.about_font_manual_rl).setOnClickListener(this);
        recommendIcon = (ImageView) findViewById(R.id.my_recommend_icon);
        findViewById(R.id.fz_shouji_rule).setOnClickListener(this);
        findViewById(R.id.fz_shouji_privacy).setOnClickListener(this);
        findViewById(R.id.fz_ziku_rule).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_version_tv)).setText("Version " + AppUtil.getVersionName(MainApplication.getInstance()));
        TextView tv = findViewById(R.id.version_state_tv);
        // The label follows MainApplication.isNotificationEnabled, which showUpdateDialog sets to
        // true whenever it offers a version.
        if (MainApplication.isNotificationEnabled) {
            tv.setText("有新版");
        } else {
            tv.setText("无新版");
        }
        // Starts the recommend icon load; it does nothing when there is no network.
        setupSlidingPane();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that come too quickly after the last one, so one gesture cannot start two
        // actions.
        if (AppUtil.isRapidClick())
            return;
        int id = v.getId();
        if (id == R.id.about_version_update_rl) {
            // The row stays disabled until updateCallback re-enables it, which blocks a second
            // check while one is running.
            findViewById(R.id.about_version_update_rl).setEnabled(false);
            checkUpdate();
        } else if (id == R.id.activity_settings_about_back) {
            finish();
        } else if (id == R.id.layout_recommend) {
            startActivity(new Intent(this, ActivityRecommend.class));
        } else if (id == R.id.layout_settings_about_version) {
            // Taps one to four do nothing; the fifth shows the internal and analytics channel
            // codes and restarts the count.
            versionClickCount++;
            if (versionClickCount > 4) {
                versionClickCount = 0;
                String msg = "内部渠道号:" + ChannelUtil.getChannelCode() + "\r\n友盟渠道号:" + ChannelUtil.getUmengChannel();
                ToastUtil.show(msg);
            }
        } else if (id == R.id.about_judge_rl) {
            // Starting the store intent throws if no app can handle it; the exception is only
            // logged and the user sees nothing.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalnezo.makefont"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.about_feedback_rl) {
            // Sets up the feedback page's back icon, title bar height and user nick before opening
            // it; the unread-count callback discards its result.
            EventReporter.reportEvent(this, null, 224);
            FeedbackAPI.setBackIcon(R.drawable.ic_back_new);
            FeedbackAPI.setTitleBarHeight((int) getResources().getDimension(R.dimen.width_44));
            FeedbackAPI.setUserNick(UserInfo.getInstance().getPhoneNumber() + "_" + UserInfo.getInstance().getUserId());
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(int count) {
                }
                @Override
                public void onError(int code, String msg) {
                }
            });
            FeedbackAPI.setTranslucent(true);
            FeedbackAPI.openFeedbackActivity();
        } else if (id == R.id.about_guide_rl) {
            Intent intent = new Intent(this, HtmlShowActivty.class);
            intent.putExtra("url", "https://zz.fontapp.example/help/help/help.html");
            startActivityForResult(intent, 10000);
        } else if (id == R.id.about_font_manual_rl) {
            Intent intent = new Intent(this, HtmlShowActivty.class);
            intent.putExtra("url", "https://zz.fontapp.example/help/usehelp/index.html");
            startActivity(intent);
        } else if (id == R.id.fz_shouji_rule) {
            // protocol_type picks the agreement page: 0 for this row, 2 for the privacy row, 1 for
            // the font library rule row.
            startActivity(new Intent(this, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 0));
        } else if (id == R.id.fz_shouji_privacy) {
            startActivity(new Intent(this, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 2));
        } else if (id == R.id.fz_ziku_rule) {
            startActivity(new Intent(this, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 1));
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Despite its name, this loads the recommend icon. The result may arrive after the screen has
     * closed, so the activity is looked up in ActivityStack before posting to the UI thread and
     * again inside the posted runnable.
     */
    public void setupSlidingPane() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        RecommendLogic.getInstance().getRecommendIcon(new RecommendCallback() {
            @Override
            public void onIconLoaded(boolean successful, final RecommendIcon response) {
                super.onIconLoaded(successful, response);
                if (!ActivityStack.containsSameActivity(ActivitySettingsAbout.this))
                    return;
                if (null != response && null != response.app_pic) {
                    final String url = response.app_pic;
                    ActivitySettingsAbout.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityStack.containsSameActivity(ActivitySettingsAbout.this))
                                return;
                            // The drawable resource is passed along with the URL for display when
                            // the image cannot be shown.
                            ImageLoadUtils.displayImageWithResId(ActivitySettingsAbout.this, recommendIcon, "" + url, R.drawable.icon_main_mine_recommend);
                        }
                    });
                }
            }
        });
    }

    /**
     * The loading dialog is shown before the request, and updateCallback dismisses it whatever the
     * result.
     */
    private void checkUpdate() {
        showLoadingDialog(ActivitySettingsAbout.this, "", false, false);
        SettingsLogic.getInstance().checkUpdate(updateCallback);
    }

    /**
     * Both file names come from app_name and mresver: for version 2.1 the final file is
     * "<app_name>_2.1.apk" and the partial file adds ".tm". With isForced the dialog cannot be
     * cancelled, and turning the update down sends the user to the home screen instead of only
     * closing it.
     */
    public void showUpdateDialog(final CheckUpdateResponse response, final boolean isForced) {
        final File tempSavePath = new File(AppConfig.handwritingDir, "");
        apkFile = new File(tempSavePath.getPath(), ActivitySettingsAbout.this.getResources().getString(R.string.app_name) + "_" + response.mresver + ".apk");
        final File tempFile = new File(tempSavePath.getPath(), ActivitySettingsAbout.this.getResources().getString(R.string.app_name) + "_" + response.mresver + ".apk.tm");
        // Makes onCreate show the "new version" label from now on.
        MainApplication.isNotificationEnabled = true;
        final String attinfo = response.attinfo;
        new OneButtonCancelDialog.OneButtonCancelDialogBuilder(ActivitySettingsAbout.this)
                .setTitle("【新版本的自白】").setMessage(attinfo, Gravity.START).setCancelable(!isForced).setKeyDismissEnabled(false).setButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // 本地文件已存在
                if (apkFile.exists()) {
                    dialog.dismiss();
                    FileUtil.installApk(ActivitySettingsAbout.this, apkFile);
                }
                // wifi直接下载
                else if (NetworkUtil.isWifiConnected(ActivitySettingsAbout.this)) {
                    dialog.dismiss();
                    showDownloadDialog();
                    downloadApk(response.url, tempSavePath.getPath(), tempFile, apkFile);
                }
                // 移动网络弹窗
                else if (NetworkUtil.isMobileConnected(ActivitySettingsAbout.this)) {
                    dialog.dismiss();
                    new ConfirmDialog.ConfirmDialogBuilder(ActivitySettingsAbout.this)
                            .setTitle("【温馨提示】").setMessage("您正在使用移动数据，建议在WiFi条件下更新", Gravity.START)
                            .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isForced)
                                        goToHome(dialog);
                                    else
                                        dialog.dismiss();
                                    if (!apkFile.exists()) {
                                        if (NetworkUtil.isWifiConnected(ActivitySettingsAbout.this)) {
                                            //如果service正在运行，直接取消dialog，就好了
                                            if (tempFile.exists()) {
                                                if (isServiceRunning(ActivitySettingsAbout.this, "com.dalnezo.makefont.commservice.UpdateService")) {
                                                    return;
                                                }
                                            }
                                            //如果apk还没有下载
                                            Intent updateIntent = new Intent(ActivitySettingsAbout.this, UpdateService.class);
                                            updateIntent.putExtra("titleId", R.string.app_name);
                                            updateIntent.putExtra("urldownload", response.url);
                                            updateIntent.putExtra("verStr", response.mresver);
                                            updateIntent.putExtra("isUpdate", false);
                                            startService(updateIntent);
                                        }
                                    }
                                }
                            }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showDownloadDialog();
                            downloadApk(response.url, tempSavePath.getPath(), tempFile, apkFile);
                        }
                    }).setCancelable(false).build().show();
                } else {
                    //判断是否强制更新
                    if (isForced)
                        goToHome(dialog);
                    else {
                        ToastUtil.showResIn(ActivitySettingsAbout.this, R.string.network_bad, ToastUtil.defaultDuration);
                        dialog.dismiss();
                    }
                }
            }
        }).setCloseListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //判断是否强制更新
                if (isForced)
                    goToHome(dialog);
                else
                    dialog.dismiss();
                //如果临时文件存在
                if (tempFile.exists()) {
                    //若service正在运行
                    if (isServiceRunning(ActivitySettingsAbout.this, "com.dalnezo.makefont.commservice.UpdateService")) {
                        finishUpdateChoice(response, isForced, dialog);
                        return;
                    }
                }
                //判断是否下载完成
                if (!apkFile.exists()) {
                    //wifi模式下直接下载
                    if (NetworkUtil.isWifiConnected(ActivitySettingsAbout.this)) {
                        Intent updateIntent = new Intent(ActivitySettingsAbout.this, UpdateService.class);
                        updateIntent.putExtra("titleId", R.string.app_name);
                        updateIntent.putExtra("urldownload", response.url);
                        updateIntent.putExtra("verStr", response.mresver);
                        updateIntent.putExtra("isUpdate", false);
                        startService(updateIntent);
                    }
                }
            }
        }).build().show();
    }

    /**
     * Returns early when the progress dialog is already showing, so repeated taps do not stack
     * dialogs or overwrite updateProgressBar.
     */
    private void showDownloadDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateDialog = new Dialog(this, R.style.dialog);
        View contentView = inflater.inflate(R.layout.dialog_update_layout, null);
        updateDialog.addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        updateProgressBar = (ProgressBar) updateDialog.findViewById(R.id.update_progress_bar);
        // Not cancelable: only MessageHandler's 100 or 98 branch closes it.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Downloads on a new thread into tempFile and renames it to apkFile once all bytes are in.
     * Opening the stream with append false truncates any partial file, so every download starts
     * from byte 0.
     */
    public void downloadApk(final String url, final String path, final File tempFile, final File apkFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int byteRead = -1;
                byte[] buffer = new byte[8192];
                RandomAccessFile randomF = null;
                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection conn = null;

                try {
                    // The given URL first goes through AppConfig.serverUrl before the connection
                    // is opened.
                    URL myURL = new URL(AppConfig.serverUrl(url));
                    conn = (HttpURLConnection) myURL.openConnection();
                    conn.setRequestProperty("Referer", "https://zz.fontapp.example");
                    // Waits 10 seconds for the connection and 20 seconds for each read; a timeout
                    // throws and ends in code 98.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(20 * 1000);
                    conn.connect();

                    //文件不存在就创建新的
                    File dirfile = new File(path);
                    if (!dirfile.exists()) {
                        dirfile.mkdirs();
                    }
                    //判断文件是否存在
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    randomF = new RandomAccessFile(tempFile, "rwd");
                    fos = new FileOutputStream(tempFile, false);
                    is = conn.getInputStream();
                    // getContentLength gives -1 when the server sends no length; that case is
                    // handled after the loop.
                    long total = conn.getContentLength();

                    long readSize = 0;
                    downloadProgress = 0;

                    while ((byteRead = is.read(buffer)) != -1) {// 读取流下载
                        fos.write(buffer, 0, byteRead);

                        readSize += byteRead;
                        // The product is computed in long, so large files do not overflow int. For
                        // example, 1,000,000 of 2,000,000 bytes read gives 50.
                        downloadProgress = total > 0 ? (int) ((100 * readSize) / total) : 0;
                        // With a known length, the rename and the 100 or 98 message happen when
                        // the last chunk brings readSize up to total.
                        if (readSize == total) {
                            if (tempFile.renameTo(apkFile)) {
                                Message msg100 = new Message();
                                msg100.what = 100;
                                messageHandler.sendMessage(msg100);
                            } else {
                                Message msg98 = new Message();
                                msg98.what = 98;
                                messageHandler.sendMessage(msg98);
                            }
                        }
                        Message msg99 = new Message();
                        msg99.what = 99;
                        msg99.obj = downloadProgress;
                        messageHandler.sendMessage(msg99);
                    }
                    // With an unknown length, completion can only be judged when the stream ends,
                    // so the rename happens here.
                    if (total <= 0) {
                        Message msgDone = new Message();
                        msgDone.what = tempFile.renameTo(apkFile) ? 100 : 98;
                        messageHandler.sendMessage(msgDone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg98 = new Message();
                    msg98.what = 98;
                    messageHandler.sendMessage(msg98);
                } finally {
                    // Streams and the connection are closed on every path, including errors.
                    FontImportActivity.closeQuietly(is, fos, randomF);
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Sends the user to the launcher with NEW_TASK, leaving this app in the background, and then
     * dismisses the dialog.
     */
    private void goToHome(DialogInterface dialog) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        dialog.dismiss();
    }

    //下载服务正在运行，点击完成，强制更新就回到主界面，否则直接取消dialog
    private void finishUpdateChoice(CheckUpdateResponse response, Boolean isForced, DialogInterface dialog) {
        if (isForced) {
            dialog.dismiss();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Matches the fully qualified class name against at most 30 running services reported by
     * ActivityManager; returns false when it is not among them.
     */
    public static boolean isServiceRunning(Activity context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Reuses an existing dialog and shows it again if it was hidden. Errors such as a window that
     * is already gone are caught and logged.
     */
    private void showLoadingDialog(Context context, String message, boolean showMask, boolean cancelable) {
        try {
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, message, showMask, cancelable, null, null);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sets the field back to null, so the next showLoadingDialog call builds a new dialog.
     */
    private void dismissLoadingDialog() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
