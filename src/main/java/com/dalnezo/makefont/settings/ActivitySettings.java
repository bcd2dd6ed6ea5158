/*
 * Drives the settings screen, with every row click routed through one onClick switch. The rows
 * toggle push messages through FontConfig and the Umeng PushAgent, clear cache directories on a
 * worker thread, run an update check, open sub-screens, or log out. onResume recomputes the cache
 * size off the UI thread and re-reads the push switch from FontConfig, so both reflect changes
 * made elsewhere. The update check shows a shared loading dialog, which updateCallback dismisses
 * on the UI thread before it opens a downloaded APK, starts UpdateService, or reports that the app
 * is current. Work posted to ThreadManager returns through runOnUiThread before touching views.
 */
package com.dalnezo.makefont.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CheckUpdateResponse;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commservice.UpdateService;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commview.CancelableOneButtonDialog;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置页面
 */
public class ActivitySettings extends BaseActivity implements View.OnClickListener {

    /**
     * Its selected flag is kept equal to its checked flag by refreshPushState and the click
     * handler, so the selected flag holds the state from before a click.
     */
    private CheckBox pushSwitch;
    private PushAgent pushAgent;
    /**
     * Gates the clear-cache dialog; it is set true by updateCacheSize when the measured size
     * differs from the empty label, and reset only after a successful clear.
     */
    private boolean hasCache;
    /**
     * A single loading dialog shared by cache clearing and the update check; it is null whenever
     * no dialog is in use, so the next show builds a fresh one.
     */
    private ProgressDialog2 loadingDialog;
    private boolean hasFontCache;

    @Override
    protected boolean enableSlidingPane() {
        // Returning true asks BaseActivity to enable its sliding pane for this screen.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout and wires every listener, so it must run before onResume reads
        // pushSwitch.
        setupSlidingPane();
    }

    private void setupSlidingPane() {
        setContentView(R.layout.activity_settings);
        findViewById(R.id.activity_settings_back).setOnClickListener(this);
        findViewById(R.id.layout_settings_about).setOnClickListener(this);
        pushSwitch = (CheckBox) findViewById(R.id.checkbox_settings_push_switch);
        pushSwitch.setOnClickListener(this);
        pushAgent = PushAgent.getInstance(this);
        findViewById(R.id.layout_settings_banding).setOnClickListener(this);
        findViewById(R.id.layout_settings_clear_cache).setOnClickListener(this);
        findViewById(R.id.layout_settings_checkupdate).setOnClickListener(this);
        findViewById(R.id.setting_login_out_rl).setOnClickListener(this);
        // The delete button calls SettingsLogic.deleteFont with a fixed id, and its callback only
        // forwards to the SettingsCallback default.
        findViewById(R.id.delete_font_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsLogic.getInstance().deleteFont("66721", new SettingsCallback() {
                    @Override
                    public void onDeleteResult(boolean success, CommRequestResponse response) {
                        super.onDeleteResult(success, response);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
        // Runs on every resume rather than once in onCreate, so the size label reflects files
        // created or removed while the screen was away.
        updateCacheSize();
        refreshPushState();
        try {
            // Shows the update marker when a previous check in this process set
            // MainApplication.hasNewVersion; any exception here is printed and ignored so resuming
            // continues.
            findViewById(R.id.ic_settings_checkupdate).setVisibility(MainApplication.hasNewVersion ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_settings_back:
                finish();
                break;
            case R.id.layout_settings_msg:
                startActivity(new Intent(ActivitySettings.this, ActivitySettingsPush.class));
                break;
            // CheckBox flips its checked state before this listener runs, so the pre-click state
            // is read from isSelected instead, then inverted, saved to FontConfig, and mirrored
            // back into both flags.
            case R.id.checkbox_settings_push_switch:
                boolean showChecked = !pushSwitch.isSelected();
                FontConfig.getInstance().setPushMsgsEnabled(showChecked);
                pushSwitch.setChecked(showChecked);
                pushSwitch.setSelected(showChecked);
                if (showChecked) {
                    // The push agent follows the new state; umengCallback ignores both success and
                    // failure, so the switch stays as set even if the agent call fails.
                    pushAgent.enable(umengCallback);
                } else {
                    pushAgent.disable(umengCallback);
                }
                break;
            case R.id.layout_settings_banding:
                Intent bandingIntent = new Intent(this, ActivitySettingBanding.class);
                startActivity(bandingIntent);
                break;
            case R.id.layout_settings_clear_cache:
                // When the last size scan found nothing, a toast is shown and no dialog opens.
                if (!hasCache) {
                    ToastUtil.showResIn(this, R.string.str_settings_no_cache, ToastUtil.longDuration);
                    return;
                }
                new ConfirmDialog.ConfirmDialogBuilder(this)
                        .setTitleRes(R.string.tip_dlg_title)
                        .setMessageRes(R.string.str_settings_tip_content, Gravity.LEFT)
                        .setPositiveButtonRes(R.string.str_settings_clear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is shown before the work is queued so it is visible
                                // throughout the deletion; the worker dismisses it on the UI
                                // thread when done.
                                showLoadingDialog(ActivitySettings.this, "", false, false);
                                ThreadManager.getInstance().executeWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean deleted = false;
                                        try {
                                            // Deletes the app cache directory, the external cache
                                            // directory and the two WebView database files
                                            // together; any exception skips setting deleted, so
                                            // the success path never runs.
                                            FileUtil.deleteFiles(new String[]{getCacheDir().getAbsolutePath(), getExternalCacheDir().getAbsolutePath(), getDatabasePath("WebView.db").getAbsolutePath(), getDatabasePath("WebViewCache.db").getAbsolutePath()});
                                            deleted = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Copied into a final local because the anonymous
                                        // UI-thread Runnable can only capture effectively final
                                        // values.
                                        final boolean cleared = deleted;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The loading dialog is dismissed whether or not the
                                                // deletion worked; on failure no toast is shown and
                                                // the label keeps its old size.
                                                dismissLoadingDialog();
                                                if (!cleared) {
                                                    return;
                                                }
                                                ToastUtil.showResIn(ActivitySettings.this, R.string.str_settings_clear_over, ToastUtil.longDuration);
                                                ((TextView) findViewById(R.id.text_settings_cache)).setText(R.string.str_settings_null);
                                                // Reset so a second tap shows the no-cache toast
                                                // instead of reopening the confirm dialog.
                                                hasCache = false;
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .setNegativeButtonRes(R.string.str_settings_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).build().show();
                break;
            case R.id.layout_settings_checkupdate:
                // Blocks the screen with the loading dialog until updateCallback dismisses it on
                // the UI thread.
                showLoadingDialog(ActivitySettings.this, "", false, false);
                SettingsLogic.getInstance().checkUpdate(updateCallback);
                break;
            case R.id.layout_settings_about:
                startActivity(new Intent(this, ActivitySettingsAbout.class));
                break;
            case R.id.setting_login_out_rl:
                // Ignores a tap that follows another too quickly, so two logout dialogs cannot
                // stack.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                new ConfirmDialog.ConfirmDialogBuilder(ActivitySettings.this)
                        .setTitle("【退出提示】")
                        .setMessage("您确定要退出登录吗？", Gravity.CENTER)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Clears the session first, then opens the login screen on top of
                                // the current stack.
                                UserInfo.getInstance().logout();
                                Intent intent = new Intent(ActivitySettings.this, LoginMainActivity.class);
                                startActivity(intent);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs one second after the login screen is started and
                                        // asks ActivityStack to finish every activity except
                                        // LoginMainActivity, so this settings screen is closed
                                        // too.
                                        ActivityStack.finishAllExcept(LoginMainActivity.class);
                                    }
                                }, 1000);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .build()
                        .show();
                break;
        }
    }

    /**
     * Measures the font temp directories and the same four paths that the clear action deletes,
     * all on a worker thread, then writes only the network cache size to the label.
     */
    private void updateCacheSize() {
        try {
            ThreadManager.getInstance().executeWork(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The "" + prefix turns a null result into the text "null", so comparing
                        // with the empty label never throws; a different string marks the font
                        // cache as present.
                        if (("" + FileUtil.calculateSize(AppConfig.fontTempDirs)).equals(getString(R.string.str_settings_null))) {
                        } else
                            hasFontCache = true;
                        final String showNetCache = FileUtil.calculateSize(new String[]{getCacheDir().getAbsolutePath(), getExternalCacheDir().getAbsolutePath(), getDatabasePath("WebView.db").getAbsolutePath(), getDatabasePath("WebViewCache.db").getAbsolutePath()});
                        // The same comparison decides hasCache; a result equal to the empty label
                        // leaves the flag as it was.
                        if (("" + showNetCache).equals(getString(R.string.str_settings_null))) {
                        } else
                            hasCache = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress spinner hides only when the scan finishes; if the
                                // scan throws, the spinner stays visible and the label keeps its
                                // previous text.
                                findViewById(R.id.progress_settings_cache).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.text_settings_cache)).setText("" + showNetCache);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the saved push preference and copies it into the selected flag, restoring the
     * invariant that the click handler relies on.
     */
    private void refreshPushState() {
        pushSwitch.setChecked(FontConfig.getInstance().isPushMsgsEnabled());
        pushSwitch.setSelected(pushSwitch.isChecked());
    }

    /**
     * Receives the result of SettingsLogic.checkUpdate, possibly off the UI thread, so all dialog
     * work is posted through runOnUiThread.
     */
    private SettingsCallback updateCallback = new SettingsCallback() {

        @Override
        public void onCheckUpdateResult(final boolean success, final CheckUpdateResponse model) {
            super.onCheckUpdateResult(success, model);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // A failed request shows a connection-failure dialog and leaves every file and
                    // flag untouched.
                    if (!success) {
                        new OneButtonDialog.OneButtonDialogBuilder(ActivitySettings.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessageResource(R.string.str_settingsOthersActivity_connect_fail, Gravity.LEFT)
                                .setButtonResource(R.string.str_settingsOthersActivity_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .build()
                                .show();
                    } else {
                        // A missing response or empty download url means no newer version is
                        // available.
                        if (model == null || TextUtils.isEmpty(model.url)) {
                            new OneButtonDialog.OneButtonDialogBuilder(ActivitySettings.this)
                                    .setTitleResource(R.string.tip_dlg_title)
                                    .setMessageResource(R.string.str_settingsOthersActivity_is_newest, Gravity.LEFT)
                                    .setButtonResource(R.string.str_settingsOthersActivity_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // 删除当前版本号对应的安装包
                                            String str = MainApplication.getInstance().getVersionName();
                                            String s2 = "";
                                            // The version name is split on literal dots, so
                                            // "1.2.3" becomes "_1_2_3", and the file is app_name +
                                            // "_1_2_3.apk" in external storage.
                                            String[] versions = str.split("\\.");
                                            for (int i = 0; i < versions.length; i++) {
                                                s2 += "_" + versions[i];
                                            }
                                            File sdf = new File(Environment.getExternalStorageDirectory(), "");
                                            File file0 = new File(sdf.getPath(), getResources().getString(R.string.app_name) + s2 + ".apk");
                                            if (file0.exists()) {
                                                file0.delete();
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .build()
                                    .show();
                            return;
                        }
                        // Records the target version with a count of 3 in FontConfig before the
                        // prompt appears.
                        FontConfig.getInstance().setUpdateTipNum(model.getTargetVersion(), 3);
                        // 提示用户是否更新
                        File sdDir = new File(Environment.getExternalStorageDirectory(), "");
                        String str = MainApplication.getInstance().getVersionName();
                        String s2 = "";
                        String[] versions = str.split("\\.");
                        for (int i = 0; i < versions.length; i++) {
                            s2 += "_" + versions[i];
                        }
                        final File apkFile = new File(sdDir.getPath(), getResources().getString(R.string.app_name) + s2 + ".apk");
                        // The ".apk.tm" file marks a download in progress, while ".apk" is a
                        // finished package.
                        final File tempFile = new File(sdDir.getPath(), getResources().getString(R.string.app_name) + s2 + ".apk.tm");
                        // The intent names the app title and download url; isUpdate is added
                        // later, depending on which button is used.
                        final Intent it = new Intent(ActivitySettings.this, UpdateService.class);
                        it.putExtra("titleId", R.string.app_name);
                        it.putExtra("urldownload", model.url);
                        // Set here so the update marker appears on the next onResume.
                        MainApplication.hasNewVersion = true;
                        String s3 = model.attinfo;
                        new CancelableOneButtonDialog.CancelableOneButtonDialogBuilder(ActivitySettings.this)
                                .setTitle("【新版本的自白】")
                                .setMessage(s3, Gravity.LEFT)
                                .setCancelable(true)
                                .setButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A partial file plus a running UpdateService means a
                                        // download is active, so the dialog only sends the user to
                                        // the home screen without starting another download.
                                        if (tempFile.exists() && isServiceRunning(ActivitySettings.this, "com.dalnezo.makefont.commservice.UpdateService")) {
                                            goToHome(dialog);
                                        } else if (apkFile.exists()) {
                                            dialog.dismiss();
                                            FileUtil.openApk(ActivitySettings.this, apkFile);
                                        } else {
                                            goToHome(dialog);
                                            it.putExtra("isUpdate", true);
                                            // With no file present, a download starts with
                                            // isUpdate true after leaving to the home screen.
                                            startService(it);
                                        }
                                    }
                                })
                                .setCloseListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // All three branches end the choice the same way; only the
                                        // no-file branch also starts UpdateService, with isUpdate
                                        // false.
                                        if (tempFile.exists() && isServiceRunning(ActivitySettings.this, "com.dalnezo.makefont.commservice.UpdateService")) {
                                            finishUpdateChoice(model, dialog);
                                        } else if (apkFile.exists()) {
                                            finishUpdateChoice(model, dialog);
                                        } else {
                                            finishUpdateChoice(model, dialog);
                                            it.putExtra("isUpdate", false);
                                            startService(it);
                                        }
                                    }
                                }).build().show();
                    }
                }
            });
        }
    };

    /**
     * Sends the user to the launcher home screen in a new task, then dismisses the dialog; this
     * activity is not finished.
     */
    private void goToHome(DialogInterface dialog) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        dialog.dismiss();
    }

    private void finishUpdateChoice(CheckUpdateResponse model, DialogInterface dialog) {
        // For a mandatory update, closing the dialog still dismisses it and then leaves to the
        // home screen.
        if (model.mustUpdateToNewVersion()) {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Passed to PushAgent enable and disable; both callbacks are empty, so the results are
     * discarded.
     */
    public IUmengCallback umengCallback = new IUmengCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String s, String s1) {
        }
    };

    /**
     * 判断服务是否正在运行
     */
    public static boolean isServiceRunning(Activity mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads at most 30 running services, so a service beyond that limit is reported as not
        // running.
        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(30);
        // An empty list returns false at once.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches on the full class name exactly; the first match ends the scan.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Reuses an existing dialog that was dismissed by the system and shows it again; a new dialog
     * is built only after dismissLoadingDialog has cleared the field.
     */
    private void showLoadingDialog(Context mContext, String msg,
                                   boolean cancelOnTouchOutside, boolean cancelable) {
        try {
            // A string literal is interned, so every caller that locks this literal, in any
            // instance, uses the same lock.
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    // The msg and both cancel flags are used only when the dialog is first built;
                    // a reused dialog keeps its original settings.
                    loadingDialog = new ProgressDialog2(mContext, msg, cancelOnTouchOutside, cancelable,
                            null, null);
                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.show();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Cleared even when the dialog was already null, so the next show always builds a
                // dialog with the current context.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
